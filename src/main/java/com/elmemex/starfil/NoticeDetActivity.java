/*
 * Shows one notice's title and body, read-only, for the index passed in the "i_idx" intent extra.
 * onCreate sets ProcChkNum to GET_ITEM_LIST and builds a WebUrlTask. The task's constructor shows
 * a spinner and sends the request through webProc. doInBackground waits until webProc's listener
 * sets mReturnFlag. onPostExecute then splits the saved reply and writes the title and contents
 * fields. ProcChkNum, webProc and the static context are shared between the activity and the task,
 * so each must be set before the task is built.
 */
package com.elmemex.starfil;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class NoticeDetActivity extends AppCompatActivity
{
    private static final int REQUEST_READ_CONTACTS = 0;

    /**
     * Holds the application context rather than the activity, and is handed to WebProc. It must be
     * assigned in onCreate before any WebUrlTask is built, because the task's constructor passes
     * it on.
     */
    private static Context context;

    // UI references.
    private EditText edtTitleEdt;
    private EditText edtContentsEdt;
    private TextView txtTitleCaption;
    /**
     * Text put into the txt_title caption.
     */
    private String loActName = "공지사항";
    ImageView img_back;

    private static final String[] DUMMY_CREDENTIALS = new String[]{"foo@example.com:hello", "bar@example.com:world"};

    // Running web task; cleared when it finishes or is cancelled.
    private WebUrlTask mAuthTask = null;

    /**
     * Built by the WebUrlTask constructor only when null, and set back to null when the task ends.
     * Each new task therefore gets a fresh WebProc whose listener writes into that task's own
     * fields.
     */
    private WebProc webProc;
    /**
     * Used as the title of both alert dialogs.
     */
    private String SetPagTitle = "공지사항";

    private double TransEth = 1.0;
    private double CommissionPer = 0.0;
    private double FilOutMinNum = 0.0;
    private String GetRandomCode = "";

    private EditText PwdHPEdt;
    private EditText PwdConfirmEdt;
    private EditText IDHPEdt;
    private EditText IDConfirmEdt;
    private EditText PwdIDEdt;

    private boolean ViewHPFlag = false;
    private boolean ChkHPFlag = false;
    private boolean View2HPFlag = false;
    private boolean Chk2HPFlag = false;

    //데이터 연동처리 번호....
    private final int GET_ITEM_LIST = 0;

    /**
     * Picks which branch the listener and onPostExecute run; GET_ITEM_LIST is the only value used
     * here. It must be set before the task is constructed, because the constructor reads it.
     */
    private int ProcChkNum = 0;

    private WebView mWebView,mWeb2View;

    /**
     * Emptied each time a reply is handled.
     */
    private ArrayList<String> FindDataList = new ArrayList<String>();

    private int FndSelIndex = -1;

    private double CurMyPrice = 0;

    /**
     * Appended to the request URL. If the extra is absent, getStringExtra gives null and string
     * concatenation sends "i_idx=null".
     */
    private String sIdxStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noticedet);

        //뒤로 가기용
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        txtTitleCaption = findViewById(R.id.txt_title);
        txtTitleCaption.setText(loActName);

        //공지사항내용
        edtTitleEdt = findViewById(R.id.edtTitle);
        edtContentsEdt = findViewById(R.id.edtContents);

        // The two fields only display server text, so focusing them does not bring up the soft
        // keyboard.
        edtTitleEdt.setShowSoftInputOnFocus(false);
        edtContentsEdt.setShowSoftInputOnFocus(false);

        //메모리에 컨텍스트를 생성해서 이 페이지에 쓰고자 한다.
        context = getApplicationContext();

        //상세정보 가져오기.
        sIdxStr = getIntent().getStringExtra("i_idx");
        HomeApp ApplicationContext = ((HomeApp)context);

        //상세정보 요청 실행
        ProcChkNum = GET_ITEM_LIST;
        // The constructor already sends the request, and execute only starts the wait.
        // Construction has to happen on the UI thread because it shows a ProgressDialog.
        mAuthTask = new WebUrlTask("", "");
        mAuthTask.execute((Void) null);
    }

    private void AlarmMsg(String sTxt) {
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
        alertDlg.setTitle(SetPagTitle).setMessage(sTxt);
        alertDlg.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { }
        });
        alertDlg.create().show();
    }

    /**
     * Like AlarmMsg, except that pressing the button also closes the activity.
     */
    private void AlarmEndMsg(String sTxt){
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
        alertDlg.setTitle(SetPagTitle).setMessage(sTxt);
        alertDlg.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which){
                finish();
            }
        });
        alertDlg.create().show();
    }

    //위치기반 리스트 표시
    private void AlarmList_Center_Msg(String sTitleTxt){
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);

        String[] items = FindDataList.toArray(new String[0]);

        FndSelIndex = 0;
        alertDlg.setTitle(sTitleTxt);
        alertDlg.setSingleChoiceItems(items, FndSelIndex, new DialogInterface.OnClickListener() { //items: item list
            public void onClick(DialogInterface dialog, int whichButton) {
                FndSelIndex = whichButton;
            }
        });

        alertDlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {               //리스트항목 선택
            public void onClick(DialogInterface dialog, int whichButton) {
                //아이템 정보 읽어 오기...
                if(FndSelIndex > -1) {
                    String[] tmps = FindDataList.get(FndSelIndex).split(":");
                }
                else
                {
                    AlarmMsg("선택한 항목이 없습니다.");
                }
            }
        });

        alertDlg.setNegativeButton("Cancel", null);         //검색취소

        alertDlg.create().show();
    }

    public class WebUrlTask extends AsyncTask<Void, Void, Boolean>
    {
        private final String mUrlParam1; // WEB parm1
        private final String mUrlParam2; // WEB parm2

        /**
         * Keeps the raw reply only when it contains RES_DATA_OK; otherwise it stays empty.
         */
        private String mWebResStr = "";                             //웹정보 최종결과를 넣고자 한다.
        private String mWebIDStr = "";

        private ProgressDialog pgDlg ;

        //리턴값 처리
        private volatile boolean mReturnFlag;
        /**
         * Only when this is true does onPostExecute parse mWebResStr.
         */
        private boolean mExistFlag;
        private boolean mNotCodaqFlag;

        /**
         * Shows the spinner and sends the request. The reply does not come back here; it arrives
         * later through the listener registered below.
         */
        WebUrlTask(String UrlParam1,String UrlParam2)
        {
            //여기에서 Web전송처리나는지 해당하는 메시지 처리 기능을 가져오기로 합니다.
            pgDlg = new ProgressDialog(NoticeDetActivity.this);
            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pgDlg.setMessage("웹서버연동중입니다...");
            pgDlg.show();

            mUrlParam1 = UrlParam1;
            mWebResStr = "";
            mWebIDStr = "";
            mUrlParam2 = UrlParam2;

            //초기값
            mReturnFlag = false;
            mExistFlag = false;
            mNotCodaqFlag = false;

            //동작처리.
            if(webProc == null) {
                webProc = new WebProc(context, new WebProc.OnResultListener() {
                    @Override
                    public void OnWebReturn(String sKey, String result, boolean ok, String msg) {

                        // Both branches mark the reply as received. Only a reply containing
                        // RES_DATA_OK is kept for parsing.
                        if (ProcChkNum == GET_ITEM_LIST)
                        {
                            //결과 데이터가 있는지 확인...
                            if (result.indexOf(WEBDefine.RES_DATA_OK) > -1) {
                                mWebResStr = result;
                                mReturnFlag = true;
                                mExistFlag = true;
                            } else {
                                mWebResStr = "";
                                mReturnFlag = true;
                                mExistFlag = false;
                            }
                        }

                        //최종적인 결과 값을 할당합니다.
                        mReturnFlag = true;
                    }

                    @Override
                    public void OnWebReturnInBackground(String sKey, String arg1) {

                    }
                },false);
            }

            //작업처리...
            if (ProcChkNum == GET_ITEM_LIST)
            {
                String reqURL = "";

                // For example, with i_idx "15" the request goes to GETNOTICE_DET_URL followed by
                // "?i_idx=15".
                reqURL = WEBDefine.GETNOTICE_DET_URL + "?i_idx=" + sIdxStr;

                webProc.setURL(reqURL);
                webProc.SendWeb("", "");         //데이터 요청...
            }
        }

        /**
         * Checks mReturnFlag every 300 ms with no time limit. The task finishes only after the
         * listener fires, or returns false if the thread is interrupted.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            // Wait until the web callback has delivered a result.
            try {
                while(!mReturnFlag) Thread.sleep(300);
            } catch (InterruptedException e) {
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
            //데이터가 연동이 되었다...
            mAuthTask = null;

            // Dropping webProc here makes the next task register a new listener bound to that
            // task, not to this finished one.
            webProc = null;
            pgDlg.dismiss();

            //첫 번째 데이터 내용 가져오기...
            if (ProcChkNum == GET_ITEM_LIST)
            {
                FindDataList.clear();

                if(mExistFlag == true) {
                    // For example, "x<res>7D Title D Body D n" (D being DATA_DIV_STR) gives two
                    // chunks, and only the second is split further. Both splits treat their
                    // argument as a regular expression.
                    String[] sTmpRes = mWebResStr.split("<res>");
                    if (sTmpRes.length > 0) {
                        for (int k = 0; k < sTmpRes.length; k++) {
                            if(sTmpRes[k] != null) {
                                if (sTmpRes[k].indexOf(WEBDefine.DATA_DIV_STR) > -1) {
                                    String[] sTmpRes2 = sTmpRes[k].split(WEBDefine.DATA_DIV_STR);

                                    // Only a chunk with at least four fields counts.
                                    // ["7","Title","Body","n"] sets the title to "Title" and the
                                    // contents to "Body", while a three-field chunk is skipped.
                                    // When several chunks qualify, the last one wins.
                                    if (sTmpRes2.length > 3) {
                                        edtTitleEdt.setText(sTmpRes2[1]);
                                        edtContentsEdt.setText(sTmpRes2[2]);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            // Drops the same references as onPostExecute, so a later task starts from a new
            // WebProc.
            mAuthTask = null;

            //WEB Send Object 처리
            webProc = null;
        }
    }
}
