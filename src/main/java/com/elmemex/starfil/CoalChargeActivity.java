/*
 * Collects a bank transfer's details and a requested coal amount, and sends them to a web endpoint
 * as a charge request. The bank name can be typed or picked from a fixed list in a single-choice
 * dialog. On submit, the four fields are checked, the center and user IDs are read from the
 * application object, and everything is URL-encoded into a query string handed to WebUrlTask. The
 * task sends the request through WebProc, waits on a background thread for the result listener to
 * set a flag, then either loads a follow-up page in the WebView or shows a failure alert.
 * ProcChkNum picks the branch in both the listener and onPostExecute, and a non-null mAuthTask
 * stops a second submit while one is running.
 */
package com.elmemex.starfil;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class CoalChargeActivity extends AppCompatActivity
{
	private static final int REQUEST_READ_CONTACTS = 0;
	/**
	 * A dummy authentication store containing known user names and passwords.
	 */
	private static final String[] DUMMY_CREDENTIALS = new String[]{
			"foo@example.com:hello", "bar@example.com:world"
	};

	ImageView img_back;
	private TextView txtTitleCaption;
	private String loActName = "코알충전하기";

	/**
	 * Non-null from the moment a request is built until onPostExecute or onCancelled clears it,
	 * which is how the charge button ignores repeat taps.
	 */
	private WebUrlTask mAuthTask = null;
	/**
	 * Created lazily in the task constructor and set back to null when a task ends, so each
	 * request gets a new WebProc bound to that task's fields.
	 */
	private WebProc webProc;
	private WebView wvViewWbv;
	private String SetPagTitle="코알충전하기";

	/**
	 * Application context kept here so the click handlers and the task can cast it to HomeApp for
	 * the IDs and the member phone number.
	 */
	private static Context context;
	private String GetRandomCode = "";

	private boolean ViewHPFlag = false;
	private boolean ChkHPFlag = false;

	private boolean View2HPFlag = false;
	private boolean Chk2HPFlag = false;

	private final int REQ_COAL_CHARGE = 1;
	/**
	 * Only REQ_COAL_CHARGE is handled by the switches in WebUrlTask, so any other value sends
	 * nothing and makes the success page unreachable.
	 */
	private int ProcChkNum = 0;

	private EditText edtBankEdt,edtBankNumEdt,edtBankOwnerEdt,edtChargeCoalEdt;
	private Button btnFindBankBtn,btnChargeCoalBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_coalcharge);

		img_back = findViewById(R.id.img_back);
		wvViewWbv = findViewById(R.id.wvViewWbv);
		img_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		txtTitleCaption = findViewById(R.id.txt_title);
		txtTitleCaption.setText(loActName);

		context = getApplicationContext();

		edtBankEdt = findViewById(R.id.edtBank);
		edtBankNumEdt = findViewById(R.id.edtBankNum);
		edtBankOwnerEdt = findViewById(R.id.edtBankOwner);
		edtChargeCoalEdt = findViewById(R.id.edtChargeCoal);

		btnFindBankBtn = findViewById(R.id.btnFindBank);
		btnFindBankBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				AlarmList_Center_Msg("송금은행명을 선택하세요.");
			}
		});

		btnChargeCoalBtn = findViewById(R.id.btnChargeCoal);
		btnChargeCoalBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				String lsBankName = "";
				String lsBankNum = "";
				String lsBankOwner = "";
				String lsChargeCoal = "";
				String lsCenID = "";
				String lsUserID = "";

				// Fields are checked in screen order and the first empty one returns after its
				// alert, so at most one message is shown per tap.
				lsBankName = edtBankEdt.getText().toString();
				if(lsBankName.length() == 0)
				{
					AlarmMsg("입력한 송금은행명이 없습니다.");
					return;
				}

				lsBankNum = edtBankNumEdt.getText().toString();
				if(lsBankNum.length() == 0)
				{
					AlarmMsg("입력한 계좌번호가 없습니다.");
					return;
				}

				lsBankOwner = edtBankOwnerEdt.getText().toString();
				if(lsBankOwner.length() == 0)
				{
					AlarmMsg("입력한 송금자명이 없습니다.");
					return;
				}

				lsChargeCoal = edtChargeCoalEdt.getText().toString();
				if(lsChargeCoal.length() == 0)
				{
					AlarmMsg("입력한 코알충전량이 없습니다.");
					return;
				}

				HomeApp app = (HomeApp)context;
				lsCenID = app.getCenID();
				lsUserID = app.getUserID();

				// Set before the task is constructed because the constructor's switch reads it to
				// decide which URL to send.
				ProcChkNum = REQ_COAL_CHARGE;
				if (mAuthTask != null)
				{
					return;
				}

				// Each value is percent-encoded so that input containing separators stays inside
				// its own parameter, e.g. a bank number "12&34" is sent as "12%2634".
				String sData="i_CenterID=" + encodeParam(lsCenID) + "&";
				sData += "i_OwnerID=" + encodeParam(lsUserID) + "&";
				sData += "i_SndBank=" + encodeParam(lsBankName) + "&";
				sData += "i_SndBankNum=" + encodeParam(lsBankNum) + "&";
				sData += "i_SndOwnName=" + encodeParam(lsBankOwner) + "&";
				sData += "i_CoalPrice=" + encodeParam(lsChargeCoal);


				// The second parameter is empty because this request needs only the query string.
				mAuthTask = new WebUrlTask(sData, "");
				mAuthTask.execute((Void) null);

			}
		});

		// The order of these adds is the index order used by the bank picker dialog.
		FindDataList.add("국민은행");
		FindDataList.add("기업은행");
		FindDataList.add("농협은행");
		FindDataList.add("신한은행");
		FindDataList.add("KEB하나은행");
		FindDataList.add("SC제일은행");
		FindDataList.add("산업은행");
		FindDataList.add("우리은행");
		FindDataList.add("한국씨티은행");
		FindDataList.add("경남은행");
		FindDataList.add("광주은행");
		FindDataList.add("단위농협");
		FindDataList.add("대구은행");
		FindDataList.add("부산은행");
		FindDataList.add("산림조합중앙회");
		FindDataList.add("저축은행");
		FindDataList.add("새마을금고중앙회");
		FindDataList.add("수협은행");
		FindDataList.add("산협중앙회");
		FindDataList.add("우체국");
		FindDataList.add("전북은행");
		FindDataList.add("제주은행");
		FindDataList.add("카카오뱅크");
		FindDataList.add("케이뱅크");
	}

	/**
	 * Returns an empty string for null. UTF-8 support is required of every Java platform, so the
	 * catch only rethrows if that guarantee fails.
	 */
	private static String encodeParam(String value)
	{
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 알람 메시지 처리.. **/
	private void AlarmMsg(String sMessage)
	{
		// Builds a dialog titled with the page title whose single button only closes it.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(CoalChargeActivity.this);
		alertDialog.setTitle(SetPagTitle).setMessage(sMessage);
		alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.create().show();
	}

	private void AlarmList_Center_Msg(String loTitleMsg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		String[] items = FindDataList.toArray(new String[0]);
		// Reset to 0 to match the item preselected below, so pressing OK without tapping a bank
		// fills in the first entry.
		FndSelIndex = 0;

		builder.setTitle(loTitleMsg);

		builder.setSingleChoiceItems(items, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FndSelIndex = which;
					}
				});

		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (FndSelIndex > -1) {
							String lsBankItem = FindDataList.get(FndSelIndex);
							// Only the part before the first colon is kept; none of the listed
							// names contains one, so the whole name is used.
							String laBankItem[] = lsBankItem.split(":");
							edtBankEdt.setText(laBankItem[0]);
						}
						else {
							AlarmMsg("선택한 항목이 없습니다.");
						}
					}
				});

		builder.setNegativeButton("Cancel",null);
		builder.create().show();
	}

	private ArrayList<String> FindDataList=new ArrayList<String>();
	private int FndSelIndex = -1;

	public class WebUrlTask extends AsyncTask<Void, Void, Boolean>
	{
		private ProgressDialog pgDlg;
		private String mWebResStr = "";
		private String mWebIDStr = "";
		private final String mUrlParam1;
		private final String mUrlParam2;
		private boolean mReturnFlag;
		private boolean mExistFlag;


		/**
		 * Runs when the task is created, before execute, so the progress dialog appears and the
		 * request is sent from the calling thread.
		 */
		WebUrlTask(String loParam1, String loParam2)
		{
			pgDlg = new ProgressDialog(CoalChargeActivity.this);

			// 다이얼로그 생성
			pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 원형 스타일(기본)
			pgDlg.setMessage("웹서버연동중입니다...");
			pgDlg.show();

			mUrlParam1 = loParam1;
			mWebResStr = "";
			mWebIDStr = "";
			mUrlParam2 = loParam2;
			mReturnFlag = false;
			mExistFlag = false;

			if(null == webProc) {
				webProc = new WebProc(context,
						new WebProc.OnResultListener()
						{
							@Override
							public void OnWebReturn(String url, String response, boolean ok, String msg)
							{
								// For a charge request, a response containing RES_RUN_OK marks
								// success; any other response marks failure. mReturnFlag is set in
								// every case, which ends the wait in doInBackground.
								switch (ProcChkNum)
								{
									case REQ_COAL_CHARGE:
										if(response.indexOf(WEBDefine.RES_RUN_OK) > -1) {
											mWebResStr = response;
											mReturnFlag = true;
											mExistFlag = true;
										}
										else
										{
											mWebResStr = "";
											mReturnFlag = true;
											mExistFlag = false;
										}
										break;
								}
								mReturnFlag = true;
							}

							@Override
							public void OnWebReturnInBackground(String url, String response)
							{

							}
						},false);

			}

			switch (ProcChkNum)
			{
				case REQ_COAL_CHARGE:
					// The full request URL is the charge endpoint, then "?", then the encoded
					// query built by the click handler.
					String urlAdr = WEBDefine.REGCHARGECOAL_URL+"?"+mUrlParam1;
					webProc.setURL(urlAdr);
					webProc.SendWeb("","");
					break;
			}
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			// Polls every 300 ms until the listener reports. If the thread is interrupted, it
			// returns false.
			try {
				// Wait until the web result arrives.
				while(!mReturnFlag)
				{
					Thread.sleep(300);
				}
			} catch (InterruptedException e) {
				return false;
			}

			// Each entry is split at the colon and its first part is compared with the whole query
			// string. If nothing matches, the result is true.
			for (String credential : DUMMY_CREDENTIALS) {
				String[] pieces = credential.split(":");
				if (pieces[0].equals(mUrlParam1)) {
					// Account exists, return true if the password matches.
					return pieces[1].equals(mUrlParam2);
				}
			}

			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Both references are cleared first so the next tap can start a new task with a new
			// WebProc.
			mAuthTask = null;
			webProc = null;

		    pgDlg.dismiss();

			switch (ProcChkNum)
			{
				case REQ_COAL_CHARGE:
					if (mExistFlag)
					{
						HomeApp app = (HomeApp)context;

                        // On success the WebView opens a page with the member's phone number and
                        // the entered charge amount, both encoded, as its parameters.
                        wvViewWbv.loadUrl("http://charge.example/phone/sendchargephone.asp?hpnum="+encodeParam(app.getMemHP())+"&sendcode="+ encodeParam(edtChargeCoalEdt.getText().toString()) +"&chk=y");

					}
					else {
						AlarmMsg("코알충전요청에 실패하였습니다.");
					}
					break;
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			// Clears the same references as onPostExecute so a new request can be started.
			mAuthTask = null;
			webProc = null;
		}
	}
	
}
