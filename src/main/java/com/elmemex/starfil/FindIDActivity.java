/*
 * Runs a screen with two phone-verification flows: finding a member ID by phone number, and
 * resetting a password by ID plus phone number. In each flow the send button makes a six-digit
 * code and loads an SMS page with the number and code in that flow's WebView. The confirm button
 * compares the typed code with it and sets the flow's check flag, and only a set flag lets the
 * final button start a WebUrlTask. The task sends its request through WebProc, waits in the
 * background for the response callback, then shows the outcome in an alert. Both flows share
 * GetRandomCode, ProcChkNum, webProc and mAuthTask, so the latest send or request replaces what
 * the other flow set.
 */
package com.elmemex.starfil;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

/**
 * ID/PWd 찾기 <p>
 * 인증번호발송과 아이디찾기, 비밀번호 초기화하기
 */
public class FindIDActivity extends AppCompatActivity {
    /**
     * Shown as the screen title in onCreate.
     */
    private String loActName = "아이디/비밀번호찾기";

    private TextView				txtTitleCaption;
    /**
     * Application context, set in onCreate and handed to each WebProc the task builds.
     */
    private static Context			context;
    private WebProc				    webProc;
    ImageView						img_back;
    /**
     * Task for the running lookup; onPostExecute and onCancelled set it back to null.
     */
    private WebUrlTask  			mAuthTask = null;

    private Button 					IDHPBtn;
    private Button 					IDConfirmBtn;
    private Button 					IDFindBtn;
    private Button 					PwdHPBtn;
    private Button 					PwdConfirmBtn;
    private Button 					PwdInitBtn;
    private EditText				IDHPEdt;
    private EditText				IDConfirmEdt;
    private EditText				PwdIDEdt;
    private EditText				PwdHPEdt;
    private EditText				PwdConfirmEdt;
    private WebView 				mWebView;
    private WebView 				mWeb2View;
    /**
     * Code both flows compare against; each send and each edit of either phone field replaces it.
     */
    private String  				GetRandomCode = "";
    /**
     * Cleared by the ID send button and set by the first page finish after it, so the "code sent"
     * alert appears once per send.
     */
    private boolean					ViewHPFlag = false;
    /**
     * Set only by a matching code in the ID flow; the find button checks it, and editing the ID
     * phone field clears it.
     */
    private boolean					ChkHPFlag = false;
    private boolean					View2HPFlag = false;
    private boolean					Chk2HPFlag = false;


    private final int				FIND_ID_HP = 1;
    private final int 				FIND_PWD_HP = 2;
    /**
     * Picks which request WebUrlTask sends and how its response is read; 0 until a find or reset
     * button sets it.
     */
    private int						ProcChkNum=0;

    private static final int REQUEST_READ_CONTACTS = 0;

    // Dummy credentials to authenticate
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findid);

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        txtTitleCaption = findViewById(R.id.txt_title);
        txtTitleCaption.setText(loActName);

        context = getApplicationContext();
        //-----------------------------------------------------------------
        //전화번호문자발송
        WebSettings settings;
        mWebView = findViewById(R.id.wvView);
        settings = mWebView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClientClass());
        //비밀번호문자발송
        WebSettings settings2;
        mWeb2View = findViewById(R.id.wv2View);
        settings2 = mWeb2View.getSettings();
        settings2.setLoadWithOverviewMode(true);
        settings2.setJavaScriptEnabled(true);
        settings2.setLoadsImagesAutomatically(true);
        mWeb2View.setVerticalScrollBarEnabled(false);
        mWeb2View.setHorizontalScrollBarEnabled(false);
        mWeb2View.setWebChromeClient(new WebChromeClient());
        mWeb2View.setWebViewClient(new Web2ViewClientClass());
        //-----------------------------------------------------------------


        IDHPEdt = findViewById(R.id.edtIDHP);
        IDConfirmEdt = findViewById(R.id.edtIDConfirm);
        // A changed number needs a code of its own: the earlier check and the code sent before no longer count.
        IDHPEdt.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ChkHPFlag = false;
                GetRandomCode = GetRandomCodeStr();
            }
            public void afterTextChanged(Editable s) { }
        });
        IDHPBtn = findViewById(R.id.btnIDSendHP);
        IDHPBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String FindIDHPStr = IDHPEdt.getText().toString();
                // Only the character count is checked: 10 or 11 pass, so "0101234567" (10) is sent
                // while 9 or 12 characters stop here.
                if (FindIDHPStr.length() == 0) {
                    AlarmMsg("입력한 핸드폰번호가 없습니다.");
                    return;
                } else if (FindIDHPStr.length() < 10 || FindIDHPStr.length() > 11) {
                    AlarmMsg("핸드폰번호가 너무 길거나 짧습니다.");
                    return;
                }
                // Clearing the flag lets the page finish for this send raise the "code sent" alert
                // again.
                ViewHPFlag = false;
                IDConfirmEdt.setEnabled(true);
                IDConfirmEdt.requestFocus();    //커서포스

                // A fresh code per send, so a code from an earlier message no longer matches.
                GetRandomCode = GetRandomCodeStr();
                String mFind_HP_URL = "http://sms.example/phone/sendphone.asp?hpnum="+FindIDHPStr+"&sendcode="+GetRandomCode+"&chk=y";
                mWebView.loadUrl(mFind_HP_URL);
            }
        });

        IDConfirmBtn = findViewById(R.id.btnIDChkCode);
        IDConfirmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String IDConfirmNum = IDConfirmEdt.getText().toString();
                // Exact string match: with code "482913", typing "482913 " with a trailing space
                // fails.
                if (IDConfirmNum.equals(GetRandomCode)) {
                    AlarmMsg("인증코드 확인완료.");
                    // Locking the field keeps the accepted code from being edited after the check.
                    IDConfirmEdt.setEnabled(false);
                    ChkHPFlag = true;
                } else {
                    AlarmMsg("인증코드가 다릅니다.");
                    ChkHPFlag = false;
                }
            }
        });

        //아이디찾기
        IDFindBtn = findViewById(R.id.btnFindID);
        IDFindBtn.setOnClickListener(new View.OnClickListener() {
            //아이디찾기완료
            public void onClick(View v) {
                // Without a confirmed code the request is never built.
                if (ChkHPFlag) {
                    // Must be set before the WebUrlTask is built, because its constructor reads it
                    // to choose the URL.
                    ProcChkNum = FIND_ID_HP;
                    // 등록된 핸드폰번호로 회원찾기
                    String mUrlParamStr = "MemHP="+encodeParam(IDHPEdt.getText().toString());
                    // The second parameter is always empty from these callers.
                    mAuthTask = new WebUrlTask(mUrlParamStr, "");
                    mAuthTask.execute((Void) null);
                } else {
                    AlarmMsg("인증후 확인바랍니다.");
                }
            }
        });

        //비밀번호찾기
        PwdIDEdt = findViewById(R.id.edtPwdID);
        PwdHPEdt = findViewById(R.id.edtPwdHP);
        PwdConfirmEdt = findViewById(R.id.edtPwdCfmCode);
        PwdHPEdt.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            // Same rule as the ID flow, and it also replaces the code the ID flow would compare
            // against.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Chk2HPFlag = false;
                GetRandomCode = GetRandomCodeStr();
            }
            public void afterTextChanged(Editable s) { }
        });
        PwdHPBtn = findViewById(R.id.btnPwdSendHP);
        PwdHPBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String FindPwdHPStr = PwdHPEdt.getText().toString();
                if (FindPwdHPStr.length() == 0) {
                    AlarmMsg("입력한 핸드폰번호가 없습니다.");
                    return;
                } else if (FindPwdHPStr.length() < 10 || FindPwdHPStr.length() > 11) {
                    AlarmMsg("핸드폰번호가 너무 길거나 짧습니다.");
                    return;
                }

                // Clearing the flag lets the page finish for this send raise the "code sent" alert
                // again.
                View2HPFlag = false;
                PwdConfirmEdt.setEnabled(true);
                PwdConfirmEdt.requestFocus(); //커서포스

                // Overwrites the shared code, so a code sent earlier in the ID flow stops
                // matching.
                GetRandomCode = GetRandomCodeStr();
                String m2Find_HP_URL = "http://sms.example/phone/sendphone.asp?hpnum="+FindPwdHPStr+"&sendcode="+GetRandomCode+"&chk=y";

                mWeb2View.loadUrl(m2Find_HP_URL);
            }
        });

        PwdConfirmBtn = findViewById(R.id.btnPwdChkCode);
        PwdConfirmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String PwdConfirmNum = PwdConfirmEdt.getText().toString();

                // Exact string match against the latest code from either flow.
                if (PwdConfirmNum.equals(GetRandomCode)) {
                    AlarmMsg("인증코드 확인완료.");
                    PwdConfirmEdt.setEnabled(false);
                    Chk2HPFlag = true;
                } else {
                    AlarmMsg("인증코드가 다릅니다.");
                    Chk2HPFlag = false;
                }
            }
        });

        //비밀번호초기화
        PwdInitBtn = findViewById(R.id.btnInitPwd);
        PwdInitBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String FindPwdIDStr = PwdIDEdt.getText().toString();
                // The ID is required here, before the confirmation check.
                if (FindPwdIDStr.length() == 0) {
                    AlarmMsg("입력한 아이디가 없습니다.");
                    return;
                }
                if (Chk2HPFlag) {
                    // Set before building the task, whose constructor reads it to pick the reset
                    // URL.
                    ProcChkNum = FIND_PWD_HP;
                    // 등록된 핸드폰번호로 회원찾기
                    String mUrlParamStr = "MemID="+encodeParam(FindPwdIDStr)+"&MemHP="+encodeParam(PwdHPEdt.getText().toString());
                    mAuthTask = new WebUrlTask(mUrlParamStr, "");
                    mAuthTask.execute((Void) null);
                } else {
                    AlarmMsg("인증후 확인바랍니다.");
                }
            }
        });

    }

    private class WebViewClientClass extends WebViewClient {
        //재정의
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            //WebView 내에서 새창열기 방지/ WebView 내에서 링크 클릭시 새창이 열리지 않고 WebView 내에서 열리게 하는 방법
            view.loadUrl(url);
            return false;
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            //로딩이 시작
            super.onPageStarted(view, url, favicon);

        }

        public void onPageFinished(WebView view, String url) {
            //로딩

            if (!ViewHPFlag) {
                // Set before the alert so further page finishes for the same send stay silent
                // until the send button clears it.
                ViewHPFlag = true;
                AlarmMsg("인증코드를 전송하였습니다.");
            }
            super.onPageFinished(view, url);
        }
    }

    private class Web2ViewClientClass extends WebViewClient {
        //재정의
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            //WebView 내에서 새창열기 방지/ WebView 내에서 링크 클릭시 새창이 열리지 않고 WebView 내에서 열리게 하는 방법
            view.loadUrl(url);
            return false;
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            //로딩이 시작
            super.onPageStarted(view, url, favicon);

        }

        public void onPageFinished(WebView view, String url) {
            //로딩

            if (!View2HPFlag) {
                // Set before the alert so further page finishes for the same send stay silent
                // until the send button clears it.
                View2HPFlag = true;
                AlarmMsg("인증코드를 전송하였습니다.");
            }
            super.onPageFinished(view, url);
        }
    }

    /**
     * 일반알림메시지 처리<p>
     * @param msg AlarmMsgString
     */
    private void AlarmMsg(String msg) {
        // Shows a dialog whose single button only closes it; the caller continues right away
        // without waiting.
        AlertDialog.Builder builder = new AlertDialog.Builder(FindIDActivity.this);
        builder.setTitle("회원비밀번호찾기").setMessage(msg);
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /** Encodes one query value as UTF-8, so '&', '+', '=' or spaces in it stay part of that value. */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this fallback is not reached in
            // practice.
            return "";
        }
    }

    /**
     * 6자리문자열값 보내기<p>
     * @return 6자리문자열
     */
    private String GetRandomCodeStr() {
        SecureRandom r = new SecureRandom();
        // nextInt(900000) gives 0 to 899999; adding 100000 gives 100000 to 999999, so 0 becomes
        // "100000" and 899999 becomes "999999", always six digits with no leading zero.
        int num = (r.nextInt(900000) + 100000);
        return String.valueOf(num);
    }

    /**
     * 웹서버에 회원찾기/비밀번호초기화 요청을 보내고 응답을 기다린 뒤 결과를 알린다.
     */
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Encoded query string appended after '?' to the request URL.
         */
        private final String mUrlParam1;
        private final String mUrlParam2;
        /**
         * Raw response kept when the member exists, empty otherwise.
         */
        private String      mWebResStr="";
        /**
         * Text taken from the response after the "<memid>" marker, shown as the found ID.
         */
        private String      mWebIDStr="";
        /**
         * Set by the response callback; doInBackground waits on it.
         */
        private boolean     mReturnFlag;
        /**
         * Whether the response contained the member-exists marker; onPostExecute picks its message
         * from it.
         */
        private boolean     mExistFlag;
        /**
         * Created with the task, so it is bound to this activity's window.
         */
        private ProgressDialog pgDlg = new ProgressDialog(FindIDActivity.this);

        WebUrlTask(String param1, String param2) {
            // The constructor runs on the UI thread from a click handler, so the spinner appears
            // before execute is called.
            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pgDlg.setMessage("웹서버연동중입니다...");
            pgDlg.show();

            mUrlParam1 = param1;
            mWebResStr  = "";
            mWebIDStr   = "";
            mUrlParam2 = param2;
            mReturnFlag = false;
            mExistFlag = false;
            // The listener writes the task's result fields; the closing false is passed to WebProc
            // unchanged.
            webProc = new WebProc(context,
                    new WebProc.OnResultListener() {
                        @Override
                        public void OnWebReturn(String URL, String Response, boolean ok, String msg) {
                            if (ProcChkNum == FIND_ID_HP) {
                                // indexOf above -1 means the marker occurs anywhere in the
                                // response.
                                if (Response.indexOf(WEBDefine.RES_MEMBER_EXIST) > -1) {
                                    mWebResStr = Response;
                                    mReturnFlag = true;
                                    mExistFlag = true;
                                    // Index 1 is the text after the first "<memid>" marker, up to
                                    // a second marker if one follows.
                                    String mTemp[] = mWebResStr.split("<memid>");
                                    mWebIDStr = mTemp[1];
                                } else {
                                    mWebResStr = "";
                                    mReturnFlag = true;
                                    mExistFlag = false;
                                }

                            } else if (ProcChkNum == FIND_PWD_HP) {
                                if (Response.indexOf(WEBDefine.RES_MEMBER_EXIST) > -1) {
                                    mWebResStr = Response;
                                    mReturnFlag = true;
                                    mExistFlag = true;
                                } else {
                                    mWebResStr = "";
                                    mReturnFlag = true;
                                    mExistFlag = false;
                                }
                            }
                            // Set again at the end so the waiting loop ends whatever ProcChkNum
                            // holds.
                            mReturnFlag = true;
                        }

                        @Override
                        public void OnWebReturnInBackground(String URL, String Response) {
                        }
                    },
                    false
            );
            //URL셋팅 및 전송
            if (ProcChkNum == FIND_ID_HP) {
                // The request is started here in the constructor, not in doInBackground.
                String mFindIDStr = WEBDefine.FIND_HP_ID_URL+"?"+mUrlParam1;
                webProc.setURL(mFindIDStr);
                webProc.SendWeb("", "");
            }
            if (ProcChkNum == FIND_PWD_HP) {
                String mFindPwdStr = WEBDefine.INIT_PWD_HP_ID_URL+"?"+mUrlParam1;
                webProc.setURL(mFindPwdStr);
                webProc.SendWeb("", "");

            }
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            // Checks the flag every 300 ms until the callback sets it; an interrupt ends the wait
            // with false.
            try {
                // 웹 응답이 올 때까지 대기
                while (true) {
                    if(mReturnFlag) {
                        break;
                    } else {
                        Thread.sleep(300);
                    }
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
            // Clearing both references lets the next button press build a new task and WebProc.
            mAuthTask = null;
            webProc=null;
            pgDlg.dismiss();
            // The message depends only on ProcChkNum and mExistFlag; the success value is not
            // consulted.
            if (ProcChkNum == FIND_ID_HP) {
                if (mExistFlag) {
                    AlarmMsg("회원아이디는 ["+mWebIDStr+"]입니다.");
                } else {
                    AlarmMsg("존재하지 않는 회원입니다.");
                }
            } else if (ProcChkNum == FIND_PWD_HP) {
                if (mExistFlag) {
                    AlarmMsg("비밀번호를 [123456]으로 초기화하였습니다.");
                } else {
                    AlarmMsg("존재하지 않는 회원입니다.");
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            // Clears the same references as onPostExecute so a later press can start a new task.
            mAuthTask = null;
            webProc=null;
        }
    }
}
