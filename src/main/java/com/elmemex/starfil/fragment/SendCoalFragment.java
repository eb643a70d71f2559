/*
 * Shows the signed-in member's coal balance, looks up a recipient and sends them an amount, each
 * through a WebUrlTask that issues one request to a WEBDefine URL. onCreateView copies the member
 * from HomeApp, wires the two buttons and starts the balance query at once. The shared ProcChkNum
 * chooses which URL a task calls, how the WebProc listener reads the reply and how onPostExecute
 * updates the screen, so it must be set before each task is built. mAuthTask stays non-null while
 * a request is pending and blocks new ones, and a recipient search ends in a single-choice dialog
 * whose pick fills the recipient ID field.
 */
package com.elmemex.starfil.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.elmemex.starfil.HomeApp;
import com.elmemex.starfil.R;
import com.elmemex.starfil.WEBDefine;
import com.elmemex.starfil.WebProc;
import com.elmemex.starfil.clsItem;

import java.util.ArrayList;
import java.util.Random;

public class SendCoalFragment extends Fragment {

    private WebView mWebView;
    private Context context;
    View view;
    /**
     * Non-null from task creation until onPostExecute or onCancelled; both click handlers return
     * early while it is set.
     */
    private  WebUrlTask mAuthTask = null;
    private ListView listview = null;
    private int ListCurPos = -1;

    private final int GET_COAL_DATA = 1;
    private final int FIND_MEMID = 2;
    private final int SEND_COAL = 3;
    /**
     * Read by the task constructor, the WebProc listener and onPostExecute, so it has to keep the
     * same value from the click until the reply has been handled.
     */
    private int ProcChkNum = 0;

    private String GetRandomCode = "";

    /**
     * Both flags are reset in onCreateView; ViewHPFlag lets WebViewClientClass show its notice
     * only after the first finished page.
     */
    private boolean ViewHPFlag = false;
    private boolean ChkHPFlag = true;


    private EditText edtCurCoalEdt,edtSendIDEdt,edtSendCoalEdt;
    private Button FindMemBtn,SendCoalBtn;

    private static final int REQUEST_READ_CONTACTS = 0;


    ArrayList<clsItem> clsItmList = new ArrayList<>();

    public String smMemID = "";
    public String smMemPwd = "";
    public String smCenID = "";
    public String smMemName = "";

    private WebProc webProc;
    /**
     * Filled from a member search with entries of the form first:second, where the first part is
     * the member ID; FndSelIndex is the row picked in AlarmListMsg.
     */
    private ArrayList<String>  FindDataList = new ArrayList<>();
    private int FndSelIndex = -1;

    /**
     * Compared in doInBackground against mUrlParam1 and mUrlParam2 after the reply arrives.
     */
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sendcoal, container, false);

        // Every dialog and each task's ProgressDialog use this context, so it must be set before
        // the first task is built below.
        context = container.getContext();

        GetRandomCode = "";

        ViewHPFlag = false;
        ChkHPFlag = true;

        // Copied once per view creation; smMemID goes into both the balance query and the send
        // request.
        HomeApp myApp = (HomeApp) getActivity().getApplicationContext();
        smMemID = myApp.getUserID();
        smMemPwd = myApp.getUserPwd();
        smCenID = myApp.getCenID();
        smMemName = myApp.getUserName();

        edtCurCoalEdt = view.findViewById(R.id.edtCurCoal);
        edtSendIDEdt = view.findViewById(R.id.edtSendID);
        edtSendCoalEdt = view.findViewById(R.id.edtSendCoal);

        FindMemBtn = view.findViewById(R.id.btnFindMem); //수령인찾기
        FindMemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strSendID = edtSendIDEdt.getText().toString();
                // Only emptiness is checked; any other text is sent as the FindKey value.
                if (strSendID.length()==0){
                    AlarmMsg("입력한 정보가 없습니다.");
                    return;
                }

                // Drops the click while any request is pending, including the balance query
                // started when the view is created.
                if (mAuthTask != null) {
                    return;
                }
                // Must come before the constructor, which sends the request immediately and picks
                // the URL from ProcChkNum.
                ProcChkNum = FIND_MEMID;
                String Urlparam = "FindKey="+strSendID;
                mAuthTask = new WebUrlTask(Urlparam,"");
                mAuthTask.execute((Void) null);
            }
        });

        SendCoalBtn = view.findViewById(R.id.btnSendCodaq);//보내기
        SendCoalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strSendID = edtSendIDEdt.getText().toString();
                if (strSendID.length()==0){
                    AlarmMsg("입력한 사용자ID가 없습니다.");
                    return;
                }

                String strSendCoal = edtSendCoalEdt.getText().toString();
                if (strSendCoal.length()==0){
                    AlarmMsg("송금할 코알금액이 없습니다.");
                    return;
                }

                if (mAuthTask != null) {
                    return;
                }
                ProcChkNum = SEND_COAL;
                // For member a1 sending 50 to b2 this yields MemID=a1&RecvID=b2&SndCoal=50, which
                // the task appends after a question mark to SENDCOAL_SEND_URL.
                String Urlparam = "MemID="+smMemID+"&RecvID="+strSendID+"&SndCoal="+strSendCoal;
                mAuthTask = new WebUrlTask(Urlparam,"");
                mAuthTask.execute((Void) null);

            }
        });

        //보유코알조회
        ProcChkNum = GET_COAL_DATA;
        // Until this first query finishes, mAuthTask is set, so both buttons do nothing.
        String Urlparam = "MemID="+smMemID;
        mAuthTask = new WebUrlTask(Urlparam,"");
        mAuthTask.execute((Void) null);



        return view;
    }

    /**
     * The positive button's listener is empty, so pressing it only closes the dialog; this is the
     * alert used for every result on this screen.
     */
    private void AlarmMsg(String msgStr){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("My아이템").setMessage(msgStr);
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });
        builder.create().show();
    }

    /**
     * Same as AlarmMsg apart from the dialog title.
     */
    private void AlarmProcMsg(String msgStr){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("코알보내기").setMessage(msgStr);

        builder.setPositiveButton("확인", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });
        builder.create().show();
    }

    private  String GetRandomCodeStr(){
        String strRanNum = "";

        Random random = new Random();
        // nextInt(900000) returns 0 to 899999, and adding 100000 shifts that to 100000 to 999999,
        // so the code always has six digits; a draw of 0 gives 100000.
        int rannum = random.nextInt(900000) + 100000;// 6자리 난수 발생

        strRanNum = String.valueOf(rannum);

        return strRanNum;
    }

    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {
        private String mWebResStr = "";
        /**
         * Field initializers run before the constructor body, so the spinner is tied to the
         * fragment context captured in onCreateView.
         */
        private ProgressDialog pgDlg = new ProgressDialog(context);

        private final String mUrlParam1;
        private final String mUrlParam2;

        private  boolean mReturnFlag;
        private  boolean mExistFlag;

        /**
         * Runs on the caller's thread: it shows the spinner, clears the result flags and sends the
         * request here rather than in doInBackground.
         */
        WebUrlTask(String urlParam1,String  urlParam2){
            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pgDlg.setMessage("웹서버연동중입니다...");
            pgDlg.show();

            mUrlParam1 = urlParam1;
            mWebResStr = "";
            mUrlParam2 = urlParam2;
            mReturnFlag = false;
            mExistFlag = false;

            // Each task builds its own WebProc, whose listener writes into that task's fields, so
            // a task started while an earlier one is pending still gets its own reply.
            webProc = new WebProc(context, new WebProc.OnResultListener() {
                @Override
                public void OnWebReturn(String reqURL, String lpString, boolean ok, String msg) {

                    // The branch follows ProcChkNum as it stands when the reply arrives, not when
                    // the task was built.
                    if (ProcChkNum==GET_COAL_DATA){ //보유코알
                        // With RES_DATA_NONE, or any other reply, mExistFlag stays false and
                        // onPostExecute leaves the balance field unchanged.
                        if (lpString.indexOf(WEBDefine.RES_DATA_OK)>-1){
                            mWebResStr = lpString;
                            mReturnFlag = true;
                            mExistFlag = true;
                        }else if(lpString.indexOf(WEBDefine.RES_DATA_NONE)>-1){
                            mWebResStr = "";
                            mReturnFlag = true;
                            mExistFlag = false;
                        }
                    }else if (ProcChkNum==FIND_MEMID){
                        // In this branch mExistFlag true means the member was not found; any other
                        // reply is kept whole so onPostExecute can look for RES_MEMBER_EXIST.
                        if (lpString.indexOf(WEBDefine.RES_MEMBER_NOT)>-1){
                            mReturnFlag = true;
                            mExistFlag = true;
                        }else {
                            mWebResStr = lpString;
                        }

                    }else if (ProcChkNum==SEND_COAL){
                        // Any reply without RES_RUN_OK counts as a failure, but the text is kept
                        // so onPostExecute can tell an unknown recipient from a short balance.
                        if (lpString.indexOf(WEBDefine.RES_RUN_OK)>-1){
                            mWebResStr = lpString;
                            mReturnFlag = true;
                            mExistFlag = true;
                        }else{
                            mWebResStr = lpString;
                            mReturnFlag = true;
                            mExistFlag = false;
                        }
                    }

                    // Set on every reply whichever branch matched, so the polling in
                    // doInBackground stops as soon as the listener runs.
                    mReturnFlag = true;
                }

                @Override
                public void OnWebReturnInBackground(String reqURL, String lpString) {

                }
            }, false);

            // The URL is the base plus a question mark plus mUrlParam1; mUrlParam2 is not sent.
            if (ProcChkNum==GET_COAL_DATA){
                String procUrl = WEBDefine.SENDCOAL_GETCOAL_URL +"?"+mUrlParam1;
                webProc.setURL(procUrl);
                webProc.SendWeb("","");
            }else if (ProcChkNum==FIND_MEMID){
                String procUrl = WEBDefine.FIND_IDLIST_URL +"?"+mUrlParam1;
                webProc.setURL(procUrl);
                webProc.SendWeb("","");
            }else if (ProcChkNum==SEND_COAL){
                String procUrl = WEBDefine.SENDCOAL_SEND_URL +"?"+mUrlParam1;
                webProc.setURL(procUrl);
                webProc.SendWeb("","");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // Polls every 300 ms until the listener sets mReturnFlag, and an interrupt returns
                // false; there is no time limit, so the spinner stays up until a reply comes.
                while (!mReturnFlag){
                    Thread.sleep(300);
                }
            } catch (InterruptedException e) {
                return false;
            }

            // Each mUrlParam1 built in this fragment starts with MemID= or FindKey=, so no entry
            // matches and the method returns true; onPostExecute does not read the result.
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
            // Clearing mAuthTask first lets the buttons start a new request, and the next task
            // builds its own WebProc.
            mAuthTask = null;
            webProc = null;
            clsItmList.clear();
            pgDlg.dismiss();

            if (ProcChkNum==GET_COAL_DATA){
                if (mExistFlag){
                    // The balance is the text after the first <res> marker; for a reply X<res>1200
                    // the field shows 1200.
                    String[] tmpData = mWebResStr.split( "<res>");
                    edtCurCoalEdt.setText(tmpData[1]);
                }
            }else if (ProcChkNum==FIND_MEMID){
                if (mExistFlag){
                    AlarmMsg("존재하지 않는 아이디입니다.");
                    edtSendIDEdt.setText("");
                }else {
                    if (mWebResStr.indexOf(WEBDefine.RES_MEMBER_EXIST)>-1){

                        FindDataList.clear();

                        // Only pieces containing DATA_DIV_STR are used; each is split into two
                        // parts and stored as first:second, for example b2:Kim for the piece b2,
                        // divider, Kim.
                        String[] tmpData = mWebResStr.split("<dat>");
                        int strlen = tmpData.length;
                        if (strlen > 0) {
                            for (int i = 0; i < tmpData.length; i++) {
                                if ((tmpData[i] != null) && (tmpData[i].indexOf(WEBDefine.DATA_DIV_STR) > -1)) {
                                    String[] FndData = tmpData[i].split(WEBDefine.DATA_DIV_STR);
                                    FindDataList.add(FndData[0] + ":" + FndData[1]);
                                }
                            }
                        }

                        AlarmListMsg("수령인을 선택하세요.");
                    }else {
                        AlarmMsg("수령인조회에 실패하였습니다.");
                    }
                }
            }else if (ProcChkNum==SEND_COAL){
                if (mExistFlag){
                    AlarmMsg("송금완료!");
                    edtSendIDEdt.setText("");
                    edtSendCoalEdt.setText("");
                }else {
                    // The failure text is checked for an unknown recipient first, then for
                    // RES_NOT_CODAQ_OK, and anything else gets the generic failure message.
                    if (mWebResStr.indexOf(WEBDefine.RES_MEMBER_NOT)>-1){
                        AlarmMsg("사용자ID가 존재하지 않습니다.");
                    }else if (mWebResStr.indexOf(WEBDefine.RES_NOT_CODAQ_OK)>-1){
                        AlarmMsg("송금할 코알이 부족합니다.");
                    }else{
                        AlarmMsg("코알송금을 실패하였습니다.");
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
            // Clears the task and WebProc so the buttons can start a new request.
            mAuthTask = null;
            webProc = null;
        }
    }


    /**
     * Loads every link inside the same WebView and shows a one-time notice when a page finishes
     * loading.
     */
    private class WebViewClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // ViewHPFlag starts false in onCreateView, so the notice appears once per view, after
            // the first finished page.
            if (!ViewHPFlag) {
                ViewHPFlag = true;
                AlarmMsg("인증코드를 전송하였습니다.");
            }
        }
    }

    /**
     * Lists FindDataList as single-choice rows; OK writes the ID part of the chosen row into the
     * recipient field.
     */
    private void AlarmListMsg(String msgStr) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String[] strItems = FindDataList.toArray(new String[0]);

        // Set to 0 to match the row checked at start, so pressing OK without tapping picks the
        // first entry.
        FndSelIndex = 0;

        builder.setTitle(msgStr);
        builder.setSingleChoiceItems(strItems, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                FndSelIndex = index;
            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (FndSelIndex > -1) {
                    String FndData = FindDataList.get(FndSelIndex);
                    // Only the text before the first colon goes into the field, e.g. b2 from
                    // b2:Kim.
                    String[] tmpData = FndData.split(":");
                    edtSendIDEdt.setText(tmpData[0]);
                } else {
                    AlarmMsg("선택한 항목이 없습니다.");
                }
            }
        });
        // Cancel closes the dialog and leaves the recipient field as it was.
        builder.setNegativeButton("Cancel", null);
        builder.create().show();
    }

}
