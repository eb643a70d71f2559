/*
 * Lets the user send an amount of Fil, a Fil account and the net amount after commission to
 * REQOUTFIL_URL, after first fetching the settings those checks depend on. Each exchange with the
 * server is one WebUrlTask at a time: its constructor shows a spinner and starts a WebProc call, a
 * callback records the reply in the task's flags, doInBackground waits for those flags, and
 * onPostExecute acts on them on the UI thread. ProcChkNum chooses both the URL and how the reply
 * is read, so it is set before each task is built. The settings reply fills CommissionPer and
 * FilOutMinNum, which the amount watcher and the request checks then use.
 */
package com.elmemex.starfil;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

/**
 * Shared state lives in the activity's fields: the settings read from the fetch reply, the balance
 * taken from HomeApp, and mAuthTask, which stays set while a request is pending and blocks a
 * second one.
 */
public class ReqOutFilActivity extends AppCompatActivity {

    private WebView mWeb2View;
    private WebView mWebView;
    private WebView wvViewWbv;

    private String loActName = "Fil출금신청하기";
    private WebUrlTask mAuthTask = null;
    private EditText edtMaxOutPriceEdt;
    private EditText edtAmountEdt;
    private EditText edtNetAmountEdt;    ImageView img_back;

    /**
     * Title for every dialog built by AlarmMsg and AlarmEndMsg.
     */
    private String SetPagTitle = "Fil출금신청하기";
    private double TransEth = (double) 1;
    /**
     * CommissionPer is a percent, so 2.5 keeps 97.5 of every 100 in the net amount; it and
     * FilOutMinNum stay 0 until the settings reply replaces them, so until then there is no
     * commission and no minimum.
     */
    private double CommissionPer = (double) 0.0;
    private double FilOutMinNum = (double) 0.0;
    private EditText edtFilIDEdt;

    private WebProc webProc;
    private String GetRandomCode = "";
    private boolean ViewHPFlag = false;
    private boolean ChkHPFlag = false;
    private boolean View2HPFlag = false;
    private boolean Chk2HPFlag = false;

    /**
     * The two modes of ProcChkNum: the settings fetch and the request.
     */
    private final int GET_ITEM_LIST = 0;
    private final int REQ_COAL_CHARGE = 1;
    private TextView txtTitleCaption;

    private int ProcChkNum = 0;
    /**
     * Holds entries built from the settings reply, fields 1 and 3 of a record joined by ':';
     * FndSelIndex is the entry chosen in AlarmList_Center_Msg.
     */
    private ArrayList<String> FindDataList = new ArrayList<String>();
    private int FndSelIndex = -1;
    /**
     * Balance read from HomeApp.getMineCoal at start; a request above it is refused before
     * anything is sent.
     */
    private double CurMyPrice = (double)0;

    private Button btnFindBankBtn;

    private Button btnRequestBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reqoutfil);
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        txtTitleCaption = findViewById(R.id.txt_title);
        txtTitleCaption.setText(loActName);
        // Kept in the static context so the task and the HomeApp casts can reach the application
        // object; each cast needs the application class to be HomeApp.
        context = getApplicationContext();
        edtMaxOutPriceEdt = findViewById(R.id.edtMaxOutPrice);
        edtAmountEdt = findViewById(R.id.edtBank);
        // The watcher reads edtNetAmountEdt only when the text changes, and by then it is
        // assigned below.
        edtAmountEdt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String strTxt = edtAmountEdt.getText().toString();
                if (strTxt.length()>0) {
                    // The net amount is the requested amount minus the commission percent, with
                    // six decimals. For example, 100 at 2.5 percent gives 97.500000. Text that is
                    // not a number, such as a lone ".", counts as no amount.
                    double calGap;
                    try {
                        calGap = Double.valueOf(strTxt) * ((double) (100) - CommissionPer) / (double) 100;
                    } catch (NumberFormatException e) {
                        edtNetAmountEdt.setText("");
                        return;
                    }
                    edtNetAmountEdt.setText(String.format("%.6f", calGap));
                } else
                    edtNetAmountEdt.setText("");
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });


        edtNetAmountEdt = findViewById(R.id.edtChargeCoal);
        edtFilIDEdt = findViewById(R.id.edtFilID);
        HomeApp useInfo = (HomeApp)context;
        edtMaxOutPriceEdt.setText(useInfo.getMineCoal());
        // Double.valueOf throws on text that is not a number, so getMineCoal must return a numeric
        // string here.
        CurMyPrice = Double.valueOf(useInfo.getMineCoal());

        edtFilIDEdt.setText(useInfo.getFilID());

        btnRequestBtn = findViewById(R.id.btnChargeCoal);
        btnRequestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure, each showing its own message:
                // empty amount, empty net amount, amount that is not whole, amount over the
                // balance, amount under the minimum, empty account. For example, with a balance of
                // 50 and a minimum of 10, an input of 5 passes the balance check and stops at the
                // minimum check.
                String strReqFil = edtAmountEdt.getText().toString();
                if (strReqFil.length()==0) {
                    AlarmMsg("입력한 출금Fil이 없습니다.");
                    return;
                }
                String strNetFil = edtNetAmountEdt.getText().toString();
                if (strNetFil.length()==0) {
                    AlarmMsg("입력한 출금Fil이 없습니다.");
                    return;
                }
                // The amount is read in whole Fil. A decimal amount, or one too large for a long,
                // gets the same prompt as an empty one.
                double curReqFil;
                try {
                    curReqFil = Long.valueOf(strReqFil);
                } catch (NumberFormatException e) {
                    AlarmMsg("입력한 출금Fil이 없습니다.");
                    return;
                }
                if (CurMyPrice < curReqFil) {
                    AlarmMsg("보유Fil보다 출금Fil이 큽니다.");
                    return;
                }
                if (curReqFil < FilOutMinNum) {
                    AlarmMsg("출금최소Fil이 " + String.valueOf(FilOutMinNum) + "Fil입니다.");
                    return;
                }
                String strFilID = edtFilIDEdt.getText().toString();
                if (strFilID.length() == 0) {
                    AlarmMsg("입력한 Fil계정이 없습니다.");
                    return;
                }

                HomeApp useInfo = (HomeApp)context;

                // A tap while the settings fetch or an earlier request is still pending is ignored
                // without a message.
                if (mAuthTask != null) {
                    return;
                }
                // ProcChkNum picks both the URL used by WebUrlTask and how its reply is handled. It
                // is switched only after the check above, so a pending reply is read under its own
                // mode.
                ProcChkNum = REQ_COAL_CHARGE;

                // Each value the user typed is URL-encoded, while the center and owner IDs from
                // HomeApp are put in as they are; the string becomes the query after '?' in the
                // task's request URL.
                String strSend = "i_CenterID="+useInfo.getCenID()+"&i_OwnerID="+useInfo.getUserID()+"&i_ReqPrice="+encodeParam(strReqFil)
                        +"&i_FILID="+encodeParam(strFilID)+"&i_ETHPrice="+encodeParam(strNetFil);
                mAuthTask =   new WebUrlTask(strSend, "");
                mAuthTask.execute((Void) null);
            }
        });

        // The settings fetch starts as soon as the screen is built, and until its reply arrives
        // CommissionPer and FilOutMinNum keep their defaults.
        ProcChkNum = GET_ITEM_LIST;
        mAuthTask =   new WebUrlTask("", "");
        mAuthTask.execute((Void) null);
    }

    /**
     * Percent-encodes a form value as UTF-8, so "a b&c" becomes "a+b%26c". Java requires every
     * platform to support UTF-8, so the empty-string fallback is not reached in practice.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    @Override
    protected void onDestroy() {
        // A request still running goes with the screen, so neither its spinner nor its reply is
        // shown on a window that is gone.
        if (mAuthTask != null) {
            mAuthTask.pgDlg.dismiss();
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Shows a message under the page title with one button that only closes the dialog, so the
     * user stays on the screen to correct the input.
     */
    private void AlarmMsg(String strMsg) {
        AlertDialog.Builder alelt = new AlertDialog.Builder(this);
        alelt.setTitle(SetPagTitle).setMessage(strMsg);
        alelt.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        // 다이얼로그 생성
        AlertDialog alert = alelt.create();
        // 다이얼로그 보여주기
        alert.show();

    }


    /**
     * Like AlarmMsg, but its button finishes the activity; it follows an accepted request and
     * closes this screen.
     */
    private void AlarmEndMsg(String strMsg) {
        AlertDialog.Builder alelt = new AlertDialog.Builder(this);
        alelt.setTitle(SetPagTitle).setMessage(strMsg);

        alelt.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        });
        // 다이얼로그 생성
        AlertDialog alert = alelt.create();
        // 다이얼로그 보여주기
        alert.show();

    }


    /**
     * Index 0 is preselected, so OK without a tap uses the first entry. The text before the first
     * ':' goes into edtAmountEdt.
     */
    private void AlarmList_Center_Msg(String strMsg) {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        // Built from FindDataList as it stands when called, so the list is empty before the
        // settings reply has filled it.
        final String[] strItems = (String[])FindDataList.toArray(new String[0]);
        FndSelIndex = 0;
        alt_bld.setTitle(strMsg);
        alt_bld.setSingleChoiceItems(strItems, 0, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                FndSelIndex = item;
            }
        });

        alt_bld.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                if (FndSelIndex > -1) {
                    String[] strtem = FindDataList.get(FndSelIndex).split(":");
                    // Setting the amount field re-runs its watcher, so the net amount follows the
                    // chosen entry.
                    edtAmountEdt.setText(strtem[0]);
                }
                else {
                    AlarmMsg("선택한 항목이 없습니다.");
                }
            }
        });
        alt_bld.setNegativeButton("Cancel", null);

        AlertDialog alert = alt_bld.create();
        alert.show();
    }

    /**
     * One exchange with the server. The work starts in the constructor on the caller's thread, not
     * in doInBackground; the background step only polls for the callback's flags, and
     * onPostExecute reads them back on the UI thread.
     */
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {

        private final String mUrlParam1;
        private final String mUrlParam2;
        private String mWebResStr = "";
        private String mWebIDStr = "";
        /**
         * mReturnFlag marks that a reply came; mExistFlag marks an accepted reply, and
         * mNotCodaqFlag marks the RES_NOT_CODAQ_OK reply to a request.
         */
        private boolean mReturnFlag;
        private boolean mExistFlag;
        private boolean mNotCodaqFlag;
        /**
         * Created with the task and shown by its constructor; dismissed in onPostExecute or by
         * onDestroy.
         */
        private ProgressDialog pgDlg = new ProgressDialog(ReqOutFilActivity.this);

        WebUrlTask(String urlParam1, String urlParam2) {
            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER) ;
            pgDlg.setMessage("웹서버연동중입니다...");
            pgDlg.show();
            mUrlParam1 = urlParam1;
            mWebResStr = "";
            mWebIDStr = "";
            mUrlParam2 = urlParam2;
            mReturnFlag = false;
            mExistFlag = false;
            mNotCodaqFlag = false;
            // One WebProc is reused while it exists. onPostExecute and onCancelled reset it to
            // null, so each task after a finished one builds a new WebProc whose callback writes
            // into that task's own fields.
            if (webProc == null) {
                webProc = new WebProc(context, new WebProc.OnResultListener() {
                    @Override
                    public void OnWebReturnInBackground(String retUrl, String retMsg) {

                    }

                    @Override
                    public void OnWebReturn(String retUrl, String retMsg, boolean ok, String msg) {
                        // The reply is classified by searching for marker strings: for the fetch,
                        // RES_DATA_OK means data; for a request, RES_RUN_OK means success and
                        // RES_NOT_CODAQ_OK sets mNotCodaqFlag. Any other reply leaves both flags
                        // false, which onPostExecute treats as failure.
                        if (ProcChkNum == GET_ITEM_LIST) {
                            if (retMsg.indexOf(WEBDefine.RES_DATA_OK) > -1) {
                                mWebResStr = retMsg;
                                mReturnFlag = true;
                                mExistFlag = true;
                            }
                            else {
                                mWebResStr = "";
                                mReturnFlag = true;
                                mExistFlag = false;
                            }
                        }
                        else if (ProcChkNum == REQ_COAL_CHARGE) {
                            if (retMsg.indexOf(WEBDefine.RES_RUN_OK) > -1) {
                                mWebResStr = retMsg;
                                mReturnFlag = true;
                                mExistFlag = true;
                            }
                            else if (retMsg.indexOf(WEBDefine.RES_NOT_CODAQ_OK) > -1) {
                                mWebResStr = retMsg;
                                mReturnFlag = true;
                                mNotCodaqFlag = true;
                            }
                            else {
                                mWebResStr = "";
                                mReturnFlag = true;
                                mExistFlag = false;
                            }
                        }
                        // Set whatever the mode, so the wait in doInBackground ends even when
                        // ProcChkNum matches neither branch.
                        mReturnFlag = true;
                    }
                }, false);
            }
            // The fetch calls GETBANKITEM_URL with no query; a request appends mUrlParam1 after
            // '?'.
            if (ProcChkNum == GET_ITEM_LIST) {
                String webUrl = WEBDefine.GETBANKITEM_URL;
                webProc.setURL(webUrl);
                webProc.SendWeb("", "");
            }
            else if (ProcChkNum == REQ_COAL_CHARGE) {
                String webUrl = WEBDefine.REQOUTFIL_URL + "?" + mUrlParam1;
                webProc.setURL(webUrl);
                webProc.SendWeb("", "");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Wait until the web callback has returned.
                while (true) {
                    if (mReturnFlag) {
                        break;
                    }
                    // Polled every 300 ms with no time limit; the loop ends on the reply, or
                    // returns false when cancel(true) interrupts the sleep.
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
            // Clearing mAuthTask first lets the request button start a new task; clearing webProc
            // makes the next task build a fresh one bound to itself.
            mAuthTask = null;
            webProc = null;
            pgDlg.dismiss();

            if (ProcChkNum == GET_ITEM_LIST) {
                FindDataList.clear();
                if (mExistFlag) {
                    // Each tag must be present, and the text between its first two occurrences
                    // must be just a number: "x<COMMISSION>2.5<COMMISSION>y" splits into "x",
                    // "2.5", "y" and element 1 gives 2.5. A missing tag leaves no element 1 and
                    // throws.
                    String[] retArr = mWebResStr.split("<ETH>");
                    TransEth = Double.valueOf(retArr[1]);
                    String[] commiArr = mWebResStr.split("<COMMISSION>");
                    CommissionPer = Double.valueOf(commiArr[1]);
                    String[] fiOutArr = mWebResStr.split("<FILOUTMIN>");
                    FilOutMinNum = Double.valueOf(fiOutArr[1]);
                    // Every piece between <res> tags that contains DATA_DIV_STR and splits into
                    // more than three fields adds fields 1 and 3 joined by ':'; with fields a, b,
                    // c, d it adds "b:d".
                    String[] retResArr = mWebResStr.split("<res>");
                    if (retResArr.length > 0) {
                        for (int i = 0; i < retResArr.length; i++) {
                            if (retResArr[i] == null)
                                continue;
                            int nPos = retResArr[i].indexOf(WEBDefine.DATA_DIV_STR);
                            if (nPos > -1) {
                                String[] retResContArr = retResArr[i].split(WEBDefine.DATA_DIV_STR);
                                if (retResContArr.length > 3) {
                                    FindDataList.add(retResContArr[1] + ":" + retResContArr[3]);
                                }
                            }
                        }
                    }
                }
            }
            else if (ProcChkNum == REQ_COAL_CHARGE) {
                // The callback sets at most one of these two flags per reply. An accepted request
                // ends with AlarmEndMsg, which closes the screen; a refusal or failure leaves it
                // open so the user can change the amount.
                if (mExistFlag) {
                    HomeApp useInfo = (HomeApp)context;
                    AlarmEndMsg("출금신청완료되었습니다!");
                }
                else if (mNotCodaqFlag) {
                    AlarmMsg("보유Fil보다 출금Fil이 큽니다.");
                }
                else {
                    AlarmMsg("출금신청에 실패하였습니다.");
                }
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute after cancel(true) from onDestroy, so only the shared
            // references are reset; onDestroy has already dismissed the spinner.
            mAuthTask = null;
            webProc = null;
        }
    }

    /**
     * Id to identity READ_CONTACTS permission request.
     */
    private static final int REQUEST_READ_CONTACTS = 0;

    // UI references.
    private EditText IDHPEdt;
    private EditText PwdHPEdt;
    private EditText IDConfirmEdt;
    private EditText PwdConfirmEdt;
    private EditText PwdIDEdt;


    /**
     * Context for the current procedure.
     */
    private static Context context = null;


    /**
     * Dummy credentials to test
     */
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };

}
