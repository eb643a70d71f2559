/*
 * Runs a miner sign-up screen: the user fills in ID, password, name, phone, referrer, sponsor,
 * center and wallet fields, checks several of them against a web server, and then submits the
 * whole form as one query string. Each server request is a WebUrlTask: its constructor fires the
 * request through WebProc, its background step polls until the WebProc callback sets a flag, and
 * its onPostExecute branches on ProcChkNum to show an alert or a pick list. ProcChkNum, the
 * Chk*Flag booleans, FindDataList and the generated phone code are shared by the click handlers,
 * the task and the dialogs. The phone code itself goes out through the embedded WebView, not
 * through a task.
 */
package com.elmemex.starfil;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class RegMinerMemberActivity extends AppCompatActivity {
    /**
     * Header caption, copied into txtTitleCaption in onCreate.
     */
    private String loActName = "채굴자회원가입";

    private TextView txtTitleCaption;
    ImageView img_back;

    /**
     * Set to the application context in onCreate and handed to each new WebProc.
     */
    private static Context context;

    private static final int REQUEST_READ_CONTACTS = 0;
    /**
     * Non-null while a WebUrlTask is in flight; each handler that starts a task returns early
     * while it is set, so one lookup runs at a time. onPostExecute and onCancelled set it back to
     * null.
     */
    private WebUrlTask mAuthTask = null;

    /**
     * Read only in doInBackground; the Boolean that loop yields isn't read by onPostExecute, which
     * works from the task's flags instead.
     */
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };

    // UI references.
    private EditText edtIDEdt, edtPwdEdt, edtChkPwdEdt, edtNameEdt, edtHPEdt, edtConfirmEdt, edtChuIDEdt, edtHuwonIDEdt, edtCenterEdt,
            edtCodaqIDEdt, edtEmailEdt, edtEtherIDEdt, edtFilIDEdt;
    private Button btnChkIDBtn, btnSendHPBtn, btnChkHPBtn, btnChuIDBtn, btnHuwonIDBtn, btnCenIDBtn;
    private Button btnRegMemBtn;
    private WebView mWebView;

    /**
     * Operation codes stored in ProcChkNum; the task's constructor, its WebProc callback and
     * onPostExecute all branch on the same code.
     */
    private final int CHK_ID = 1;
    private final int CHK_CHUID = 2;
    private final int CHK_HUWONID = 3;
    private final int CHK_CENTERID = 4;
    private final int SEND_HP_CODE = 5;
    private final int REG_MEM = 9;

    /**
     * Last operation started. It has to stay the same from task creation until onPostExecute, and
     * the mAuthTask guard keeps every task-starting handler from changing it midway. AlarmListMsg
     * also reads it to decide which field receives the pick.
     */
    private int ProcChkNum = 0;
    /**
     * Only ChkIDFlag, ChkHPFlag and ChkCenFlag are tested before submit; the referrer and sponsor
     * flags are set by AlarmListMsg.
     */
    private boolean ChkIDFlag = false;
    private boolean ChkHPFlag = false;
    private boolean ChkChuIDFlag = false;
    private boolean ChkHuwonIDFlag = false;
    private boolean ChkCenFlag = false;

    private String CmpChuID = "";
    private String CmpHuwonID = "";
    /**
     * Current six-digit phone code, compared as text with what the user types into edtConfirmEdt.
     */
    private String GetRandomCode = "";
    /**
     * Cleared on each send so the next finished page load in the WebView raises one "code sent"
     * alert.
     */
    private boolean ViewHPFlag = false;

    private WebProc webProc;

    /**
     * Holds "id:rest" entries from the last list lookup, rebuilt before each pick dialog;
     * FndSelIndex is the row chosen in that dialog.
     */
    private ArrayList<String> FindDataList = new ArrayList<>();
    private int FndSelIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regminermember);

        img_back=findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        txtTitleCaption = findViewById(R.id.txt_title);
        txtTitleCaption.setText(loActName);

        context=getApplicationContext();

        // Fresh activity, so no check from an earlier screen carries over.
        ChkIDFlag = false;
        ChkHPFlag = false;
        ChkChuIDFlag = false;
        ChkHuwonIDFlag = false;
        ChkCenFlag = false;
        ViewHPFlag = false;

        edtIDEdt = findViewById(R.id.edtID);
        edtPwdEdt = findViewById(R.id.edtPwd);
        edtChkPwdEdt = findViewById(R.id.edtChkPwd);
        edtNameEdt = findViewById(R.id.edtName);
        edtHPEdt = findViewById(R.id.edtHP);
        edtConfirmEdt = findViewById(R.id.edtConfirm);
        edtChuIDEdt = findViewById(R.id.edtChuID);
        edtHuwonIDEdt = findViewById(R.id.edtHuwonID);
        edtCenterEdt = findViewById(R.id.edtCenter);
        edtCodaqIDEdt = findViewById(R.id.edtCodaqID);
        edtEmailEdt = findViewById(R.id.edtEmail);
        edtEtherIDEdt = findViewById(R.id.edtEtherID);
        edtFilIDEdt = findViewById(R.id.edtFilID);

        btnChkIDBtn = findViewById(R.id.btnChkID);
        btnChkIDBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String chkID = edtIDEdt.getText().toString();
                // An empty ID drops any earlier check; an ID of 1 to 5 characters is refused
                // without sending anything.
                if( chkID.length() == 0) {
                    AlarmMsg("입력한 아이디가 없습니다."); ChkIDFlag = false; return;
                }
                if( chkID.length() < 6 ) {
                    AlarmMsg("아이디는 최소 6자리 이상이어야 합니다."); return;
                }

                if (mAuthTask != null) return;
                ProcChkNum = CHK_ID;
                // Only the first argument matters here; the constructor puts it into the ID-check
                // URL.
                mAuthTask = new WebUrlTask(chkID, "");
                mAuthTask.execute((Void) null);
            }
        });

        edtIDEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit after a successful check makes the ID unchecked again, so submit
                // demands a new check.
                ChkIDFlag = false;
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        btnSendHPBtn = findViewById(R.id.btnSendHP);
        btnSendHPBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String chkHP = edtHPEdt.getText().toString();
                if (chkHP.length() == 0) {
                    AlarmMsg("입력한 핸드폰번호가 없습니다.");
                    return;
                }
                // Length counts characters as typed, so 01012345678 (11) passes, while
                // 010-1234-5678 (13) is refused.
                if (chkHP.length() < 10 || chkHP.length() > 11) {
                    AlarmMsg("핸드폰번호가 너무 길거나 짧습니다."); return;
                }

                // Sets ProcChkNum but starts no task: the WebView page load sends the code, so
                // onPostExecute never runs for this code and mAuthTask stays null.
                if (mAuthTask != null) return;
                ProcChkNum = SEND_HP_CODE;

                // Re-arms the one-time alert in WebViewClientClass.onPageFinished.
                ViewHPFlag = false;
                // Confirmation may be locked from an earlier success; each send unlocks it for the
                // new code.
                edtConfirmEdt.setEnabled(true);
                // A new code per send, so a code from an earlier message no longer matches.
                GetRandomCode = GetRandomCodeStr();
                mWebView.loadUrl("http://sms-gateway.example/phone/sendphone.asp?hpnum="+chkHP+"&sendcode="+GetRandomCode+"&chk=y");
            }
        });

        btnChkHPBtn = findViewById(R.id.btnChkHP);
        btnChkHPBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String chkConfirm = edtConfirmEdt.getText().toString();
                if (chkConfirm.length() == 0) {
                    AlarmMsg("인증코드가 없습니다.");
                    ChkHPFlag = false;
                } else if( chkConfirm.equals(GetRandomCode)) {
                    AlarmMsg("인증코드 확인완료.");
                    ChkHPFlag = true;
                    edtConfirmEdt.setEnabled(false);
                } else {
                    AlarmMsg("인증코드가 다릅니다.");
                    ChkHPFlag = false;
                }
            }
        });

        btnChuIDBtn = findViewById(R.id.btnChuID);
        btnChuIDBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Free text used as a search key; the server's matches come back as a pick list,
                // and the ID actually stored is the one picked.
                String chkID = edtChuIDEdt.getText().toString();
                if( chkID.length() == 0) {
                    AlarmMsg("입력한 추천인아이디나 정보가 없습니다.");
                    ChkChuIDFlag = false; return;
                }

                if (mAuthTask != null) return;
                ProcChkNum = CHK_CHUID;
                mAuthTask = new WebUrlTask(chkID, "");
                mAuthTask.execute((Void) null);
            }
        });

        btnHuwonIDBtn = findViewById(R.id.btnHuwonID);
        btnHuwonIDBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String chkID = edtHuwonIDEdt.getText().toString();
                if( chkID.length() == 0) {
                    AlarmMsg("입력한 후원인아이디나 정보가 없습니다.");
                    ChkHuwonIDFlag = false; return;
                }

                if (mAuthTask != null) return;
                ProcChkNum = CHK_HUWONID;
                mAuthTask = new WebUrlTask(chkID, "");
                mAuthTask.execute((Void) null);
            }
        });

        btnCenIDBtn = findViewById(R.id.btnCenterID);
        btnCenIDBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The center lookup takes no input and fetches the full list; a center can only be
                // set by picking from it.
                if (mAuthTask != null) return;
                ProcChkNum = CHK_CENTERID;
                mAuthTask = new WebUrlTask("", "");
                mAuthTask.execute((Void) null);
            }
        });

        // A changed number needs a code of its own: the earlier check and the code sent before no longer count.
        edtHPEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ChkHPFlag = false;
                GetRandomCode = GetRandomCodeStr();
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        // Clicking the center field only shows a notice; its text is filled by
        // AlarmList_Center_Msg.
        edtCenterEdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmMsg("센터인증.");
            }
        });

        btnRegMemBtn = findViewById(R.id.btnRegMem);
        btnRegMemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String chkID = edtIDEdt.getText().toString();
                String chkPwd = edtPwdEdt.getText().toString();
                String chkPwd2 = edtChkPwdEdt.getText().toString();
                String chkName = edtNameEdt.getText().toString();
                String chkHP = edtHPEdt.getText().toString();
                String chkConfirm = edtConfirmEdt.getText().toString();
                String chkChuID = edtChuIDEdt.getText().toString();
                String chkHuwonID = edtHuwonIDEdt.getText().toString();
                String chkCenter = edtCenterEdt.getText().toString();
                String chkCodaqID = edtCodaqIDEdt.getText().toString();
                String chkEmail = edtEmailEdt.getText().toString();
                String chkEtherID = edtEtherIDEdt.getText().toString();
                String chkFilID = edtFilIDEdt.getText().toString();

                String SendStr = "";
                // Name, email and wallet code are encoded here and appended unencoded below, since
                // encoding twice would turn each % into %25. URLEncoder turns "" into "", so the
                // empty checks below still hold.
                chkName = encodeParam(chkName.trim());
                chkEmail = encodeParam(chkEmail.trim());
                chkFilID = encodeParam(chkFilID.trim());
                // Trimmed before the length rule, so " abcd " becomes "abcd" and passes the
                // four-character minimum.
                chkPwd = chkPwd.trim();
                chkPwd2 = chkPwd2.trim();

                if (chkID.length() == 0) {
                    AlarmMsg("입력한 아이디가 없습니다."); return;
                }
                if( chkID.length() < 6 ) {
                    AlarmMsg("아이디는 최소 6자리 이상이어야 합니다."); return;
                }
                // Reached only after the format checks; the server check result still has to be
                // fresh.
                if( ChkIDFlag == false) {
                    AlarmMsg("아이디확인이 필요합니다."); return;
                }
                if (chkPwd.length() == 0) {
                    AlarmMsg("입력한 비밀번호가 없습니다."); return;
                }
                if( chkPwd.length() < 4 ) {
                    AlarmMsg("비밀번호는 최소 4자리 이상이어야 합니다."); return;
                }
                if (chkPwd2.length() == 0) {
                    AlarmMsg("입력한 비밀번호확인이 없습니다."); return;
                }
                if( chkPwd.equals(chkPwd2)  == false ) {
                    // A mismatch clears both password fields so they must be typed again together.
                    edtPwdEdt.setText("");
                    edtChkPwdEdt.setText("");
                    AlarmMsg("입력한 패스워드가 일치하지 않습니다."); return; }

                if (chkName.length() == 0) { AlarmMsg("입력한 이름이 없습니다."); return; }
                if (chkHP.length() == 0) { AlarmMsg("입력한 휴대폰번호가 없습니다."); return; }
                // Same 10 to 11 character rule as the send button, re-checked in case the number
                // changed after sending.
                if( chkHP.length() < 10 || chkHP.length() > 11) { AlarmMsg("핸드폰번호가 너무 길거나 짧습니다."); return; }

                // Phone verification and a picked center are required; the referrer and sponsor
                // fields are sent whether or not they were picked from a list.
                if( ChkHPFlag == false) { AlarmMsg("핸드폰 인증확인이 필요합니다."); return; }
                if( ChkCenFlag == false) { AlarmMsg("선택한 센터계정이 없습니다."); return; }

                if (chkEmail.length() == 0) { AlarmMsg("입력한 이메일이 없습니다.");return; }
                // Validation ran first, so a click while a lookup is running does nothing after
                // the checks.
                if (mAuthTask != null) return;
                ProcChkNum = REG_MEM;

                String encodedPwd = encodeParam(chkPwd);

                // Starts with "?" because the task appends SendStr directly to MEM_REG_MINER_URL.
                SendStr = "?MemID="+encodeParam(chkID);
                SendStr += "&MemPwd="+encodedPwd;
                SendStr += "&MemName="+chkName;
                SendStr += "&MemEmail="+chkEmail;
                SendStr += "&MemHP="+encodeParam(chkHP);
                SendStr += "&ChnID="+encodeParam(chkChuID);
                SendStr += "&HuwonID="+encodeParam(chkHuwonID);
                SendStr += "&CenID="+encodeParam(chkCenter);
                SendStr += "&EtherCode="+encodeParam(chkEtherID);
                SendStr += "&FilCode="+chkFilID;

                mAuthTask = new WebUrlTask(SendStr, "");
                mAuthTask.execute((Void) null);
            }
        });

        mWebView = findViewById(R.id.wvView);
        WebSettings webSet = mWebView.getSettings();
        webSet.setLoadWithOverviewMode(true);

        // Scripts are allowed for the page that sends the phone code.
        webSet.setJavaScriptEnabled(true);
        webSet.setLoadsImagesAutomatically(true);

        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebChromeClient(new WebChromeClient());
        // The custom client is what raises the "code sent" alert after the page load.
        mWebView.setWebViewClient(new WebViewClientClass());
    }

    /**
     * Informational alert whose button only closes it; the screen stays open.
     */
    private void AlarmMsg(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("회원가입")
                .setMessage(msg);
        builder.setPositiveButton("확인",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Used after successful registration: pressing the button closes the activity.
     */
    private void AlarmProcMsg(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("회원가입")
                .setMessage(msg);
        builder.setPositiveButton("확인",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows FindDataList as single-choice rows and writes the picked ID into the referrer or
     * sponsor field, depending on ProcChkNum.
     */
    private void AlarmListMsg(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String[] items = FindDataList.toArray(new String[] {});

        // Matches the preselected row 0, so OK without touching the list picks the first entry.
        FndSelIndex = 0;

        builder.setTitle(msg);
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                FndSelIndex = whichButton;
            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (FndSelIndex > -1) {
                    String orgStr = FindDataList.get(FndSelIndex);
                    // Only the part before the first ':' is kept; for "abc123:Kim" the field gets
                    // "abc123".
                    String[] strValues = orgStr.split(":");
                    // CHK_CHUID fills the referrer field; CHK_HUWONID fills the sponsor field.
                    if(ProcChkNum == CHK_CHUID) {
                        edtChuIDEdt.setText(strValues[0]);
                        CmpChuID = strValues[0];
                        ChkChuIDFlag = true;
                    }
                    else if(ProcChkNum == CHK_HUWONID) {
                        edtHuwonIDEdt.setText(strValues[0]);
                        CmpHuwonID = strValues[0];
                        ChkHuwonIDFlag = true;
                    }
                } else AlarmMsg("선택한 항목이 없습니다.");
            }
        });
        builder.setNegativeButton("Cancel", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same pick flow as AlarmListMsg, but the result always goes to the center field and sets
     * ChkCenFlag, which is the only place that flag turns true.
     */
    private void AlarmList_Center_Msg(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String[] items = FindDataList.toArray(new String[] {});

        FndSelIndex = 0;

        builder.setTitle(msg);
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                FndSelIndex = whichButton;
            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (FndSelIndex > -1) {
                    String orgStr = FindDataList.get(FndSelIndex);
                    String[] strValues = orgStr.split(":");
                    edtCenterEdt.setText(strValues[0]);
                    ChkCenFlag = true;
                } else AlarmMsg("선택한 항목이 없습니다.");
            }
        });
        builder.setNegativeButton("Cancel", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /*   필터 함수들 start   */

    // 영문,숫자만 입력가능
    protected InputFilter filterAlphaNum = new InputFilter() {

        // Returning "" drops the inserted text, while null keeps it unchanged.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // The whole source must match, and '+' needs at least one character, so a paste such
            // as "ab-1" is dropped entirely.
            Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");

            if (!ps.matcher(source).matches()) {

                return "";

            }

            return null;

        }

    };

// 영문,숫자,한글만 입력가능

    protected InputFilter filterKoEnNum = new InputFilter() {

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            Pattern ps = Pattern.compile("^[a-zA-Z0-9ㄱ-ㅎ가-힣]+$");

            if (!ps.matcher(source).matches()) {

                return "";

            }

            return null;

        }

    };

// 입력할수 없는 문자를 걸러낸다. (영문,숫자,한글,공백만 입력가능)
    protected InputFilter filterKoEnSpaceNum = new InputFilter() {
        public CharSequence filter(CharSequence source, int start,
                                   int end, Spanned dest, int dstart, int dend) {
            // Empty source, as on deletion, passes through so erasing still works.
            if( source.equals("")){ // for backspace
                return source;
            }

            // Letters, digits, Hangul jamo and syllables, and the space are allowed; "홍 길동1"
            // passes, "a_b" is dropped.
            if((source.toString()).matches("[a-zA-Z0-9ㄱ-ㅎ가-힣 ]+")){
                return source;
            }

            Log.e("TAG","특수문자 및 영문대문자는 입력하실 수 없습니다.");
            return "";
        }
    };

    //  입력할수 없는 문자를 걸러낸다. (영문소문자,숫자,한글,공백만 입력가능)
    protected InputFilter filterKoEnSpaceNum2 = new InputFilter() {
        public CharSequence filter(CharSequence source, int start,
                                   int end, Spanned dest, int dstart, int dend) {
            if( source.equals("")){ // for backspace
                return source;
            }

            // Differs from the filter above only by refusing uppercase letters.
            if((source.toString()).matches("[a-z0-9ㄱ-ㅎ가-힣 ]+")){
                return source;
            }

            Log.e("TAG","특수문자 및 영문대문자는 입력하실 수 없습니다.");
            return "";
        }
    };
    /*   필터 함수들 end   */



    private class WebViewClientClass extends WebViewClient {
        /**
         * Loads each link in this same WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return false;
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        public void onPageFinished(WebView view, String url) {
            // Any finished load after a send counts, and only the first one alerts until the next
            // send clears the flag.
            if( ViewHPFlag == false) {
                ViewHPFlag = true;
                AlarmMsg("인증코드를 전송하였습니다.");
            }
            super.onPageFinished(view, url);
        }
    }

    /** Encodes one query value as UTF-8, so '&', '+', '=' or spaces in it stay part of that value. */
    private static String encodeParam(String value) {
        try {
            // Spaces become '+', so "a b&c" becomes "a+b%26c". Java platforms must support UTF-8,
            // so the empty fallback needs an unsupported charset.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    // 6자리 인증코드 생성
    private String GetRandomCodeStr()
    {
        SecureRandom rand = new SecureRandom();
        // nextInt(900000) gives 0 to 899999; adding 100000 maps 0 to "100000" and 899999 to
        // "999999", so the code is always six digits.
        int val = rand.nextInt(900000)+100000;
        return String.valueOf(val);
    }

    /**
     * One server round trip per instance: the constructor shows a spinner and sends the request,
     * doInBackground waits for the reply, and onPostExecute reports it on the UI thread.
     */
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {
        private final String mUrlParam1, mUrlParam2;
        /**
         * Filled by the WebProc callback: mReturnFlag ends the wait, mExistFlag marks that the
         * expected marker appeared, and mHWonFlag marks the sponsor refusal on registration.
         */
        private boolean mReturnFlag, mExistFlag, mHWonFlag;
        private ProgressDialog pgDlg;
        private String mWebResStr = "";

        /**
         * Runs on the UI thread when the handler creates the task, so the request is sent before
         * execute() is called.
         */
        WebUrlTask(String UrlParam1, String UrlParam2) {
            pgDlg = new ProgressDialog(RegMinerMemberActivity.this);
            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pgDlg.setMessage("웹서버연동입니다...");
            pgDlg.show();

            mUrlParam1 = UrlParam1;
            mUrlParam2 = UrlParam2;
            mReturnFlag = false;
            mExistFlag = false;
            mHWonFlag = false;

            // The listener is an inner object of this task and writes this task's fields.
            // onPostExecute nulls webProc, so the next task builds a WebProc bound to itself;
            // otherwise replies would set an old task's flags and the new task would wait forever.
            if (webProc == null) {
                webProc = new WebProc(context, new WebProc.OnResultListener() {
                    @Override
                    public void OnWebReturnInBackground(String sendUrl, String resultMsg) {}
                    @Override
                    public void OnWebReturn(String sendUrl, String resultMsg, boolean ok, String msg) {
                        if (ProcChkNum == CHK_ID) {
                            // For the ID check, finding RES_MEMBER_NOT sets mExistFlag, which
                            // onPostExecute reports as an available ID.
                            if (resultMsg.indexOf(WEBDefine.RES_MEMBER_NOT) > -1) {
                                mReturnFlag = true; mExistFlag = true;
                            }
                        } else if (ProcChkNum == CHK_CHUID) {
                            // For lookups, RES_MEMBER_NOT means no match; any other reply is kept
                            // in mWebResStr for list parsing.
                            if (resultMsg.indexOf(WEBDefine.RES_MEMBER_NOT) > -1) {
                                mReturnFlag = true; mExistFlag = true;
                            } else { mWebResStr = resultMsg; }
                        } else if (ProcChkNum == CHK_HUWONID) {
                            if (resultMsg.indexOf(WEBDefine.RES_MEMBER_NOT) > -1) {
                                mReturnFlag = true; mExistFlag = true;
                            } else { mWebResStr = resultMsg; }
                        } else if (ProcChkNum == CHK_CENTERID) {
                            if (resultMsg.indexOf(WEBDefine.RES_MEMBER_NOT) > -1) {
                                mReturnFlag = true; mExistFlag = true;
                            } else { mWebResStr = resultMsg; }
                        } else if (ProcChkNum == SEND_HP_CODE) {
                            if (resultMsg.indexOf(WEBDefine.RES_MEMBER_NOT) > -1) {
                                mReturnFlag = true; mExistFlag = true;
                            }
                        } else if (ProcChkNum == REG_MEM) {
                            // Both markers are checked; when both appear, onPostExecute favours
                            // mExistFlag and reports success.
                            if (resultMsg.indexOf(WEBDefine.RES_RUN_OK) > -1) {
                                mReturnFlag = true; mExistFlag = true;
                            }
                            if (resultMsg.indexOf(WEBDefine.RES_HUWON_NOT_OK) > -1) {
                                mReturnFlag = true; mHWonFlag = true;
                            }
                        }
                        // Any reply releases doInBackground, whatever branch ran above.
                        mReturnFlag = true;
                    }
                }, false);
            }

            if (ProcChkNum == CHK_ID) {
                // The ID is URL-encoded so characters such as '&' stay inside MemID.
                String chkUrl = WEBDefine.IDCHK_URL + "?MemID=" + encodeParam(mUrlParam1);
                webProc.setURL(chkUrl);
                webProc.SendWeb("", "");
            } else if (ProcChkNum == CHK_CHUID) { //회원확인정보
                String chkUrl = WEBDefine.FIND_IDLIST_URL + "?FindKey=" + encodeParam(mUrlParam1);
                webProc.setURL(chkUrl);
                webProc.SendWeb("", "");
            } else if (ProcChkNum == CHK_HUWONID) { //회원확인정보
                String chkUrl = WEBDefine.FIND_IDLIST_URL + "?FindKey=" + encodeParam(mUrlParam1);
                webProc.setURL(chkUrl);
                webProc.SendWeb("", "");
            } else if (ProcChkNum == CHK_CENTERID) { //센터목록조회
                String chkUrl = WEBDefine.FIND_CENTERLIST_URL;
                webProc.setURL(chkUrl);
                webProc.SendWeb("", "");
            } else if (ProcChkNum == SEND_HP_CODE) {
                // Appends mUrlParam1 as the raw query without encoding.
                String chkUrl = WEBDefine.SENDHPNUM_URL + "?" + mUrlParam1;
                webProc.setURL(chkUrl);
                webProc.SendWeb("", "");
            } else if (ProcChkNum == REG_MEM) { //회원가입
                // mUrlParam1 already begins with "?" and carries encoded values.
                String chkUrl = WEBDefine.MEM_REG_MINER_URL + mUrlParam1;
                webProc.setURL(chkUrl);
                webProc.SendWeb("", "");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Polls every 300 ms until the callback arrives; an interrupt ends the wait with
                // false.
                while (mReturnFlag == false) {
                    Thread.sleep(300);
                }
            } catch (InterruptedException e) {
                return false;
            }

            // Only two listed strings can produce a false result; every other input returns true.
            for (String credential : DUMMY_CREDENTIALS) {
                String[] pieces = credential.split(":");
                if (pieces[0].equals(mUrlParam1)) { return pieces[1].equals(mUrlParam2); }
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Clearing the guard first lets any handler start a new request as soon as this result
            // shows.
            mAuthTask = null;
            // Forces the next task to create a WebProc with its own listener.
            webProc = null;
            pgDlg.dismiss();

            if (ProcChkNum == CHK_ID) {
                if (mExistFlag) {
                    AlarmMsg("사용 가능한 아이디입니다.");
                    ChkIDFlag = true;
                } else {
                    AlarmMsg("이미 존재하는 아이디입니다.");
                    ChkIDFlag = false;
                    edtIDEdt.setText("");
                }
            } else if (ProcChkNum == CHK_CHUID) { //회원확인정보
                if (mExistFlag) {
                    AlarmMsg("존재하지 않는 추천인아이디입니다.");
                    ChkChuIDFlag = false;
                    edtChuIDEdt.setText("");
                } else {
                    // RES_MEMBER_EXIST must appear in the reply, or the lookup counts as failed
                    // and no list is shown.
                    if (mWebResStr.indexOf(WEBDefine.RES_MEMBER_EXIST) > -1) {
                        FindDataList.clear();
                        String dataStr;
                        String[] strValues;

                        // Records are separated by "<dat>", and the fields inside a record by
                        // WEBDefine.DATA_DIV_STR, which split treats as a regular expression. With
                        // D for that divider, "ok<dat>kim01Dkim" gives "ok" (skipped, no divider)
                        // and "kim01:kim" in FindDataList.
                        strValues = mWebResStr.split("<dat>");
                        if (strValues.length > 0) {
                            for( int ii = 0 ; ii < strValues.length ; ii++) {
                                dataStr = strValues[ii];
                                if(dataStr == null) continue;
                                if(dataStr.indexOf(WEBDefine.DATA_DIV_STR) > -1) {
                                    String[] dat = dataStr.split(WEBDefine.DATA_DIV_STR);
                                    // Only the first two fields are kept, joined by ':' so
                                    // AlarmListMsg can split the ID back out.
                                    String resData = dat[0] + ":" + dat[1];
                                    FindDataList.add(resData);
                                }
                            }
                        }
                        // FindDataList is complete before the dialog copies it into rows.
                        AlarmListMsg("추천인을 선택하세요.");
                    } else {
                        AlarmMsg("추천인조회에 실패하였습니다."); return;
                    }
                }
            } else if (ProcChkNum == CHK_HUWONID) { //회원확인정보
                if (mExistFlag) {
                    AlarmMsg("존재하지 않는 후원인아이디입니다.");
                    ChkHuwonIDFlag = false;
                    edtHuwonIDEdt.setText("");
                } else {
                    if (mWebResStr.indexOf(WEBDefine.RES_MEMBER_EXIST) > -1) {
                        FindDataList.clear();
                        String dataStr;
                        String[] strValues;

                        strValues = mWebResStr.split("<dat>");
                        if (strValues.length > 0) {
                            for( int ii = 0 ; ii < strValues.length ; ii++) {
                                dataStr = strValues[ii];
                                if(dataStr == null) continue;
                                if(dataStr.indexOf(WEBDefine.DATA_DIV_STR) > -1) {
                                    String[] dat = dataStr.split(WEBDefine.DATA_DIV_STR);
                                    String resData = dat[0] + ":" + dat[1];
                                    FindDataList.add(resData);
                                }
                            }
                        }
                        AlarmListMsg("후원인을 선택하세요.");
                    } else {
                        AlarmMsg("후원인조회에 실패하였습니다."); return;
                    }
                }
            } else if (ProcChkNum == CHK_CENTERID) { //센터정보확인
                // The center list uses the same reply format and markers as the member lookups.
                if (mExistFlag) {
                    AlarmMsg("센터정보가 없습니다.");
                } else {
                    if (mWebResStr.indexOf(WEBDefine.RES_MEMBER_EXIST) > -1) {
                        FindDataList.clear();
                        String dataStr;
                        String[] strValues;

                        strValues = mWebResStr.split("<dat>");
                        if (strValues.length > 0) {
                            for( int ii = 0 ; ii < strValues.length ; ii++) {
                                dataStr = strValues[ii];
                                if(dataStr == null) continue;
                                if(dataStr.indexOf(WEBDefine.DATA_DIV_STR) > -1) {
                                    String[] dat = dataStr.split(WEBDefine.DATA_DIV_STR);
                                    String resData = dat[0] + ":" + dat[1];
                                    FindDataList.add(resData);
                                }
                            }
                        }
                        AlarmList_Center_Msg("센터를 선택하세요.");
                    } else {
                        AlarmMsg("센터조회에 실패하였습니다."); return;
                    }
                }
            } else if (ProcChkNum == REG_MEM) { //회원가입완료
                // Success closes the screen once the alert is confirmed; a sponsor refusal or any
                // other reply keeps the form for another try.
                if (mExistFlag) {
                    AlarmProcMsg("회원가입완료.");
                } else if (mHWonFlag) {
                    AlarmMsg("후원ID가 이미 완료되었습니다.\n다른 후원ID를 사용하세요.");
                } else {
                    AlarmMsg("회원가입에 실패하였습니다.");
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            // Clears the same state as onPostExecute so a new request can start.
            mAuthTask = null;
            webProc = null;
        }
    }
}
