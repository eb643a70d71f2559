/*
 * Shows a deposit-request form where the user enters the sending bank, account number, sender name
 * and amount, with the bank and the amount also selectable from fixed single-choice dialogs, and
 * sends them to a web endpoint. The charge button checks the four fields, builds a percent-encoded
 * query and starts a WebUrlTask. That task's constructor shows a spinner and fires the request
 * through a WebProc, whose callback records the outcome in the task's flags. The background step
 * only waits for that callback; onPostExecute then clears the shared task and WebProc references
 * and reports success, which closes the screen, or failure. ProcChkNum must be set before a task
 * is built, because both the request and the reply handling branch on it.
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

public class ReqBankActivity extends AppCompatActivity {

    private static final int REQUEST_READ_CONTACTS = 0;

    /**
     * Bound in onCreate; their current text is what the charge button validates and sends, and the
     * picker dialogs write into the bank and amount fields.
     */
    private EditText edtBankEdt, edtBankNumEdt, edtBankOwnerEdt;
    private EditText edtAmountEdt;
    private Button btnFindBankBtn, btnRequestBtn, btnSelPriceBtn;

    /**
     * Application context stored in onCreate; the charge button casts it to HomeApp to read the
     * center and user IDs, and each new WebProc is built with it.
     */
    private static Context context;

    // UI references.
    private EditText PwdIDEdt;
    private EditText PwdHPEdt;
    private EditText PwdConfirmEdt;
    private EditText IDHPEdt;
    private EditText IDConfirmEdt;

    private WebView mWebView;
    private WebView mWeb2View;
    private WebView wvViewWbv;

    /**
     * The request in flight, or null; while it is set, the charge button starts nothing new, and
     * onPostExecute and onCancelled reset it so another request can run.
     */
    private WebUrlTask mAuthTask = null;

    private String loActName = "입금요청하기";
    private TextView txtTitleCaption;
    ImageView img_back;
    private String SetPagTitle = "입금요청하기";

    private String GetRandomCode = "";

    private boolean ViewHPFlag = false;
    private boolean ChkHPFlag = false;
    private boolean View2HPFlag = false;
    private boolean Chk2HPFlag = false;

    private final int REQ_BANK_GETDATA = 1;
    private final int REQ_BANK_CHARGE = 2;
    /**
     * Selects which request the next WebUrlTask sends and how its reply is judged; it is read
     * again when the reply arrives and in onPostExecute, not captured per task.
     */
    private int ProcChkNum = 0;

    /**
     * Created lazily by a WebUrlTask constructor and nulled when that task ends, so every request
     * gets a fresh WebProc whose listener writes into that request's own task fields.
     */
    private WebProc webProc = null;

    private ArrayList<String> FindDataList = new ArrayList<String>();
    /**
     * Index of the highlighted bank in the picker; each time the dialog opens it is reset to 0 to
     * match the preselected first row.
     */
    private int FndSelIndex = -1;

    private ArrayList<String> PriceDataList = new ArrayList<String>();
    /**
     * Same role as FndSelIndex, for the amount picker.
     */
    private int PriceSelIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reqbank);

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener(){ // 돌아가기 버튼
            public void onClick(View view){
                onBackPressed();
            }
        });

        txtTitleCaption = findViewById(R.id.txt_title);
        txtTitleCaption.setText(loActName);

        // Must run before any click can build a task, since WebUrlTask and the charge handler both
        // read this static field.
        context = getApplicationContext();

        edtBankEdt = findViewById(R.id.edtBank);
        edtBankNumEdt = findViewById(R.id.edtBankNum);
        edtBankOwnerEdt = findViewById(R.id.edtBankOwner);
        edtAmountEdt = findViewById(R.id.edtChargeCoal);

        // 송금은행조회
        btnFindBankBtn = findViewById(R.id.btnFindBank);
        btnFindBankBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmList_Center_Msg("송금은행명을 선택하세요.");
            }
        });

        // 충전 버튼
        btnRequestBtn = findViewById(R.id.btnChargeCoal);
        btnRequestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sBank = edtBankEdt.getText().toString();
                if (sBank.length() == 0) {
                    AlarmMsg("입력한 송금은행명이 없습니다.");
                    return;
                }

                String sBankNum = edtBankNumEdt.getText().toString();
                if (sBankNum.length() == 0) {
                    AlarmMsg("입력한 계좌번호가 없습니다.");
                    return;
                }

                String sBankOwner = edtBankOwnerEdt.getText().toString();
                if (sBankOwner.length() == 0) {
                    AlarmMsg("입력한 송금자명이 없습니다.");
                    return;
                }

                String sAmount = edtAmountEdt.getText().toString();
                if (sAmount.length() == 0) {
                    AlarmMsg("입력한 코알충전량이 없습니다.");
                    return;
                }

                // Works only because the application object is a HomeApp; getCenID and getUserID
                // supply the first two query parameters.
                HomeApp sApp = (HomeApp) ReqBankActivity.context;

                // Set before the in-flight check, so a second tap while a request runs rewrites it
                // to the same value and then returns.
                ProcChkNum = REQ_BANK_CHARGE;
                // Guards against double taps: only one WebUrlTask may exist, because tasks share
                // webProc and the result is shown once.
                if (mAuthTask != null) {
                    return;
                }

                // Send the deposit request in a background task.

                String urlparam = "i_CenterID=" + encodeParam(sApp.getCenID()) + "&i_OwnerID=" + encodeParam(sApp.getUserID())
                                   + "&i_SndBank=" + encodeParam(sBank) + "&i_SndBankNum=" + encodeParam(sBankNum)
                                   + "&i_SndOwnName=" + encodeParam(sBankOwner) + "&i_ReqPrice=" + encodeParam(sAmount);

                // The constructor already shows the spinner and sends the request; execute only
                // starts the background wait and the later result handling.
                mAuthTask = new WebUrlTask(urlparam, "");
                mAuthTask.execute((Void) null);

            }
        });

        // 요청금액선택
        btnSelPriceBtn = findViewById(R.id.btnSelPrice);
        btnSelPriceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmList_Price_Msg("입금할 금액을 선택하세요.");
            }
        });


        // Order here is the order shown in the bank picker, and item 0 is preselected.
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

        // Offered by the amount picker; the chosen string is copied into the amount field
        // unchanged, and the user may also type any other value.
        PriceDataList.add("22000");
        PriceDataList.add("300000");
    }

    @Override
    protected void onDestroy() {
        // A request still running goes with the screen, so neither its spinner nor its reply is
        // shown on a window that is gone.
        if (mAuthTask != null) {
            // The spinner is dismissed first so it does not outlive the window; cancel(true)
            // interrupts the waiting loop, and onCancelled then runs instead of onPostExecute.
            mAuthTask.pgDlg.dismiss();
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Percent-encodes one query value, so spaces, '&' or Hangul cannot break the query string; for
     * example "a b&c" becomes "a+b%26c".
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Informational dialog; its OK button only closes it, leaving the form as it was.
     */
    private void AlarmMsg(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(SetPagTitle).setMessage(msg);

        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Like AlarmMsg, but OK finishes the activity; it is used once a deposit request has
     * succeeded.
     */
    private void AlarmEndMsg(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(SetPagTitle).setMessage(msg);

        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void AlarmList_Center_Msg(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String[] datd = FindDataList.toArray(new String[0]);

        // Reset so that pressing OK without touching a row still picks the preselected first bank.
        FndSelIndex = 0;
        builder.setTitle(msg);

        builder.setSingleChoiceItems(datd, 0,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        FndSelIndex = whichButton;
                    }
                });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (FndSelIndex > -1) {
                    String str = FindDataList.get(FndSelIndex);
                    // Keeps the text before any ':'; the listed bank names contain none, so "국민은행"
                    // splits to ["국민은행"] and the whole name is used.
                    String[] strcenter = str.split(":");

                    edtBankEdt.setText(strcenter[0]);
                } else {
                    AlarmMsg("선택한 항목이 없습니다.");
                }
            }
        });

        builder.setNegativeButton("Cancel", null);
        AlertDialog alert = builder.create();
        alert.show();

    }

    private void AlarmList_Price_Msg(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String[] loaddat = PriceDataList.toArray(new String[0]);

        // Reset so that OK without a tap takes the first price, "22000".
        PriceSelIndex = 0;
        builder.setTitle(msg);

        builder.setSingleChoiceItems(loaddat, 0,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        PriceSelIndex = whichButton;
                    }
                });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (PriceSelIndex > -1) {
                    String str = PriceDataList.get(PriceSelIndex);
                    // The price strings contain no ':', so the whole value, such as "300000",
                    // reaches the amount field.
                    String[] strcenter = str.split(":");

                    edtAmountEdt.setText(strcenter[0]);
                } else {
                    AlarmMsg("선택한 항목이 없습니다.");
                }
            }
        });

        builder.setNegativeButton("Cancel", null);
        AlertDialog alert = builder.create();
        alert.show();

    }

    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };

    /**
     * Wraps one web request: the constructor, on the UI thread, sends it; doInBackground waits for
     * the callback; onPostExecute shows the outcome.
     */
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {
        private String mWebResStr = "";
        private String mWebIDStr = "";
        private final String mUrlParam1;
        private final String mUrlParam2;
        private boolean mReturnFlag;
        private boolean mExistFlag;

        /**
         * Also reached from onDestroy, which dismisses it when the screen closes mid-request.
         */
        private ProgressDialog pgDlg;

        /**
         * Runs on the UI thread from the click handler, so creating and showing the ProgressDialog
         * here is allowed.
         */
        WebUrlTask(String urlparam1, String urlparam2) {
            pgDlg = new ProgressDialog(ReqBankActivity.this);
            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pgDlg.setMessage("웹서버연동중입니다...");
            pgDlg.show();

            mUrlParam1 = urlparam1;
            mWebResStr = "";
            mWebIDStr = "";
            mUrlParam2 = urlparam2;
            mReturnFlag = false;
            mExistFlag = false;

            if (webProc == null) {
                webProc = new WebProc(context, new WebProc.OnResultListener() {
                    @Override
                    public void OnWebReturn(String urlStr, String resStr, boolean ok, String msg) {
                        // ProcChkNum is read when the reply arrives, so it must not change while a
                        // request is outstanding.
                        int sProc = ProcChkNum;
                        if (sProc == REQ_BANK_GETDATA) {
                            if (resStr.indexOf(WEBDefine.RES_DATA_OK) > -1) {
                                mWebResStr = resStr;
                                mReturnFlag = true;
                                mExistFlag = true;
                            } else {
                                mWebResStr = "";
                                mReturnFlag = true;
                                mExistFlag = false;
                            }
                        } else if (sProc == REQ_BANK_CHARGE) {
                            // A charge counts as successful only when the reply contains the
                            // RES_RUN_OK marker; any other reply leaves mExistFlag false and the
                            // result text empty.
                            if (resStr.indexOf(WEBDefine.RES_RUN_OK) > -1) {
                                mWebResStr = resStr;
                                mReturnFlag = true;
                                mExistFlag =  true;
                            } else {
                                mWebResStr = "";
                                mReturnFlag = true;
                                mExistFlag = false;
                            }
                        }

                        // Set again outside the branches, so the waiting loop ends even when
                        // ProcChkNum matches neither request kind.
                        mReturnFlag = true;
                    }

                    @Override
                    public void OnWebReturnInBackground(String urlStr, String resStr) {
                        // 백그라운드에서 실행
                    }
                }, false);
            }

            // Only the two known request kinds send anything; any other ProcChkNum shows the
            // spinner but sends no request.
            int procnum = ProcChkNum;

            if (procnum == REQ_BANK_GETDATA) {
                String strurl = WEBDefine.GETMYBANKDATA_URL;

                webProc.setURL(strurl);
                webProc.SendWeb("", "");
            } else if (procnum == REQ_BANK_CHARGE) {
                // The encoded form fields are appended after '?', giving
                // REQBANK_URL?i_CenterID=…&i_OwnerID=…&i_SndBank=… and so on.
                String strurl = WEBDefine.REQBANK_URL + "?" + mUrlParam1;
                // 비동기 실행
                webProc.setURL(strurl);
                webProc.SendWeb("", "");
            }

        }

        // 스레드를 호출하면 백그라운드에서 실행
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Polls every 300 ms until the callback sets mReturnFlag; a reply that arrives
                // after 1 s is noticed at the 1200 ms check.
                while (!mReturnFlag) {
                    Thread.sleep(300);
                }

            } catch (InterruptedException e) {
                // Interruption comes from cancel(true) in onDestroy; the task then ends through
                // onCancelled rather than onPostExecute.
                return false;
            }

            for (String credential : DUMMY_CREDENTIALS) {
                String[] pieces = credential.split(":");
                if (pieces[0].equals(mUrlParam1)) {
                    return pieces[1].equals(mUrlParam2);
                }
            }
            return true;
        }

        // 스레드 실행후 실행
        @Override
        protected void onPostExecute(final Boolean success) {
            // Clearing both references first lets the next tap start a new task with a fresh
            // WebProc even while the result dialog is open.
            mAuthTask = null;
            webProc = null;

            // The spinner was shown in the constructor, so it is dismissed here on the normal
            // path; on cancellation onDestroy dismisses it.
            pgDlg.dismiss();

            int procnum = ProcChkNum;
            if (procnum == REQ_BANK_GETDATA) {

                if (mExistFlag == true) {
                    String[] mdbarr = mWebResStr.split("<res>");
                    if (mdbarr.length > 0) {
                        for (int ix = 0; ix < mdbarr.length; ix++) {
                            if (mdbarr[ix] == null) continue;
                            if (mdbarr[ix].indexOf(WEBDefine.DATA_DIV_STR) > -1) {
                                String[] mdbrec = mdbarr[ix].split(WEBDefine.DATA_DIV_STR);
                                edtAmountEdt.setText(mdbrec[3]);
                            }
                        }
                    }
                }
            } else if (procnum == REQ_BANK_CHARGE) {                  // 입금요청 처리결과
                // Success shows a dialog whose OK closes the screen; on failure the entered data
                // stays so the user can retry.
                if (mExistFlag == true) {
                    AlarmEndMsg("입금요청완료!");
                } else {
                    AlarmMsg("입금요청에 실패하였습니다.");
                }

            }


        }

        @Override
        protected void onProgressUpdate(Void... params) {
            super.onProgressUpdate(params);
        }

        @Override
        protected void onCancelled() {
            // Clears the same references as onPostExecute.
            mAuthTask = null;
            webProc = null;
        }
    }
}
