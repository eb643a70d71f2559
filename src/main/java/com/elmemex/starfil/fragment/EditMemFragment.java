/*
 * Shows the signed-in member's profile in editable fields, checks a changed phone number with a
 * six-digit code, and sends the edited profile back to the web server. On creation it reads the
 * member ID from the application object and starts a WebUrlTask to fetch the profile. The edit
 * button validates the fields and starts a second WebUrlTask to save them. Each WebUrlTask sends
 * its request through WebProc as soon as it is built, waits in the background until the WebProc
 * callback sets its flags, and then fills the fields or reports the save in onPostExecute.
 * ProcChkNum is shared by the buttons, the callback and onPostExecute and says which request is in
 * flight, while a non-null mAuthTask keeps a second request from starting.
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
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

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
import java.util.Random;

public class EditMemFragment extends Fragment {
    View view;
    private Context context;
    /**
     * Non-null while a WebUrlTask runs; the send-code and save buttons return early while it is
     * set, and onPostExecute or onCancelled clears it.
     */
    private WebUrlTask mAuthTask = null;
    private ListView listview = null;
    private int ListCurPos = -1;
    private EditText edtIDEdt;
    private EditText edtPwdEdt;
    private EditText edtChkPwdEdt;
    private EditText edtNameEdt;
    private EditText edtHPEdt;
    private EditText edtConfirmEdt;
    private EditText edtChuIDEdt;
    private EditText edtHuwonIDEdt;
    private EditText edtCenterEdt;
    private EditText edtCodaqIDEdt;
    private EditText edtEmailEdt;
    private EditText edtEtherIDEdt;
    private EditText edtFilIDEdt;
    private Button btnSendHPBtn;
    private Button btnChkHPBtn;
    private Button btnEditMemBtn;
    private final int GET_ITEM_DATA = 1;
    private final int SET_EDIT_MEM = 2;
    private WebView mWebView;
    private final int SEND_HP_CODE = 4;
    /**
     * Says which request is in flight: GET_ITEM_DATA, SET_EDIT_MEM or SEND_HP_CODE. The WebUrlTask
     * constructor, its web callback and onPostExecute all branch on it, so it must be set before a
     * task is built.
     */
    private int ProcChkNum = 0;
    private WebProc webProc;
    /**
     * The code most recently generated for the phone check; the check button compares the typed
     * code against it, and every edit of the phone field replaces it.
     */
    private String GetRandomCode = "";
    /**
     * False from a send until the next load in the WebView finishes, so the sent alert shows once
     * per send.
     */
    private boolean ViewHPFlag = false;
    /**
     * Whether the phone number counts as verified. It starts true because the loaded number is the
     * registered one. Editing the phone field clears it, a matching code sets it again, and save
     * refuses while it is false.
     */
    private boolean ChkHPFlag = true;
    ArrayList<clsItem> clsItmList = new ArrayList<>();
    public String smMemID = "";
    public String smCenID = "";
    public String smMemName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_editmem, container,
                false);
        // The container's context is kept for building dialogs and the WebProc inside WebUrlTask.
        this.context = container.getContext();
        GetRandomCode = "";
        ViewHPFlag = false;
        ChkHPFlag = true;

        // Member ID, center ID and name come from application-wide state held by HomeApp; smMemID
        // keys the profile fetch at the end of this method.
        HomeApp globalVariable = (HomeApp) getActivity().getApplicationContext();
        smMemID = globalVariable.getUserID();
        smCenID = globalVariable.getCenID();
        smMemName = globalVariable.getUserName();

        edtIDEdt = view.findViewById(R.id.edtID);
        edtPwdEdt = view.findViewById(R.id.edtPwd);
        edtChkPwdEdt = view.findViewById(R.id.edtChkPwd);
        edtNameEdt = view.findViewById(R.id.edtName);
        edtHPEdt = view.findViewById(R.id.edtHP);
        edtConfirmEdt = view.findViewById(R.id.edtConfirm);
        edtChuIDEdt = view.findViewById(R.id.edtChuID);
        edtHuwonIDEdt = view.findViewById(R.id.edtHuwonID);
        edtCenterEdt = view.findViewById(R.id.edtCenter);
        edtCodaqIDEdt = view.findViewById(R.id.edtCodaqID);
        edtEmailEdt = view.findViewById(R.id.edtEmail);
        edtEtherIDEdt = view.findViewById(R.id.edtEtherID);
        edtFilIDEdt = view.findViewById(R.id.edtFilID);

        btnSendHPBtn = view.findViewById(R.id.btnSendHP);
        btnSendHPBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String chkPhone = edtHPEdt.getText().toString();
                if (chkPhone.length() == 0){
                    AlarmMsg("입력한 핸드폰번호가 없습니다.");
                    return;
                }
                // Only 10 or 11 characters pass, so a 9- or 12-character entry is rejected; only
                // the length is checked, not which characters were typed.
                if (chkPhone.length() < 10 || chkPhone.length() > 11){
                    AlarmMsg("핸드폰번호가 너무 길거나 짧습니다.");
                    return;
                }

                // A running WebUrlTask still reads ProcChkNum, so changing it now would send that
                // task's reply down the wrong branch.
                if (mAuthTask != null) {
                    return;
                }
                ProcChkNum = SEND_HP_CODE;

                // Cleared so onPageFinished shows the sent alert for this send; the confirm field
                // is reopened in case an earlier match locked it.
                ViewHPFlag = false;
                edtConfirmEdt.setEnabled(true);

                GetRandomCode = GetRandomCodeStr();

                String reqStr = "http://sms.example/phone/sendphone.asp?hpnum=" + chkPhone + "&sendcode="
                        + GetRandomCode + "&chk=y";

                // The code goes out by loading the SMS page in the WebView; no WebUrlTask is
                // created for this step.
                mWebView.loadUrl(reqStr);
            }
        });
        btnChkHPBtn = view.findViewById(R.id.btnChkHP);
        btnChkHPBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String SendCodeStr = edtConfirmEdt.getText().toString();
                // A match sets ChkHPFlag and locks the confirm field; a mismatch clears the flag,
                // so save stays blocked until a matching code is entered.
                if (SendCodeStr.equals(GetRandomCode)){
                    AlarmMsg("인증코드 확인완료.");
                    ChkHPFlag = true;
                    edtConfirmEdt.setEnabled(false);
                }
                else {
                    AlarmMsg("인증코드가 다릅니다.");
                    ChkHPFlag = false;
                }
            }
        });
        btnEditMemBtn = view.findViewById(R.id.btnRegMem);
        btnEditMemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String MemID = edtIDEdt.getText().toString();
                String MemPwd = edtPwdEdt.getText().toString();
                String ChkPwd = edtChkPwdEdt.getText().toString();
                String MemName = edtNameEdt.getText().toString();
                String MemHP = edtHPEdt.getText().toString();
                String Confirm = edtConfirmEdt.getText().toString();
                String TrChuID = edtChuIDEdt.getText().toString();
                String TrHuwonID = edtHuwonIDEdt.getText().toString();
                String TrCenter = edtCenterEdt.getText().toString();
                String TrCodaqID = edtCodaqIDEdt.getText().toString();
                String MemEmail = edtEmailEdt.getText().toString();
                String EtherID = edtEtherIDEdt.getText().toString();
                String FilID = edtFilIDEdt.getText().toString();

                MemPwd.trim();
                ChkPwd.trim();
                MemName.trim();
                MemHP.trim();
                TrCodaqID.trim();
                MemEmail.trim();
                EtherID.trim();
                FilID.trim();

                // Checks run in a fixed order and the first failure shows its alert and stops. The
                // order is: password present and at least 4 characters, confirmation present and
                // equal, name, phone of 10 or 11 characters, phone verified, then email. A
                // password mismatch also empties both password fields.
                if (MemPwd.length() == 0){
                    AlarmMsg("입력한 비밀번호가 없습니다.");
                    return;
                }
                if (MemPwd.length() < 4){
                    AlarmMsg("비밀번호는 최소 4자리 이상이어야 합니다.");
                    return;
                }
                if (ChkPwd.length() == 0){
                    AlarmMsg("입력한 비밀번호확인이 없습니다.");
                    return;
                }
                if (!MemPwd.equals(ChkPwd)){
                    edtPwdEdt.setText("");
                    edtChkPwdEdt.setText("");
                    AlarmMsg("입력한 패스워드가 일치하지 않습니다.");
                    return;
                }
                if (MemName.length() == 0){
                    AlarmMsg("입력한 이름이 없습니다.");
                    return;
                }
                // The name is trimmed and URL-encoded here, so it is appended at MemName= without
                // a second encodeParam; the other values are encoded as they are appended.
                MemName = encodeParam(MemName.trim());
                if (MemHP.length() == 0){
                    AlarmMsg("입력한 휴대폰번호가 없습니다.");
                    return;
                }
                if (MemHP.length() < 10 || MemHP.length() > 11){
                    AlarmMsg("핸드폰번호가 너무 길거나 짧습니다.");
                    return;
                }
                if (!ChkHPFlag){
                    AlarmMsg("핸드폰 인증확인이 필요합니다.");
                    return;
                }
                if (MemEmail.length() == 0){
                    AlarmMsg("입력한 이메일이 없습니다.");
                    return;
                }

                if (mAuthTask != null) {
                    return;
                }
                // Set before the task is built because the constructor sends the update request at
                // once and picks the URL by this value.
                ProcChkNum = SET_EDIT_MEM;
                // The query carries the ID shown in the form, not smMemID; the ChuID, HuwonID and
                // center fields are read above but are not part of it.
                String UrlParam1 = "MemID=" + encodeParam(MemID);
                UrlParam1 = UrlParam1 + "&MemPwd=" + encodeParam(MemPwd);
                UrlParam1 = UrlParam1 + "&MemName=" + MemName;
                UrlParam1 = UrlParam1 + "&MemEmail=" + encodeParam(MemEmail);
                UrlParam1 = UrlParam1 + "&MemHP=" + encodeParam(MemHP);
                UrlParam1 = UrlParam1 + "&TrCodaqID=" + encodeParam(TrCodaqID);
                UrlParam1 = UrlParam1 + "&EtherCode=" + encodeParam(EtherID);
                UrlParam1 = UrlParam1 + "&FilCode=" + encodeParam(FilID);

                mAuthTask = new WebUrlTask(UrlParam1, "");
                mAuthTask.execute((Void) null);
            }
        });
        // The watcher also fires on setText from code, which is why onPostExecute sets ChkHPFlag
        // back to true after filling the phone field.
        edtHPEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A changed number needs a code of its own: the earlier check and the code sent before no longer count.
                ChkHPFlag = false;
                GetRandomCode = GetRandomCodeStr();
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // JavaScript is enabled for the SMS page loaded by the send button; WebViewClientClass
        // keeps followed links in this view and raises the sent alert when a load finishes.
        mWebView = view.findViewById(R.id.wvView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClientClass());

        // The profile fetch starts as soon as the view is built. ProcChkNum is set first because
        // the WebUrlTask constructor issues the request. The member ID is appended without
        // encoding.
        ProcChkNum = GET_ITEM_DATA;
        String UrlParam1 = "MemID=" + smMemID;
        mAuthTask = new WebUrlTask(UrlParam1, "");
        mAuthTask.execute((Void) null);

        return view;
    }

    /**
     * One-button alert under the member-edit title; its OK button only dismisses it.
     */
    private void AlarmMsg(String msg) {
        AlertDialog.Builder tDialog = new AlertDialog.Builder(this.context);
        tDialog.setTitle("회원정보수정").setMessage(msg);
        tDialog.setPositiveButton("확인",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
        tDialog.create().show();
    }

    /**
     * Same alert, but OK calls HomeActivity.MyHomePage, so it must only be shown while the
     * fragment sits in a HomeActivity.
     */
    private void AlarmEndMsg(String msg) {
        AlertDialog.Builder tDialog = new AlertDialog.Builder(this.context);
        tDialog.setTitle("회원정보수정").setMessage(msg);
        tDialog.setPositiveButton("확인",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((HomeActivity) getActivity()).MyHomePage();
                        return;
                    }
                });
        tDialog.create().show();
    }

    /**
     * One web round trip. The constructor shows a spinner, registers a WebProc callback and sends
     * the request at once; doInBackground only waits for that callback, and onPostExecute acts on
     * the flags it left. Build and execute it on the main thread, since the constructor shows a
     * dialog.
     */
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {

        private final String mUrlParam1;
        private final String mUrlParam2;
        private ProgressDialog pgDlg = new ProgressDialog(context);
        /**
         * Set by the callback when any reply arrives; it ends the wait in doInBackground.
         */
        private boolean mReturnFlag = false;
        /**
         * True only when the reply carried the success marker for the current request;
         * onPostExecute decides by this flag.
         */
        private boolean mExistFlag = false;
        /**
         * Raw reply kept for parsing in onPostExecute; emptied when the reply reports no data.
         */
        private String mWebResStr = "";

        WebUrlTask(String UrlParam1, String UrlParam2) {
            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pgDlg.setMessage("웹서버연동중입니다...");
            pgDlg.show();

            mUrlParam1 = UrlParam1;
            mWebResStr = "";
            mUrlParam2 = UrlParam2;
            mReturnFlag = false;
            mExistFlag = false;

            webProc = new WebProc(context, new WebProc.OnResultListener() {
                @Override
                public void OnWebReturn(String tag, String webStr, boolean ok, String msg) {
                    // A fetch succeeds on RES_DATA_OK and a save on RES_RUN_OK; RES_DATA_NONE
                    // marks no data for either. The success marker is tested first, so a reply
                    // containing both markers counts as success.
                    if (ProcChkNum == GET_ITEM_DATA) {
                        if (webStr.indexOf(WEBDefine.RES_DATA_OK) > -1) {
                            mWebResStr = webStr;
                            mReturnFlag = true;
                            mExistFlag = true;
                        } else {
                            if (webStr.indexOf(WEBDefine.RES_DATA_NONE) > -1) {
                                mWebResStr = "";
                                mReturnFlag = true;
                                mExistFlag = false;
                            }
                        }
                    } else {
                        if (ProcChkNum == SET_EDIT_MEM) {
                            if (webStr.indexOf(WEBDefine.RES_RUN_OK) > -1) {
                                mWebResStr = webStr;
                                mReturnFlag = true;
                                mExistFlag = true;
                            } else {
                                if (webStr.indexOf(WEBDefine.RES_DATA_NONE) > -1) {
                                    mWebResStr = "";
                                    mReturnFlag = true;
                                    mExistFlag = false;
                                }
                            }
                        }
                    }
                    // Set for every reply, so the background wait ends even when neither marker is
                    // found; mExistFlag then stays false and onPostExecute treats it as no data or
                    // a failed save.
                    mReturnFlag = true;
                }

                @Override
                public void OnWebReturnInBackground(String tag, String webStr) {
                }
            }, false);
            // Only GET_ITEM_DATA and SET_EDIT_MEM send a request here; each puts mUrlParam1 after
            // '?' on its WEBDefine URL and sends it through WebProc.
            if (ProcChkNum == GET_ITEM_DATA) {
                String webUrlStr = WEBDefine.GETMYMEMINFO_URL + "?"
                        + mUrlParam1;
                webProc.setURL(webUrlStr);
                webProc.SendWeb("", "");
            }
            if (ProcChkNum == SET_EDIT_MEM) {
                String webUrlStr = WEBDefine.UPDATE_MEMINFO_URL + "?"
                        + mUrlParam1;
                webProc.setURL(webUrlStr);
                webProc.SendWeb("", "");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Wait until the web callback has delivered a result.
            try {
                while (mReturnFlag == false) {
                    // Polls every 300 ms; an interrupt during the wait ends the task with false.
                    Thread.sleep(300);
                }
            } catch (InterruptedException e) {
                return false;
            }

            // Compares mUrlParam1 with the part of each entry before ':' and, on a match, returns
            // whether mUrlParam2 equals the part after it. mUrlParam1 always begins with "MemID=",
            // so no entry matches and the result is true.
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
            // Cleared first so either button can start a new request; the branches below go by
            // mExistFlag, not by success.
            mAuthTask = null;
            webProc = null;
            clsItmList.clear();
            pgDlg.dismiss();
            // A fragment left before the reply came has no activity to show it in.
            if (!isAdded()) return;
            // The reply is split on "<res>", and every piece containing DATA_DIV_STR is one
            // record. Each record clears all fields before filling them, so with several records
            // the last one is what shows.
            if (ProcChkNum == GET_ITEM_DATA) {
                if (mExistFlag == true) {
                    String[] webStr = mWebResStr.split("<res>");
                    if (webStr.length > 0) {
                        for (int idx = 0; idx < webStr.length; idx++) {
                            if (webStr[idx] != null && webStr[idx].indexOf(WEBDefine.DATA_DIV_STR) > -1) {
                                String[] webStrField = webStr[idx].split(WEBDefine.DATA_DIV_STR);
                                edtIDEdt.setText("");
                                edtPwdEdt.setText("");
                                edtChkPwdEdt.setText("");
                                edtNameEdt.setText("");
                                edtHPEdt.setText("");
                                edtConfirmEdt.setText("");
                                edtChuIDEdt.setText("");
                                edtHuwonIDEdt.setText("");
                                edtCenterEdt.setText("");
                                edtCodaqIDEdt.setText("");
                                edtEmailEdt.setText("");
                                edtEtherIDEdt.setText("");
                                edtFilIDEdt.setText("");
                                // Record layout: 0 ID, 1 password (put in both password fields), 2
                                // name, 3 email, 4 phone, 5 ChuID, 6 CodaqID, 7 center, 9 HuwonID,
                                // 10 EtherID, 11 FilID; index 8 is not read. Indexes 0 to 7 have
                                // no length check, so a record needs at least eight fields.
                                if (webStrField[0] != null) {
                                    edtIDEdt.setText(webStrField[0]);
                                }
                                if (webStrField[1] != null) {
                                    edtPwdEdt.setText(webStrField[1]);
                                }
                                if (webStrField[1] != null) {
                                    edtChkPwdEdt.setText(webStrField[1]);
                                }
                                if (webStrField[2] != null) {
                                    edtNameEdt.setText(webStrField[2]);
                                }
                                if (webStrField[4] != null) {
                                    edtHPEdt.setText(webStrField[4]);
                                }
                                edtConfirmEdt.setText("");
                                // The registered number needs no new check until it is changed.
                                ChkHPFlag = true;
                                if (webStrField[5] != null) {
                                    edtChuIDEdt.setText(webStrField[5]);
                                }
                                if (webStrField[7] != null) {
                                    edtCenterEdt.setText(webStrField[7]);
                                }
                                if (webStrField[6] != null) {
                                    edtCodaqIDEdt.setText(webStrField[6]);
                                }
                                if (webStrField[3] != null) {
                                    edtEmailEdt.setText(webStrField[3]);
                                }
                                // String.split drops trailing empty fields, so a record whose last
                                // values are empty yields a shorter array. For example, a record
                                // ending in an empty FilID splits into 11 fields, index 11 is
                                // skipped and that field stays blank.
                                if (webStrField.length > 9 && webStrField[9] != null) {
                                    edtHuwonIDEdt.setText(webStrField[9]);
                                }
                                if (webStrField.length > 10 && webStrField[10] != null) {
                                    edtEtherIDEdt.setText(webStrField[10]);
                                }
                                if (webStrField.length > 11 && webStrField[11] != null) {
                                    edtFilIDEdt.setText(webStrField[11]);
                                }
                            }
                        }
                    }
                }
            } else {
                if (ProcChkNum == SET_EDIT_MEM) {
                    if (mExistFlag == true) {
                        // On a successful save, the EtherID and FilID now shown are copied to
                        // HomeApp so the rest of the app sees the new values; the end alert then
                        // leads back to the home page.
                        String EtherID = edtEtherIDEdt.getText().toString();
                        String FilID = edtFilIDEdt.getText().toString();
                        HomeApp globalVariable = (HomeApp) getActivity().getApplicationContext();
                        globalVariable.setEtherID(EtherID);
                        globalVariable.setFilID(FilID);

                        AlarmEndMsg("회원정보 수정완료!");
                    } else {
                        AlarmMsg("회원정보수정을 실패하였습니다.");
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
            // Clears the same shared fields as onPostExecute so a later request is not blocked.
            mAuthTask = null;
            webProc = null;
        }
    }

    /** Encodes one query value as UTF-8, so '&', '+', '=' or spaces in it stay part of that value. */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Returning an empty string keeps the query well-formed. Every Java platform supports
            // UTF-8, so this branch is not reached in practice.
            return "";
        }
    }

    private String GetRandomCodeStr() {
        Random rand = new SecureRandom();
        // nextInt(900000) gives 0 to 899999, and adding 100000 shifts this to 100000 to 999999, so
        // the code always has six digits. For example, 0 becomes "100000" and 899999 becomes
        // "999999".
        int randCode = rand.nextInt(900000)+100000;
        return randCode + "";
    }

    private class WebViewClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads each followed URL in this same WebView; returning false lets the WebView carry
            // on with the load itself.
            view.loadUrl(url);
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // onPageFinished runs for every finished load, including redirects; the flag limits
            // the sent alert to the first one after each send.
            if (ViewHPFlag == false) {
                ViewHPFlag = true;
                AlarmMsg("인증코드를 전송하였습니다.");
            }
        }
    }

    private static final int REQUEST_READ_CONTACTS = 0;

    /**
     * Entries are "user:password" pairs, split on ':' by doInBackground.
     */
    private static final String[] DUMMY_CREDENTIALS = new String[] {
            "foo@example.com:hello", "bar@example.com:world"
    };

}
