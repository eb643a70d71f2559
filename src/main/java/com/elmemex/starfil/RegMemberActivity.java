/*
 * Runs a sign-up form whose checks mostly go through WebUrlTask. Each check button sets ProcChkNum
 * and builds a task; the task's constructor sends one request through WebProc, doInBackground
 * waits until WebProc's listener reports a reply, and onPostExecute turns the reply into an alert,
 * a field flag or a pick-list dialog. The phone check works differently: it loads a sending URL in
 * mWebView with a six-digit code made on the device, then compares the typed code with that same
 * code. Only one task runs at a time, because every starter returns early while mAuthTask is
 * non-null. The register button sends the form only after the required flags are all set.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegMemberActivity extends AppCompatActivity {

    /**
     * Shown as the header text in onCreate.
     */
    private String loActName = "마케팅회원가입";

    /**
     * Static, so it holds the application context from the most recent onCreate; WebUrlTask passes
     * it to each new WebProc.
     */
    static private Context         context;                                   // [화면공통] 컨텍스트변수선언...
    private TextView txtTitleCaption = null;

    /**
     * Form inputs and their buttons, all bound in onCreate; the register handler reads the text of
     * every input.
     */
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
    private Button   btnChkIDBtn;
    private Button   btnChuIDBtn;
    private Button   btnHuwonIDBtn;
    private Button   btnCenIDBtn;
    private Button   btnSendHPBtn;
    private Button   btnChkHPBtn;
    private Button   btnRegMemBtn;

    // WebView
    private WebView mWebView;

    // AsynkTask
    private RegMemberActivity.WebUrlTask mAuthTask = null;

    /**
     * Built on demand by a WebUrlTask constructor and set back to null when that task ends, so
     * each task gets its own WebProc whose listener writes into that task's fields.
     */
    private WebProc webProc;
    /**
     * ProcChkNum holds one of these codes. It is read in WebUrlTask's constructor, in the WebProc
     * listener, in onPostExecute and in the list dialog's OK handler, so it must be set before a
     * task is constructed. Nothing resets it afterward, so it keeps the code of the last request.
     */
    final private int  CHK_ID        = 1;
    final private int  CHK_CHUID     = 2;
    final private int  CHK_HUWONID   = 3;
    final private int  CHK_CENTERID  = 4;
    final private int  SEND_HP_CODE  = 5;
    final private int  REG_MEM       = 9;
    private       int  ProcChkNum       = 0;
    /**
     * Each flag becomes true only after a successful check. Editing the ID or phone field, or a
     * failed check, sets it back to false. Registration requires ChkIDFlag, ChkHPFlag,
     * ChkChuIDFlag and ChkCenFlag.
     */
    private       boolean ChkIDFlag       = false;
    private       boolean ChkHPFlag       = false;
    private       boolean ChkChuIDFlag    = false;
    private       boolean ChkHuwonIDFlag  = false;
    private       boolean ChkCenFlag      = false;
    /**
     * Holds the recommender ID picked from the list. Registration compares the field's current
     * text with it, because no text watcher clears ChkChuIDFlag when that field is edited.
     */
    private       String  CmpChuID        = "";
    private       String  CmpHuwonID      = "";

    /**
     * The code the typed confirmation must equal. It is replaced on each send and on every
     * phone-number edit, so a code from an earlier send or an earlier number no longer matches.
     */
    private       String  GetRandomCode   = "";
    /**
     * Cleared on each send. The first onPageFinished after that shows the "sent" alert and sets
     * the flag, so further page loads or redirects don't repeat the alert.
     */
    private       boolean ViewHPFlag      = false;

    ImageView img_back;

    // 웹서버내용을 담을 변수 선언
    private ArrayList<String> FindDataList =  new ArrayList<>();
    /**
     * Starts at -1; each list dialog sets it to 0 (the first row is preselected) and then to
     * whichever row is tapped.
     */
    private int FndSelIndex = -1;

    private static final int REQUEST_READ_CONTACTS = 0;

    /**
     * A dummy authentication store containing known user names and passwords.
     */
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };

    /**
     * Binds every view and attaches the handlers. mWebView is configured at the end, which still
     * works because the send-code handler only touches it when clicked, after onCreate has
     * returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regmember);

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        txtTitleCaption = findViewById(R.id.txt_title);
        txtTitleCaption.setText(loActName);

        // Stored in the static field that WebUrlTask hands to WebProc.
        context = getApplicationContext();          // [화면공통] 컨텍스트설정...

        // Every check starts out undone.
        ChkIDFlag 		= false;
        ChkHPFlag 		= false;
        ChkChuIDFlag 	= false;
        ChkHuwonIDFlag 	= false;
        ChkCenFlag 		= false;
        ViewHPFlag 		= false;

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

        // + 이벤트 등록에서 [id확인]버튼 클릭시...

        btnChkIDBtn = findViewById(R.id.btnChkID);

        btnChkIDBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            String id = edtIDEdt.getText().toString();
            // An empty ID clears the flag. The shorter-than-6 case below needs no reset, because
            // any edit has already cleared ChkIDFlag through the watcher.
            if(id.length()==0) {
                AlarmMsg("입력한 아이디가 없습니다.");
                ChkIDFlag = false;
                return;
            }
            if(id.length()<6) {
                AlarmMsg("아이디는 최소 6자리 이상이어야 합니다.");
                return;
            }
            // A request is already in flight, so the click is ignored without any message.
            if (mAuthTask != null) {
                return;
            }
            // Must come before construction: the WebUrlTask constructor builds and sends the
            // request at once, based on ProcChkNum.
            ProcChkNum = CHK_ID;
            mAuthTask = new RegMemberActivity.WebUrlTask(id, "");
            mAuthTask.execute((Void) null);
            }
        });

        // Any change to the ID cancels the earlier availability result, so the ID has to be
        // checked again before registration.
        edtIDEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence inSeq, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence inSeq, int i, int i1, int i2) { ChkIDFlag = false; }
            @Override
            public void afterTextChanged(Editable editable) {}
        });

        // A changed number needs a code of its own: the earlier check and the code sent before no longer count.
        edtHPEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence inSeq, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence inSeq, int i, int i1, int i2) { ChkHPFlag = false; GetRandomCode = GetRandomCodeStr(); }
            @Override
            public void afterTextChanged(Editable editable) {}
        });

        // + 이벤트 등록에서 [인증코드전송]버튼 클릭시...

        btnSendHPBtn = findViewById(R.id.btnSendHP);

        btnSendHPBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String hpnum = edtHPEdt.getText().toString();
                if(hpnum.length()==0) {
                    AlarmMsg("입력한 핸드폰번호가 없습니다.");
                    return;
                }
                // Counts characters, not digits: "01012345678" (11 characters) passes, while the
                // same number written with dashes is 13 characters and is rejected.
                if(hpnum.length()<10 || hpnum.length()>11) {
                    AlarmMsg("핸드폰번호가 너무 길거나 짧습니다.");
                    return;
                }

                // This path uses mWebView rather than a task, but it still waits for any running
                // task. ProcChkNum is set even though no WebUrlTask is built here.
                if (mAuthTask != null) {
                    return;
                }
                ProcChkNum = SEND_HP_CODE;
                // Re-arms the "sent" alert. The confirm field is re-enabled because a successful
                // confirmation disabled it.
                ViewHPFlag      = false;
                edtConfirmEdt.setEnabled(true);

                // A fresh code for every send, so only the newest code can pass the confirm check.
                GetRandomCode   = GetRandomCodeStr();

                // The code placed in this request is the same value the confirm button later
                // compares locally.
                String strUrl = "http://sms.example/phone/sendphone.asp?hpnum=" + hpnum + "&sendcode=" + GetRandomCode + "&chk=y";
                mWebView.loadUrl(strUrl);
            }
        });

        // + 이벤트 등록에서 [핸드폰인증확인]버튼 클릭시...

        btnChkHPBtn = findViewById(R.id.btnChkHP);

        btnChkHPBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Compares the typed text with GetRandomCode. For example, after a send produced
                // "482913", typing "482913" sets ChkHPFlag and locks the field. If the phone
                // number is edited later, the watcher clears the flag and replaces the code, but
                // the field stays disabled until the next send.
                String hpConfirm = edtConfirmEdt.getText().toString();
                if(hpConfirm.length()==0) {
                    AlarmMsg("인증코드가 없습니다.");
                    ChkHPFlag = false;
                } else if(hpConfirm.equals(GetRandomCode)) {
                    AlarmMsg("인증코드 확인완료.");
                    ChkHPFlag = true;
                    edtConfirmEdt.setEnabled(false);
                } else {
                    AlarmMsg("인증코드가 다릅니다.");
                    ChkHPFlag = false;
                }
            }
        });

        // + 이벤트 등록에서 [추천인확인]버튼 클릭시...

        btnChuIDBtn = findViewById(R.id.btnChuID);

        btnChuIDBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            // The typed text is used as a search key. The task's result becomes a pick list, and
            // the ID is accepted only once a row is chosen.
            String id = edtChuIDEdt.getText().toString();
            if(id.length()==0) {
                AlarmMsg("입력한 추천인아이디나 정보가 없습니다.");
                ChkChuIDFlag = false;
                return;
            }

            // 해당조건에 부합하는 데이타리스트 추출하기...
            if (mAuthTask != null) {
                return;
            }
            // Reply handling for CHK_CHUID is in the WebProc listener and onPostExecute.
            ProcChkNum = CHK_CHUID;
            mAuthTask = new RegMemberActivity.WebUrlTask(id, "");
            mAuthTask.execute((Void) null);
            }
        });

        // + 이벤트 등록에서 [후원확인]버튼 클릭시...

        btnHuwonIDBtn = findViewById(R.id.btnHuwonID);

        btnHuwonIDBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Works like the recommender check, but the choice fills the sponsor field and
                // ChkHuwonIDFlag.
                String id = edtHuwonIDEdt.getText().toString();
                if(id.length()==0) {
                    AlarmMsg("입력한 후원인아이디나 정보가 없습니다.");
                    ChkHuwonIDFlag = false;
                    return;
                }

                // 해당조건에 부합하는 데이타리스트 추출하기...
                if (mAuthTask != null) {
                    return;
                }
                ProcChkNum = CHK_HUWONID;
                mAuthTask = new RegMemberActivity.WebUrlTask(id, "");
                mAuthTask.execute((Void) null);
            }
        });

        // + 이벤트 등록에서 [센터ID확인]버튼 클릭시...

        btnCenIDBtn = findViewById(R.id.btnCenterID);

        // Needs no input: the request fetches the whole center list, and the center field is
        // filled only by choosing from it.
        btnCenIDBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 해당조건에 부합하는 데이타리스트 추출하기...
                if (mAuthTask != null) {
                    return;
                }
                ProcChkNum = CHK_CENTERID;
                mAuthTask = new RegMemberActivity.WebUrlTask("", "");
                mAuthTask.execute((Void) null);
            }
        });

        edtIDEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Tapping the field only shows an alert; its text comes from the center list dialog.
        edtCenterEdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmMsg("센터인증.");
            }
        });

        btnRegMemBtn = findViewById(R.id.btnRegMem);

        btnRegMemBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String strMemID = edtIDEdt.getText().toString();
                String strMemPwd = edtPwdEdt.getText().toString();
                String strChkPwd = edtChkPwdEdt.getText().toString();
                String strMemName = edtNameEdt.getText().toString();
                String strMemHP = edtHPEdt.getText().toString();
                String strConfirm = edtConfirmEdt.getText().toString();
                String strChuID = edtChuIDEdt.getText().toString();
                String strHuwonID = edtHuwonIDEdt.getText().toString();
                String strCenID = edtCenterEdt.getText().toString();
                String strCodaqID = edtCodaqIDEdt.getText().toString();
                String strMemEmail = edtEmailEdt.getText().toString();
                String strMemEther = edtEtherIDEdt.getText().toString();
                String strFilCode = edtFilIDEdt.getText().toString();

                // 앞뒤 공백을 없애고 URL 값으로 인코딩하기...
                strMemName = strMemName.trim();
                strMemName = encodeParam(strMemName);
                strMemEmail = strMemEmail.trim();
                strMemEmail = encodeParam(strMemEmail);
                strFilCode = strFilCode.trim();
                strFilCode = encodeParam(strFilCode);

                // 각 변수에 들어있는 공백제거하기...
                strMemPwd = strMemPwd.trim();
                strChkPwd = strChkPwd.trim();

                // 자료검증하기...
                if(strMemID.length()==0) {
                    AlarmMsg("입력한 아이디가 없습니다.");
                    return;
                }
                if(strMemID.length()<6) {
                    AlarmMsg("아이디는 최소 6자리 이상이어야 합니다.");
                    return;
                }
                // True only if the ID was checked and has not been edited since.
                if(!ChkIDFlag) {
                    AlarmMsg("아이디확인이 필요합니다.");
                    return;
                }
                // 비밀번호
                if(strMemPwd.length()==0) {
                    AlarmMsg("입력한 비밀번호가 없습니다.");
                    return;
                }
                if(strMemPwd.length()<4) {
                    AlarmMsg("비밀번호는 최소 4자리 이상이어야 합니다.");
                    return;
                }
                if(strChkPwd.length()==0) {
                    AlarmMsg("입력한 비밀번호확인이 없습니다.");
                    return;
                }
                if(!strMemPwd.equals(strChkPwd)) {
                    edtPwdEdt.setText("");
                    edtChkPwdEdt.setText("");
                    AlarmMsg("입력한 패스워드가 일치하지 않습니다.");
                    return;
                }
                // 이름
                if(strMemName.length()==0) {
                    AlarmMsg("입력한 이름이 없습니다.");
                    return;
                }
                // 휴대폰
                if(strMemHP.length()==0) {
                    AlarmMsg("입력한 휴대폰번호가 없습니다.");
                    return;
                }
                if(strMemHP.length()<10 || strMemHP.length()>11) {
                    AlarmMsg("핸드폰번호가 너무 길거나 짧습니다.");
                    return;
                }
                // Set only by a matching confirmation after the latest send and any later number
                // edit.
                if(!ChkHPFlag) {
                    AlarmMsg("핸드폰 인증확인이 필요합니다.");
                    return;
                }
                // 추천인
                if(strChuID.length()==0) {
                    AlarmMsg("입력한 추천인ID가 없습니다.");
                    return;
                }
                if(!ChkChuIDFlag) {
                    AlarmMsg("추천인확인이 필요합니다.");
                    return;
                }
                // Catches edits made to the recommender field after a row was picked, since
                // ChkChuIDFlag alone doesn't notice them.
                String CurChuID = edtChuIDEdt.getText().toString();
                if(!CmpChuID.equals(CurChuID)) {
                    AlarmMsg("추천인확인이 필요합니다.");
                    return;
                }
                // 센터명
                if(!ChkCenFlag) {
                    AlarmMsg("선택한 센터계정이 없습니다.");
                    return;
                }
                // 이메일
                if(strMemEmail.length()==0) {
                    AlarmMsg("입력한 이메일이 없습니다.");
                    return;
                }

                // 회원가입 진행하기...
                strMemPwd = encodeParam(strMemPwd);

                // Checked only after validation, so a form that is still incomplete still shows
                // its messages while a request is running.
                if (mAuthTask != null) {
                    return;
                }
                ProcChkNum = REG_MEM;

                // The query starts with '?' and is appended as-is to MEM_REG_URL in the task
                // constructor. Each value is encoded exactly once, here or earlier: a name "Kim
                // Lee" becomes "Kim+Lee" and "a&b" becomes "a%26b", so neither can break the
                // query.
                String strgetWebPram = "?MemID="+encodeParam(strMemID);

                strgetWebPram = strgetWebPram+"&MemPwd="+strMemPwd;
                strgetWebPram = strgetWebPram+"&MemName="+strMemName;
                strgetWebPram = strgetWebPram+"&MemEmail="+strMemEmail;
                strgetWebPram = strgetWebPram+"&MemHP="+encodeParam(strMemHP);
                strgetWebPram = strgetWebPram+"&ChnID="+encodeParam(strChuID);
                strgetWebPram = strgetWebPram+"&HuwonID="+encodeParam(strHuwonID);
                strgetWebPram = strgetWebPram+"&CenID="+encodeParam(strCenID);
                strgetWebPram = strgetWebPram+"&EtherCode="+encodeParam(strMemEther);
                strgetWebPram = strgetWebPram+"&FilCode="+strFilCode;

                // The whole query travels as mUrlParam1; the second parameter is unused for this
                // request.
                mAuthTask = new RegMemberActivity.WebUrlTask(strgetWebPram, "");
                mAuthTask.execute((Void) null);
            }
        });

        // The view is used to load the send-code URL.
        mWebView = findViewById(R.id.wvView);

        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setLoadWithOverviewMode(true);
        // javascript 사용
        mWebSettings.setJavaScriptEnabled(true);

        // 각종 웹뷰설정...
        mWebSettings.setLoadsImagesAutomatically(true);	//이미지 로딩
        mWebView.setVerticalScrollBarEnabled(false);	//우측 세로스크롤바 숨김
        mWebView.setHorizontalScrollBarEnabled(false);	//하단 가로스크롤바 숨김

        mWebView.setWebChromeClient(new WebChromeClient());
        // WebViewClientClass keeps every navigation inside this view and raises the "sent" alert
        // when a page finishes.
        mWebView.setWebViewClient(new WebViewClientClass());
    }

    // 공백 및 특수문자 필터링 처리
    protected InputFilter filterAlphaNum = new InputFilter() {
        // Rejects the whole inserted text if any character is not an ASCII letter or digit;
        // returning null keeps the input unchanged. A deletion has an empty source, which fails
        // the "+" pattern, but replacing nothing with "" still lets the deletion happen.
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String strPattern = "^[a-zA-Z0-9]+$";
            Pattern ps = Pattern.compile(strPattern);
            Matcher ms = ps.matcher(source);
            boolean status = ms.matches();

            if (!status) {
                return "";
            }

            return null;
        }
    };

    protected InputFilter filterKoEnNum = new InputFilter() {
        // Same as filterAlphaNum, but the pattern also accepts Korean consonant jamo and
        // precomposed syllables.
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String strPattern = "^[a-zA-Z0-9ㄱ-ㅎ가-힣]+$";
            Pattern ps = Pattern.compile(strPattern);
            Matcher ms = ps.matcher(source);
            boolean status = ms.matches();

            if (!status) {
                return "";
            }

            return null;
        }
    };

    protected InputFilter filterKoEnSpaceNum = new InputFilter() {
        // Returns the source itself when it is accepted, which keeps it just as null would. An
        // empty source (a deletion) is passed through before matching; spaces are also allowed.
        @Override
        public CharSequence filter(CharSequence inSrc, int start, int end, Spanned dest, int dstart, int dend) {
            if (inSrc.equals("")) { // for backspace
                return inSrc;
            }
            if (inSrc.toString().matches("[a-zA-Z0-9ㄱ-ㅎ가-힣 ]+")) {
                return inSrc;
            }
            Log.e("TAG","특수문자 및 영문대문자는 입력하실 수 없습니다.");
            return "";
        }
    };

    protected InputFilter filterKoEnSpaceNum2 = new InputFilter() {
        // Like filterKoEnSpaceNum, but uppercase ASCII letters are rejected.
        @Override
        public CharSequence filter(CharSequence inSrc, int start, int end, Spanned dest, int dstart, int dend) {
            if (inSrc.equals("")) { // for backspace
                return inSrc;
            }
            if (inSrc.toString().matches("[a-z0-9ㄱ-ㅎ가-힣 ]+")) {
                return inSrc;
            }
            Log.e("TAG","특수문자 및 영문대문자는 입력하실 수 없습니다.");
            return "";
        }
    };

    /**
     *
     *     웹뷰 클라이언트 클래스
     */
    private class WebViewClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // 페이지의 로딩이 시작할때.
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // 페이지의 로딩이 완료됬을때,.
            if(!ViewHPFlag) {
                ViewHPFlag = true;
                AlarmMsg("인증코드를 전송하였습니다.");
            }
            super.onPageFinished(view, url);
        }

    }


    // 알람창을 띄운다.
    private void AlarmMsg( String msg) {
        // Shows a one-button alert whose OK only dismisses it. Every validation message and most
        // results use it, and the current screen stays open.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("회원가입").setMessage(msg);
        alertDialogBuilder.setPositiveButton("확인",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            return;
                        }
                    });
        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();

        return;
    }

    // 알람창을 띄운다.
    private void AlarmProcMsg( String msg) {
        // Same as AlarmMsg, except OK calls finish(); it is used after a successful registration
        // so that dismissing it closes the form.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("회원가입").setMessage(msg);
        alertDialogBuilder.setPositiveButton("확인",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                    }
                });
        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();

        return;
    }

    // 알람창에 리스트 표시하기...
    private void AlarmListMsg(String msg) {
        // Shows FindDataList as single-choice rows with the first one preselected. OK applies the
        // chosen row to the recommender or sponsor field, depending on ProcChkNum.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        String[] users = FindDataList.toArray(new String[FindDataList.size()]);
        // Matches the preselected row 0, so pressing OK without tapping picks the first entry.
        FndSelIndex = 0;
        // 제목셋팅
        alertDialogBuilder.setTitle(msg);
        alertDialogBuilder.setSingleChoiceItems(users, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FndSelIndex = which;
            }
        });

        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(FndSelIndex>-1) {
                            String selString    = FindDataList.get(FndSelIndex);
                            // Only the part before the first ':' is put into the field; for
                            // "abc123:Kim" that is "abc123".
                            String[] strList    = selString.split(":");
                            // ProcChkNum still holds the code of the lookup that filled the list,
                            // because nothing resets it when the task ends.
                            if(ProcChkNum == CHK_CHUID) {
                                edtChuIDEdt.setText(strList[0]);
                                // Saved for the match check at registration.
                                CmpChuID = strList[0];
                                ChkChuIDFlag    = true;
                            } else if(ProcChkNum == CHK_HUWONID) {
                                edtHuwonIDEdt.setText(strList[0]);
                                CmpHuwonID = strList[0];
                                ChkHuwonIDFlag    = true;
                            }
                        } else {
                            AlarmMsg("선택한 항목이 없습니다.");
                        }
                        return;
                    }
                });
        alertDialogBuilder.setNegativeButton("Cancel",null);

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();

        return;
    }

    // 알람창에 센터리스트 표시하기...
    private void AlarmList_Center_Msg(String msg) {
        // Works like AlarmListMsg, but the chosen row's first part fills the center field and sets
        // ChkCenFlag.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        String[] users = FindDataList.toArray(new String[FindDataList.size()]);
        FndSelIndex = 0;
        // 제목셋팅
        alertDialogBuilder.setTitle(msg);
        alertDialogBuilder.setSingleChoiceItems(users, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FndSelIndex = which;
            }
        });

        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(FndSelIndex>-1) {
                            String selString    = FindDataList.get(FndSelIndex);
                            String[] strList    = selString.split(":");
                            edtCenterEdt.setText(strList[0]);

                            ChkCenFlag    = true;
                        } else {
                            AlarmMsg("선택한 항목이 없습니다.");
                        }
                        return;
                    }
                });
        alertDialogBuilder.setNegativeButton("Cancel",null);

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }

    /** Encodes one query value as UTF-8, so '&', '+', '=' or spaces in it stay part of that value. */
    private static String encodeParam(String value) {
        try {
            // For example, "a&b c" becomes "a%26b+c". UTF-8 is always supported on Java platforms,
            // so the empty-string fallback is not reached in practice.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    // 6자리 인증코드 생성...
    private String GetRandomCodeStr()
    {
        SecureRandom random = new SecureRandom();
        // nextInt(900000) gives 0 to 899999; adding 100000 gives 100000 to 999999, so the code
        // always has six digits and never starts with zero.
        int n = 100000 + random.nextInt(900000);
        return String.valueOf(n);
    }

    /**
     * 웹서버와 연동하는 비동기 작업.
     */
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Carries one server request: the constructor sends it on the UI thread, doInBackground
         * waits for the reply, and onPostExecute acts on it. mUrlParam1 is the search text, the
         * ID, or the full registration query.
         */
        private final String mUrlParam1;
        private final String mUrlParam2;
        /**
         * Set by the WebProc listener; doInBackground polls it to know when the reply has arrived.
         */
        private boolean mReturnFlag;
        private String mWebResStr = "";

        /**
         * Set when the reply contains the kind's key marker (RES_MEMBER_NOT, or RES_RUN_OK for
         * registration); onPostExecute interprets it separately for each kind.
         */
        private boolean mExistFlag;
        private boolean mHWonFlag;          // 후원ID를 사용할 수 없는 경우...

        /**
         * Bound to the activity so it can be shown at once from the constructor; onPostExecute
         * dismisses it.
         */
        private ProgressDialog pgDlg = new ProgressDialog(RegMemberActivity.this);          // 프로그래스창

        WebUrlTask(String UrlParam1, String UrlParam2) {

            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pgDlg.setMessage("웹서버연동입니다...");
            pgDlg.show();

            mUrlParam1 = UrlParam1;
            mUrlParam2 = UrlParam2;
            mReturnFlag = false;

            mExistFlag = false;

            mHWonFlag = false;

            // Because the previous task set webProc to null, this builds a new WebProc whose
            // listener refers to this task's flags rather than to a finished task's.
            if(webProc==null) {
                webProc = new WebProc(RegMemberActivity.context, new WebProc.OnResultListener() {
                    @Override
                    public void OnWebReturn(String getURL, String rtnStr, boolean ok, String msg) {
                        // Reads ProcChkNum when the reply arrives, so that value must not change
                        // while the request is outstanding.
                        if(ProcChkNum == CHK_ID) {
                            // RES_MEMBER_NOT means no member has this ID. onPostExecute reports
                            // that as "available" and sets ChkIDFlag.
                            if(rtnStr.indexOf(WEBDefine.RES_MEMBER_NOT)>-1) {
                                mReturnFlag = true;
                                mExistFlag = true;
                            }
                        } else if(ProcChkNum == CHK_CHUID) {
                            // RES_MEMBER_NOT means nothing matched. Otherwise the raw reply is
                            // kept and split into list rows in onPostExecute.
                            if(rtnStr.indexOf(WEBDefine.RES_MEMBER_NOT)>-1) {
                                mReturnFlag = true;
                                mExistFlag = true;
                            } else {
                                mWebResStr = rtnStr;
                            }
                        } else if(ProcChkNum == CHK_HUWONID) {
                            if(rtnStr.indexOf(WEBDefine.RES_MEMBER_NOT)>-1) {
                                mReturnFlag = true;
                                mExistFlag = true;
                            } else {
                                mWebResStr = rtnStr;
                            }
                        } else if(ProcChkNum == CHK_CENTERID) {
                            if(rtnStr.indexOf(WEBDefine.RES_MEMBER_NOT)>-1) {
                                mReturnFlag = true;
                                mExistFlag = true;
                            } else {
                                mWebResStr = rtnStr;
                            }
                        } else if(ProcChkNum == SEND_HP_CODE) {
                            if(rtnStr.indexOf(WEBDefine.RES_MEMBER_NOT)>-1) {
                                mReturnFlag = true;
                                mExistFlag = true;
                            }
                        } else if(ProcChkNum == REG_MEM) {
                            // Both markers are checked independently: RES_RUN_OK marks success
                            // through mExistFlag, and RES_HUWON_NOT_OK sets mHWonFlag for the
                            // sponsor message.
                            if(rtnStr.indexOf(WEBDefine.RES_RUN_OK)>-1) {
                                // OK값...
                                mReturnFlag = true;
                                mExistFlag = true;
                            }
                            if(rtnStr.indexOf(WEBDefine.RES_HUWON_NOT_OK)>-1) {
                                // ERR값...
                                mReturnFlag = true;
                                mHWonFlag = true;
                            }
                        }

                        // Set for every reply, including one that matches no branch, so
                        // doInBackground always stops waiting once a reply arrives.
                        mReturnFlag = true;
                    }

                    @Override
                    public void OnWebReturnInBackground(String getURL, String rtnStr) {
                    }
                }, false);
            }

            // Builds the URL for the current kind and sends it. Search keys and IDs are encoded
            // here, while the registration query arrives already encoded.
            if(ProcChkNum == CHK_ID) {
                String strgetWebPram = WEBDefine.IDCHK_URL+"?MemID="+encodeParam(mUrlParam1);
                webProc.setURL(strgetWebPram);
                webProc.SendWeb("", "");
            } else if(ProcChkNum == CHK_CHUID) {
                String strgetWebPram = WEBDefine.FIND_IDLIST_URL+"?FindKey="+encodeParam(mUrlParam1);

                webProc.setURL(strgetWebPram);
                webProc.SendWeb("", "");
            } else if(ProcChkNum == CHK_HUWONID) {
                String strgetWebPram = WEBDefine.FIND_IDLIST_URL+"?FindKey="+encodeParam(mUrlParam1);

                webProc.setURL(strgetWebPram);
                webProc.SendWeb("", "");
            } else if(ProcChkNum == CHK_CENTERID) {
                // The center list takes no parameters.
                String strgetWebPram = WEBDefine.FIND_CENTERLIST_URL;

                webProc.setURL(strgetWebPram);
                webProc.SendWeb("", "");
            } else if(ProcChkNum == SEND_HP_CODE) {
                String strgetWebPram = WEBDefine.SENDHPNUM_URL+"?"+mUrlParam1;

                webProc.setURL(strgetWebPram);
                webProc.SendWeb("", "");
            } else if(ProcChkNum == REG_MEM) {
                // mUrlParam1 already begins with '?', so it is appended directly.
                String strgetWebPram = WEBDefine.MEM_REG_URL+mUrlParam1;

                webProc.setURL(strgetWebPram);
                webProc.SendWeb("", "");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // 웹서버 응답이 올 때까지 대기...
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
            // Clearing mAuthTask lets the next check start. Clearing webProc makes the next task
            // build a WebProc wired to itself.
            mAuthTask = null;
            webProc = null;                 // 웹서버연동변수 비워주기...
            pgDlg.dismiss();  // 프로그래스 종료

            // onPostExecute reads the flags the listener set and ignores the success value.
            if(ProcChkNum==CHK_ID) {
                if(mExistFlag) {
                    AlarmMsg("사용 가능한 아이디입니다.");
                    ChkIDFlag = true;
                } else {
                    AlarmMsg("이미 존재하는 아이디입니다.");
                    ChkIDFlag = false;
                    edtIDEdt.setText("");
                }
            } else if(ProcChkNum==CHK_CHUID) {
                if(mExistFlag) {
                    AlarmMsg("존재하지 않는 추천인아이디입니다.");
                    ChkChuIDFlag = false;
                    edtChuIDEdt.setText("");
                } else {
                    // A reply that contains neither RES_MEMBER_NOT nor RES_MEMBER_EXIST is
                    // reported as a failed lookup.
                    if(mWebResStr.indexOf(WEBDefine.RES_MEMBER_EXIST)>-1) {
                        FindDataList.clear();

                        // Rows are separated by "<dat>", and within a row the two fields are
                        // separated by DATA_DIV_STR. With that divider written as D, "abc123DKim"
                        // becomes "abc123:Kim". Pieces without the divider, such as text before
                        // the first "<dat>", are skipped.
                        String[] tmpListData = mWebResStr.split("<dat>");
                        if(tmpListData.length>0) {
                            for(int i=0;i<tmpListData.length;i++) {
                                if(tmpListData[i]!=null && tmpListData[i].indexOf(WEBDefine.DATA_DIV_STR)>-1) {
                                    String[] tmpDat = tmpListData[i].split(WEBDefine.DATA_DIV_STR);
                                    String addDat = tmpDat[0]+":"+tmpDat[1];
                                    FindDataList.add(addDat);
                                }
                            }
                        }

                        // The flag is set only when the user confirms a row in this dialog, not
                        // when the lookup succeeds.
                        AlarmListMsg("추천인을 선택하세요.");
                    } else {
                        AlarmMsg("추천인조회에 실패하였습니다.");
                    }
                }
            } else if(ProcChkNum==CHK_HUWONID) {
                if(mExistFlag) {
                    AlarmMsg("존재하지 않는 후원인아이디입니다.");
                    ChkHuwonIDFlag = false;
                    edtHuwonIDEdt.setText("");
                } else {
                    if(mWebResStr.indexOf(WEBDefine.RES_MEMBER_EXIST)>-1) {
                        FindDataList.clear();

                        String[] tmpListData = mWebResStr.split("<dat>");
                        if(tmpListData.length>0) {
                            for(int i=0;i<tmpListData.length;i++) {
                                if(tmpListData[i]!=null && tmpListData[i].indexOf(WEBDefine.DATA_DIV_STR)>-1) {
                                    String[] tmpDat = tmpListData[i].split(WEBDefine.DATA_DIV_STR);
                                    String addDat = tmpDat[0]+":"+tmpDat[1];
                                    FindDataList.add(addDat);
                                }
                            }
                        }

                        AlarmListMsg("후원인을 선택하세요.");
                    } else {
                        AlarmMsg("후원인조회에 실패하였습니다.");
                    }
                }
            } else if(ProcChkNum==CHK_CENTERID) {
                if(mExistFlag) {
                    // Here mExistFlag means the server reported no centers.
                    AlarmMsg("센터정보가 없습니다.");
                } else {
                    if(mWebResStr.indexOf(WEBDefine.RES_MEMBER_EXIST)>-1) {
                        FindDataList.clear();

                        String[] tmpListData = mWebResStr.split("<dat>");
                        if(tmpListData.length>0) {
                            for(int i=0;i<tmpListData.length;i++) {
                                if(tmpListData[i]!=null && tmpListData[i].indexOf(WEBDefine.DATA_DIV_STR)>-1) {
                                    String[] tmpDat = tmpListData[i].split(WEBDefine.DATA_DIV_STR);
                                    String addDat = tmpDat[0]+":"+tmpDat[1];
                                    FindDataList.add(addDat);
                                }
                            }
                        }

                        AlarmList_Center_Msg("센터를 선택하세요.");
                    } else {
                        AlarmMsg("센터조회에 실패하였습니다.");
                    }
                }
            } else if(ProcChkNum==REG_MEM) {
                // Success closes the screen once the alert's OK is pressed. On failure the form
                // stays open so the user can change the sponsor or retry.
                if(mExistFlag) {
                    AlarmProcMsg("회원가입완료.");
                } else {
                    if(mHWonFlag) {
                        AlarmMsg("후원ID가 이미 완료되었습니다.\n다른 후원ID를 사용하세요.");
                    } else {
                        AlarmMsg("회원가입에 실패하였습니다.");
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
            // Does the same cleanup as onPostExecute, so a cancelled task doesn't block later
            // checks or leave a stale WebProc.
            mAuthTask = null;
            webProc = null;
        }
    }
}
