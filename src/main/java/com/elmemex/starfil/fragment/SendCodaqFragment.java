/*
 * Shows the member's Codaq balance, lets them look up a recipient and send an amount, and talks to
 * the web server through one WebUrlTask at a time. onCreateView reads the logged-in member from
 * HomeApp, wires the two buttons and starts a balance fetch. Each request sets the fragment-wide
 * ProcChkNum before a WebUrlTask is built. The task's constructor sends the request through
 * WebProc, and the listener records the reply in the task's fields. doInBackground polls until a
 * reply is flagged, then onPostExecute parses it according to ProcChkNum and updates views or
 * shows dialogs. While mAuthTask is non-null, button presses start no new request.
 */
package com.elmemex.starfil.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.elmemex.starfil.HomeActivity;
import com.elmemex.starfil.HomeApp;
import com.elmemex.starfil.R;
import com.elmemex.starfil.WEBDefine;
import com.elmemex.starfil.WebProc;
import com.elmemex.starfil.clsItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;

public class SendCodaqFragment extends Fragment {

    private static final int REQUEST_READ_CONTACTS = 0;
    private static final String[] DUMMY_CREDENTIALS = new String[] {
            "foo@example.com:hello", "bar@example.com:world"
    };

    // WebView
    private WebView mWebView;
    private EditText edtCurCodaqEdt;    //보유 Codaq금액
    private EditText edtSendIDEdt;      //송금할 아이디
    private EditText edtSendCodaqEdt;   //송금할 Codaq량
    private EditText edtRealSendCodaq;  //실제송금할 Codaq량

    private TextView txtCurCodaqTxt;    //보유 Codaq금액
    private TextView edtSendIDTxt;      //송금할 아이디
    private TextView txtSendCodaqTxt;   //송금할 Codaq량
    private TextView txtRealSendCodaqTxt;  //실제송금할 Codaq량
    private TextView txtInformTxt;      //알림 글자

    private Button FindMemBtn;          //아이디찾기
    private Button SendCodaqBtn;         //코닥송금
    /**
     * Non-null while a request is outstanding; both buttons return silently in that state, and
     * onPostExecute and onCancelled set it back to null.
     */
    private SendCodaqFragment.WebUrlTask mAuthTask = null;  //Web작업
    private ListView listview = null;
    private int ListCurPos = -1;
    private WebProc webProc;

    private final int GET_CODAQ_DATA = 1;
    private final int FIND_MEMID = 2;
    private final int SEND_CODAQ = 3;
    /**
     * Tells which request is in flight. WebUrlTask's constructor reads it to pick the URL, its
     * listener reads it when a reply arrives, and onPostExecute reads it to choose parsing, so it
     * must be set before each task is built and left alone until that task ends.
     */
    private int ProcChkNum = 0;
    private String GetRandomCode = "";
    private boolean ViewHPFlag = false;
    private boolean ChkHPFlag = true;

    View view;
    private Context context;

    ArrayList<clsItem> clsItmList = new ArrayList<clsItem>();
    public String smMemID = "";         // 현재 접속회원정보
    public String smMemPwd = "";
    public String smCenID = "";
    public String smMemName = "";
    /**
     * Percentage taken off a transfer, parsed from the balance reply; while it is still 0 the
     * preview shows the full entered amount.
     */
    private double TransCmsPer = 0;   //송금시 수수료 Percent
    /**
     * Entries of the form "first:second", rebuilt from each recipient search reply and offered as
     * choices by AlarmListMsg.
     */
    private ArrayList<String> FindDataList = new ArrayList<String>();
    private int FndSelIndex = -1;
    private double CommissionPer = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                              Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_sendcodaq, container, false);
        context = container.getContext();
        GetRandomCode = "";
        ViewHPFlag = false;
        ChkHPFlag = true;

        // The member fields are copied once per view creation; smMemID is what every request sends
        // as MemID.
        HomeApp appData = (HomeApp) getActivity().getApplicationContext();
        smMemID = appData.getUserID();
        smMemPwd = appData.getUserPwd();
        smCenID = appData.getCenID();
        smMemName = appData.getUserName();

        edtCurCodaqEdt = view.findViewById(R.id.edtCurCodaq);
        edtSendIDEdt = view.findViewById(R.id.edtSendID);
        edtSendCodaqEdt = view.findViewById(R.id.edtSendCodaq);
        // Previews the net amount as entered × (100 − TransCmsPer) / 100 with four decimals, e.g.
        // 100 with a 2.5 commission gives 97.5000. The watcher refers to edtRealSendCodaq, which
        // is assigned further down; that works because it only fires on a text change, after
        // onCreateView has finished.
        edtSendCodaqEdt.addTextChangedListener(new TextWatcher() {   //송금할 금액창에 입력시
            public void afterTextChanged(Editable s) {
                String strTemp = edtSendCodaqEdt.getText().toString();
                if (strTemp.length() > 0) {
                    double temp = 100 - TransCmsPer;
                    try {
                        temp = Double.valueOf(strTemp) * temp / 100;
                    } catch (NumberFormatException e) {
                        // A lone "." is no amount yet, so there is no preview.
                        edtRealSendCodaq.setText("");
                        return;
                    }
                    edtRealSendCodaq.setText(String.format("%.4f", temp));
                }else{
                    edtRealSendCodaq.setText("");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        edtRealSendCodaq = view.findViewById(R.id.edtRealSendCodaq);

        txtCurCodaqTxt = view.findViewById(R.id.txtCurCodaq);
        edtSendIDTxt = view.findViewById(R.id.edtSendID);
        txtSendCodaqTxt = view.findViewById(R.id.txtSendCodaq);
        txtInformTxt = view.findViewById(R.id.txtInform);
        txtRealSendCodaqTxt = view.findViewById(R.id.txtRealSendCodaq);

        txtCurCodaqTxt.setText("보유" + getString(R.string.price_unit_e));
        txtSendCodaqTxt.setText("송금" + getString(R.string.price_unit_e) + "량");
        txtRealSendCodaqTxt.setText("실제송금" + getString(R.string.price_unit_e) + "량");

        FindMemBtn = view.findViewById(R.id.btnFindMem);
        FindMemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strPerson = edtSendIDEdt.getText().toString();

                if (strPerson.length() == 0) {
                    AlarmMsg("입력한 정보가 없습니다.");
                    return;
                }
                // Only one request runs at a time; a press during a running request is dropped
                // without a message.
                if (mAuthTask != null) {
                    return;
                }
                // Set before the task is constructed, because the constructor reads it to choose
                // the URL.
                ProcChkNum = FIND_MEMID;
                // Values pass through encodeParam so characters such as '&' or spaces cannot break
                // the query string.
                String urlParam = "FindKey=" + encodeParam(strPerson) + "&MemID=" + encodeParam(smMemID);
                mAuthTask = new SendCodaqFragment.WebUrlTask(urlParam, "");
                mAuthTask.execute((Void) null);
            }
        });

        SendCodaqBtn = view.findViewById(R.id.btnSendCodaq);
        SendCodaqBtn.setText(getString(R.string.price_unit_e) + "송금하기");
        SendCodaqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strPerson = edtSendIDEdt.getText().toString();

                if (strPerson.length() == 0) {
                    AlarmMsg("입력한 사용자ID가 없습니다.");
                    return;
                }

                String strSendCodaq = edtSendCodaqEdt.getText().toString();
                if (strSendCodaq.length() == 0) {
                    AlarmMsg("송금할 " + getString(R.string.price_unit_e) + "금액이 없습니다.");
                    return;
                }
                String SendCodaq;
                try {
                    // The round trip through Double normalizes what is sent, e.g. "5" becomes
                    // "5.0", and text that is not a number gets the same message as an empty
                    // field.
                    SendCodaq = String.valueOf(Double.valueOf(strSendCodaq));
                } catch (NumberFormatException e) {
                    AlarmMsg("송금할 " + getString(R.string.price_unit_e) + "금액이 없습니다.");
                    return;
                }

                // Validation runs before this check, so a bad entry still gets its message while
                // another request is running.
                if (mAuthTask != null) {
                    return;
                }
                ProcChkNum = SEND_CODAQ;
                String urlParam = "MemID=" + encodeParam(smMemID) + "&RecvID=" + encodeParam(strPerson) + "&SndCodaq=" + encodeParam(SendCodaq);
                mAuthTask = new SendCodaqFragment.WebUrlTask(urlParam, "");
                mAuthTask.execute((Void) null);
            }
        });

        // The balance and commission fetch starts as soon as the views are wired, so TransCmsPer
        // is filled in once its reply is handled.
        ProcChkNum = GET_CODAQ_DATA;
        String urlParam = "MemID=" + encodeParam(smMemID);

        mAuthTask = new SendCodaqFragment.WebUrlTask(urlParam, "");
        mAuthTask.execute((Void) null);

        return view;
    }

    /**
     * One-button dialog titled with the price unit; OK only dismisses it.
     */
    private void AlarmMsg(String strMsg){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.price_unit_e) + "보내기").setMessage(strMsg);

        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same dialog, but OK casts the activity to HomeActivity and returns to the home page through
     * MyHomePage; it is shown after a successful transfer.
     */
    private void AlarmFinalMsg(String strMsg){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.price_unit_e) + "보내기").setMessage(strMsg);

        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HomeActivity hActivity = (HomeActivity)getActivity();
                hActivity.MyHomePage();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void AlarmProcMsg(String strMsg){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.price_unit_e) + "보내기").setMessage(strMsg);

        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * UTF-8 support is required on every Java platform, so the catch is not expected to run;
     * spaces come out as '+'.
     */
    private String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * nextInt(900000) yields 0 to 899999, and adding 100000 gives 100000 to 999999, so the code
     * always has six digits.
     */
    private String GetRandomCodeStr(){
        SecureRandom r = new SecureRandom();
        int ranNum = r.nextInt(900000) + 100000;
        String strRanNum = String.valueOf(ranNum);
        return strRanNum;
    }

    /**
     * Links load inside the same WebView. The first finished page shows a notice, and ViewHPFlag
     * keeps that to once until onCreateView resets the flag.
     */
    private class WebViewClientClass extends WebViewClient {

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return false;
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(!ViewHPFlag) {
                ViewHPFlag = true;
                AlarmMsg("인증코드를 전송하였습니다.");
            }
        }
    }

    private void AlarmListMsg(String strTitle){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String[] strSelect = FindDataList.toArray(new String[FindDataList.size()]);
        // Index 0 matches the preselected item below, so pressing OK without tapping picks the
        // first entry.
        FndSelIndex = 0;

        builder.setTitle(strTitle);
        builder.setSingleChoiceItems(strSelect, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FndSelIndex = which;
            }
        });
        // Add action buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if(FndSelIndex > -1) {
                            // Entries are built in onPostExecute as first piece, ':', second
                            // piece; only the part before the first ':' goes into the ID field,
                            // e.g. "abc:Kim" sets "abc".
                            String[] temp = FindDataList.get(FndSelIndex).split(":");
                            edtSendIDEdt.setText(temp[0]);
                        }else{
                            AlarmMsg("선택한 항목이 없습니다.");
                        }
                    }
                });
        builder.setNegativeButton("Cancel", null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Each instance carries one request. The constructor runs on the UI thread, shows a spinner
     * and sends the request, and AsyncTask runs an instance only once.
     */
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {

        private String mWebResStr = "";
        private final String mUrlParam1;
        private final String mUrlParam2;
        private boolean mReturnFlag;
        private boolean mExistFlag;
        private boolean mSameFlag;
        /**
         * Built from the fragment's context, so a task can only be created after onCreateView has
         * set context.
         */
        private ProgressDialog pgDlg = new ProgressDialog(context);

        WebUrlTask(String urlParam1, String urlParam2) {
            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pgDlg.setMessage("웹서버연동중입니다...");
            pgDlg.show();

            mUrlParam1 = urlParam1;
            mWebResStr = "";
            mUrlParam2 = urlParam2;
            mReturnFlag = false;
            mExistFlag = false;
            mSameFlag = false;

            // Each task builds its own WebProc, whose listener writes into that task's fields, so
            // a task started while an earlier one is pending still gets its own reply.
            webProc = new WebProc(context, new WebProc.OnResultListener() {
                @Override
                public void OnWebReturnInBackground(String tag, String resultStr) {
                    return;
                }

                @Override
                public void OnWebReturn(String tag, String resultStr, boolean ok, String msg) {
                    // The listener reads the fragment-wide ProcChkNum when the reply arrives, not
                    // a value captured by this task.
                    if (ProcChkNum == GET_CODAQ_DATA) {
                        // For a balance reply with neither marker, mExistFlag stays false, so
                        // onPostExecute leaves the balance and commission unchanged.
                        if (resultStr.indexOf(WEBDefine.RES_DATA_OK) > -1) {
                            mWebResStr = resultStr;
                            mReturnFlag = true;
                            mExistFlag = true;
                        } else if (resultStr.indexOf(WEBDefine.RES_DATA_NONE) > -1) {
                            mWebResStr = "";
                            mReturnFlag = true;
                            mExistFlag = false;
                        }
                    }else if(ProcChkNum == FIND_MEMID){
                        // In the search branch mExistFlag true means the server reported no such
                        // member; any other reply is kept whole so onPostExecute can look for
                        // RES_MEMBER_EXIST.
                        if (resultStr.indexOf(WEBDefine.RES_MEMBER_NOT) > -1) {
                            mReturnFlag = true;
                            mExistFlag = true;
                        } else {
                            mWebResStr = resultStr;
                        }
                    }else if(ProcChkNum == SEND_CODAQ){
                        // Every transfer reply is kept so onPostExecute can pick a failure
                        // message; mExistFlag is true only for RES_RUN_OK.
                        if (resultStr.indexOf(WEBDefine.RES_RUN_OK) > -1) {
                            mWebResStr = resultStr;
                            mReturnFlag = true;
                            mExistFlag = true;
                            mSameFlag = false;
                        } else if (resultStr.indexOf(WEBDefine.RES_MEMBER_SAME) > -1) {
                            mWebResStr = resultStr;
                            mReturnFlag = true;
                            mExistFlag = false;
                            mSameFlag = true;
                        } else {
                            mWebResStr = resultStr;
                            mReturnFlag = true;
                            mExistFlag = false;
                            mSameFlag = false;
                        }

                    }

                    // Set for every reply, including one that matches none of the markers above,
                    // so the loop in doInBackground always ends once WebProc calls back.
                    mReturnFlag = true;
                }
            }, false);

            // The URL is the base address plus "?" plus the query built by the caller; mUrlParam2
            // plays no part in it.
            if(ProcChkNum == GET_CODAQ_DATA) {
                String procUrl = WEBDefine.SENDCODAQ_GETCODAQ_URL + "?" + mUrlParam1;
                webProc.setURL(procUrl);
                webProc.SendWeb("", "");
            }else if(ProcChkNum == FIND_MEMID) {
                String procUrl = WEBDefine.FIND_IDLIST_URL + "?" + mUrlParam1;
                webProc.setURL(procUrl);
                webProc.SendWeb("", "");
            }else if(ProcChkNum == SEND_CODAQ) {
                String procUrl = WEBDefine.SENDCODAQ_SEND_URL + "?" + mUrlParam1;
                webProc.setURL(procUrl);
                webProc.SendWeb("", "");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Wait until the web response has arrived.
                while (true) {
                    // Checks every 300 ms on the background thread and leaves only when a reply
                    // has been flagged or the thread is interrupted.
                    if (mReturnFlag == true) break;
                    Thread.sleep(300);
                }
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
            // Clearing mAuthTask lets the next button press start a new task.
            mAuthTask = null;
            webProc = null;

            clsItmList.clear();

            if(pgDlg != null){
                pgDlg.dismiss();
            }
            // The spinner is dismissed before this check, so it closes even when the fragment has
            // been detached; past this point the activity and views are used.
            if (getActivity() == null) return;

            if(ProcChkNum == GET_CODAQ_DATA){
                if(mExistFlag){
                    // The balance is the text between the first and second "<res>", e.g.
                    // "x<res>1200.5<res>y" shows "1200.5". The commission is the text after the
                    // first RES_MARK_TRANS_COMMISSION, parsed for the preview and shown in the
                    // notice.
                    String [] temp1 = mWebResStr.split("<res>");
                    edtCurCodaqEdt.setText(temp1[1]);

                    String [] temp2 = mWebResStr.split(WEBDefine.RES_MARK_TRANS_COMMISSION);
                    TransCmsPer = Double.valueOf(temp2[1]);
                    txtInformTxt.setText("* 송금시 수수료 " + temp2[1] + "%를 공제합니다.");
                }
            }else if(ProcChkNum == FIND_MEMID){
                if(mExistFlag){
                    AlarmMsg("존재하지 않는 아이디입니다.");
                    edtSendIDEdt.setText("");
                }else if(mWebResStr.indexOf(WEBDefine.RES_MEMBER_EXIST) > -1){

                    // Cleared first so each search shows only its own results.
                    FindDataList.clear();
                    String [] temp = mWebResStr.split("<dat>");
                    if(temp.length > 0) {
                        for (int i = 0; i < temp.length; i++) {
                            if (temp[i] != null) {
                                // Pieces without DATA_DIV_STR, such as text before the first
                                // "<dat>", are skipped.
                                if (temp[i].indexOf(WEBDefine.DATA_DIV_STR) > -1) {
                                    String[] temp1 = temp[i].split(WEBDefine.DATA_DIV_STR);
                                    FindDataList.add(temp1[0] + ":" + temp1[1]);
                                }
                            }
                        }
                    }

                    AlarmListMsg("수령인을 선택하세요.");

                }else{
                    AlarmMsg("수령인조회에 실패하였습니다.");
                }
            }else if(ProcChkNum == SEND_CODAQ){
                if(mExistFlag){
                    // The remaining balance after RES_MARK_REMAIN_PRICE is handed to HomeActivity;
                    // if the marker is absent, that update is skipped.
                    String [] temp1 = mWebResStr.split(WEBDefine.RES_MARK_REMAIN_PRICE);

                    if(temp1.length > 1) {
                        HomeActivity hActivity = (HomeActivity)getActivity();
                        hActivity.UpdateRemPrice(temp1[1]);
                    }

                    // Clearing the amount also clears the preview through the text watcher.
                    edtSendIDEdt.setText("");
                    edtSendCodaqEdt.setText("");
                    AlarmFinalMsg("송금완료!");
                }else{
                    // Markers are checked in this order and the first match picks the message;
                    // anything else gets the generic failure.
                    if (mWebResStr.indexOf(WEBDefine.RES_MEMBER_NOT) > -1) {
                        AlarmMsg("사용자ID가 존재하지 않습니다.");
                    }else if(mWebResStr.indexOf(WEBDefine.RES_NOT_CODAQ_OK) > -1){
                        AlarmMsg("송금할 " + getString(R.string.price_unit_e) + "이 부족합니다.");
                    }else if (mWebResStr.indexOf(WEBDefine.RES_MEMBER_SAME) > -1) {
                        AlarmMsg("송금할 아이디가 본인 아이디입니다.");
                    } else {
                        AlarmMsg(getString(R.string.price_unit_e) + "송금을 실패하였습니다.");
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
            // Clears the same shared fields as onPostExecute, so a cancelled task does not block
            // the buttons.
            mAuthTask = null;
            webProc = null;

        }
    }
}
