/*
 * Fetches the member's Codaq withdrawal history from the web server and shows it as rows in a
 * list, under a button that opens ReqOutCodaqActivity. Member data comes from HomeApp. Each load
 * builds a WebUrlTask, whose constructor sends the request through a new WebProc. Its background
 * step waits until the WebProc listener marks a reply, and onPostExecute parses the reply into
 * ListViewCoalAdapter rows. The parse also stores the Codaq value in HomeApp and sets
 * NotProcessOutFlag when any record has code 11, which blocks a new request until that record
 * changes.
 */
package com.elmemex.starfil.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.elmemex.starfil.HomeApp;
import com.elmemex.starfil.R;
import com.elmemex.starfil.ReqOutCodaqActivity;
import com.elmemex.starfil.WEBDefine;
import com.elmemex.starfil.WebProc;
import com.elmemex.starfil.adapter.ListViewCoalAdapter;
import com.elmemex.starfil.clsItem;

import java.util.ArrayList;

public class ReqOutCodaqBankListFragment extends Fragment implements ListViewCoalAdapter.ListBtnClickListener {


    View view;

    private Button btnNewRequestBtn;

    private Context context;

    private WebProc webProc ;
    private WebUrlTask mAuthTask = null;

    private ListView listview = null;
    private int ListCurPos = -1 ;
    private final int GET_ITEM_DATA   = 1;

    /**
     * Chooses which request the task sends and which reply the listener and onPostExecute parse;
     * only GET_ITEM_DATA is ever assigned here.
     */
    private int ProcChkNum = 0 ;

    ArrayList<clsItem> clsItmList = new ArrayList<>();

    public String sgTitleName = "Codaq출금신청관리" ;

    public String smMemID = "" ;
    public String smCenID = "" ;
    public String smMemName = "" ;

    /**
     * Stays false until the first onResume after onCreateView, so that resume does not start a
     * second load on top of the one onCreateView started.
     */
    private boolean StartResumeFlag = false;
    /**
     * True after a load finds a record with code 11; each new WebUrlTask resets it to false before
     * its reply is parsed.
     */
    private boolean NotProcessOutFlag = false;



    public View onCreateView(LayoutInflater inflater,
	   	 	 	 	 	 ViewGroup container,
	     	 	 	 	 Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_reqoutcodaqbanklist, container, false);
		// Dialogs and intents in this fragment use this context, so onCreateView expects a
		// non-null container.
		context = container.getContext();

		HomeApp   homeAppclass;
		// Assumes the application class is HomeApp; the member ID read here becomes the MemID
		// query parameter of every load.
		homeAppclass  = (HomeApp) getActivity().getApplicationContext();
		smMemID = homeAppclass.getUserID() ;
		smCenID = homeAppclass.getCenID() ;
		smMemName = homeAppclass.getUserName() ;



		listview = view.findViewById(R.id.lstvmyitem);
		listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);//单选
		listview.setItemChecked(0, true); //默认选中第一项
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener () {
            public void onItemClick(AdapterView <?>adapterView, View view, int position, long arg3) {
                return ;
            }
        });


		btnNewRequestBtn = view.findViewById(R.id.btnCoalCharge);
		btnNewRequestBtn.setOnClickListener( new View.OnClickListener()  {

			public void onClick(View v)
			{
				// The flag reflects the most recent finished load, so the button stays blocked
				// until a refresh no longer returns a code-11 record.
				if(NotProcessOutFlag == false)
                    startActivity(new Intent(context, ReqOutCodaqActivity.class));
                else
                {
					String msg="출금처리가 안된 요청이 있습니다.\n출금완료후 다시요청하세요.";
					AlarmMsg(msg);
                }
            }

		} ) ;

		String UrlParam1 = "";
		String UrlParam2 = "";

		// Fetch once on creation and arm onResume to skip its first call, which follows right
		// after this one.
		StartResumeFlag = false;
		ProcChkNum = GET_ITEM_DATA ;
		UrlParam1 = "MemID=" + smMemID;
		UrlParam2 = "";
		mAuthTask = new WebUrlTask(UrlParam1, UrlParam2);
		mAuthTask.execute((Void) null);


        return view;
    }

    @Override
	public void onResume() {
		super.onResume();

		String UrlParam1 = "";
		String UrlParam2 = "";


		// Later resumes, for example on returning from ReqOutCodaqActivity, reload the list so a
		// newly submitted request shows and the button gate is recomputed.
		if(StartResumeFlag == false)
			StartResumeFlag = true ;
		else
        {
			ProcChkNum = GET_ITEM_DATA ;
			UrlParam1 = "MemID=" + smMemID;
			UrlParam2 = "";
			mAuthTask = new WebUrlTask(UrlParam1, UrlParam2);
			mAuthTask.execute((Void) null);
		}
	}

    /**
     * Shows a one-button dialog whose button only closes it.
     */
    private void AlarmMsg(String msg)
    {
        String topTxt = "" ;
		topTxt = "My아이템";

    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(topTxt).setMessage(msg);
		builder.setPositiveButton("확인",new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
                return ;
			}

		});
        builder.create().show();
    }

    public void onListBtnClick(int position) {
    }



    /**
     * Performs one list load per instance: the constructor sends the request on the calling
     * thread, doInBackground waits for the reply, and onPostExecute rebuilds the list on the UI
     * thread.
     */
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {


		private String mWebResStr = "";
		private ProgressDialog pgDlg = new ProgressDialog(context);
		private final String mUrlParam1;
		private final String mUrlParam2;
		private boolean mReturnFlag;
		private boolean mExistFlag;


		/**
		 * Shows the spinner and sends the request before execute() is called, so a reply can
		 * arrive before doInBackground starts polling.
		 */
		WebUrlTask(String UrlParam1, String UrlParam2) {

			pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        pgDlg.setMessage("웹서버연동중입니다...");
	        pgDlg.show();


			mUrlParam1 = UrlParam1;
			mWebResStr = "";
			mUrlParam2 = UrlParam2;
			mReturnFlag = false;
			mExistFlag = false;

			// Cleared here so that a reply without a code-11 record leaves the button enabled.
			NotProcessOutFlag = false;

            // Each task builds its own WebProc, whose listener writes into this task's fields.
            webProc = new WebProc(context, new WebProc.OnResultListener() {
                @Override
                public void OnWebReturn(String divcode, String result, boolean ok, String msg) {
                    // A reply containing RES_DATA_OK keeps the full text for parsing, and one
                    // containing RES_DATA_NONE marks an empty result.
                    if(ProcChkNum == GET_ITEM_DATA ) {

                    	if(result.indexOf(WEBDefine.RES_DATA_OK) > -1)  {
                    		mWebResStr = result;
                            mReturnFlag = true;
							mExistFlag = true;
						}
                        else
						{
							if(result.indexOf(WEBDefine.RES_DATA_NONE) > -1)  {
								mWebResStr = "";
								mReturnFlag = true;
								mExistFlag = false;
							}
						}


					}
                    // Set whatever the reply holds, so the polling loop also ends on replies that
                    // match neither marker; those leave mExistFlag false and show only the header
                    // row.
                    mReturnFlag = true;

                }

                @Override
                public void OnWebReturnInBackground(String divcode, String result) {
                }
            }, false);
            if(ProcChkNum == GET_ITEM_DATA )
            {
            	String UrlGetMemberInfo = WEBDefine.GETCODAQMYOUTBANK_URL + "?" + mUrlParam1 ;
            	webProc.setURL(UrlGetMemberInfo);
	            webProc.SendWeb("","");
            }
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Polls every 300 ms; an interrupt ends the wait early and returns false.
			try {
			    // 웹 응답이 올 때까지 기다린다
                while(!mReturnFlag)
                {
                    Thread.sleep(300);
                }
            }
            catch (InterruptedException e) {
                return false;
            }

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
			// Drops the fragment's references so the next load starts from fresh objects.
			mAuthTask = null;
            webProc = null ;


			clsItmList.clear();

			// Dismissed before the isAdded check, so the spinner closes even when the fragment has
			// already left its activity.
			pgDlg.dismiss();
			if (!isAdded()) return;


            if(ProcChkNum == GET_ITEM_DATA ){

				//어댑터 만들기
                ListViewCoalAdapter adapter;

                // A new adapter replaces the old one on each load, so rows from earlier loads
                // never accumulate.
                adapter = new ListViewCoalAdapter(ReqOutCodaqBankListFragment.this) ;

				listview.setAdapter(adapter) ;

				// Header row, flagged 1; every data row below is added with 0.
				adapter.addItem("출금", "USD", "날짜", 1);

                String strDivCode, strVal1, strVal2, strVal3 ;

                if (mExistFlag) {

                    // Expects the reply to contain a "<codaq>" marker; the text between the first
                    // and second marker is stored in HomeApp.
                    String[] CodaqArray = mWebResStr.split("<codaq>");
                    HomeApp   homeAppclass;
                    homeAppclass  = (HomeApp) getActivity().getApplicationContext();
                    homeAppclass.setCodaq(CodaqArray[1]) ;

                    String[] arrStrChkLine = null;
                    // Each piece between "<res>" markers that contains DATA_DIV_STR is one record;
                    // pieces without the divider, such as leading text, are skipped.
                    arrStrChkLine = mWebResStr.split("<res>");


                    if (arrStrChkLine.length > 0) {
                        for (int j = 0; j < arrStrChkLine.length; j++) {
                            if (arrStrChkLine[j] != null) {
                                if (arrStrChkLine[j].indexOf(WEBDefine.DATA_DIV_STR) > -1) {
                                    String[] arrChkChkLine = arrStrChkLine[j].split(WEBDefine.DATA_DIV_STR);
                                    String PackName = "";

                                    String strbuftype = "완료";
                                    // The first field must be an integer. For example, a record
                                    // whose fields are "11", an amount and a time becomes a row
                                    // labelled with the code-11 text and sets NotProcessOutFlag;
                                    // unknown codes get an empty label.
                                    int chkChkCnt = Integer.valueOf(arrChkChkLine[0]);
                                    if (chkChkCnt == 1)
                                        strbuftype = "요청" ;
                                    else if (chkChkCnt == 5)
                                        strbuftype = "매칭" ;
                                    else if (chkChkCnt == 2)
                                        strbuftype = "완료" ;
                                    else if (chkChkCnt == 3)
                                        strbuftype = "수당" ;
                                    else if (chkChkCnt == 11) {
                                        strbuftype = "출금" ;
                                        NotProcessOutFlag = true ;
                                    }
                                    else if (chkChkCnt == 12)
                                        strbuftype = "완료" ;
                                    else if (chkChkCnt == 7)
                                        strbuftype = "입금" ;
                                    else
                                        strbuftype = "" ;


                                    strDivCode = " " + strbuftype ;

									// Every record needs at least three fields; the second and
									// third fill the row's remaining columns.
									strVal1 = arrChkChkLine[1] ;
									strVal2 = arrChkChkLine[2] ;

                                    if (arrChkChkLine.length >= 4) {
                                        PackName = "";
                                        if (arrChkChkLine[3] != null)
                                            PackName = arrChkChkLine[3];
                                        if (PackName.equals(WEBDefine.DATA_PACK_03_NAME))
                                        {
                                            strVal3 = WEBDefine.DATA_PACK_03_SHORT_NAME;
                                        }
                                    }

                                    // The label column gets a leading space, so code 1 shows as "
                                    // " followed by its label.
                                    adapter.addItem(strDivCode, strVal1, strVal2, 0);

                                }
                            }

                        }

                    }


                }

            }

        }


	 	@Override
		protected void onProgressUpdate(Void... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onCancelled() {
			// Runs instead of onPostExecute after cancel, so the spinner is not dismissed here and
			// the list is left unchanged.
			mAuthTask = null;
			webProc = null ;
		}

	}



    private static final int REQUEST_READ_CONTACTS = 0;

    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };


}
