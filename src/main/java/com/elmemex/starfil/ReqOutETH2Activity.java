/*
 * Withdrawal request screen: it loads the user's held USD amount and ETH account from the
 * application object, fetches the ETH rate, commission percentage and a list of items from the web
 * server, and turns a typed USD amount into a net ETH amount as the user types. The request button
 * checks the inputs and sends them as a query string to the withdrawal URL. Both server calls go
 * through WebUrlTask, which shows a spinner, fires the request through WebProc, polls in the
 * background for the callback and then acts on the result on the UI thread. ProcChkNum picks which
 * of the two requests a task and its callback handle, and mAuthTask lets only one task run at a
 * time.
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

public class ReqOutETH2Activity extends AppCompatActivity {
    /**
     * Holds the application context, which the code casts to HomeApp to read the user's IDs,
     * balance and ETH account; being static, it is shared by every instance of this screen.
     */
    private static Context context;
    private String loActName = "출금신청하기";
    private WebUrlTask mAuthTask = null;
    private TextView txtTitleCaption;
    private String SetPagTitle = "출금신청하기";

    private EditText edtMaxOutPriceEdt;
    private EditText edtAmountEdt;
    private EditText edtNetAmountEdt;
    private EditText edtEthIDEdt;
    private Button btnRequestBtn;


    private WebView mWebView;
    private WebView mWeb2View;
    private WebView wvViewWbv;
    private WebProc webProc;
    /**
     * Divisor that turns the USD amount left after commission into ETH; it starts at 1.0 and is
     * replaced by the server's value once the item list arrives, so until then the net field shows
     * the post-commission USD figure itself.
     */
    private double TransEth = 1.0;
    /**
     * Percentage taken off the amount before conversion; stays 0 until the item list reply sets
     * it.
     */
    private double CommissionPer = 0.0; // 수수료율
    private String GetRandomCode = "";

    private EditText IDHPEdt;
    private boolean ViewHPFlag = false;
    private boolean ChkHPFlag = false;
    private EditText IDConfirmEdt;
    private EditText PwdIDEdt;
    private EditText PwdHPEdt;
    private boolean View2HPFlag = false;
    private boolean Chk2HPFlag = false;
    private EditText PwdConfirmEdt;

    private final int GET_ITEM_LIST = 0;
    private final int REQ_COAL_CHARGE = 1;
    /**
     * Which request the running task and the WebProc callback handle, GET_ITEM_LIST or
     * REQ_COAL_CHARGE; it is read when the callback fires and again in onPostExecute, so it must
     * not change while a task runs.
     */
    private int ProcChkNum = 0;

    /**
     * Entries built from the item list reply, each "field1:field3" of one record; the part before
     * the colon is what the choice dialog copies into the amount field.
     */
    private ArrayList<String> FindDataList = new ArrayList<String>();
    ImageView img_back;
    /**
     * Row picked in the choice dialog; reset to 0 each time the dialog opens, matching its
     * preselected first row.
     */
    private int FndSelIndex = -1;
    /**
     * Held USD amount parsed from HomeApp.getCodaq; a request above it is refused before anything
     * is sent.
     */
    private long CurMyPrice = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reqouteth2);
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        txtTitleCaption = findViewById(R.id.txt_title);
        txtTitleCaption.setText(loActName);

        context = getApplicationContext();

        edtMaxOutPriceEdt = findViewById(R.id.edtMaxOutPrice);

        edtAmountEdt = findViewById(R.id.edtBank);
        edtAmountEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the net ETH after every edit. Example: 100 USD with CommissionPer 5
                // and TransEth 2000 gives 100 * 95 / 100 = 95, then 95 / 2000 = 0.0475, shown as
                // "0.0475". The watcher uses edtNetAmountEdt, which is assigned only further down;
                // this works because nothing edits the amount field before that assignment.
                String AmountStr = edtAmountEdt.getText().toString();
                if (AmountStr.length() > 0) {
                    double cbAmount;
                    try {
                        cbAmount = Double.valueOf(AmountStr);
                    } catch (NumberFormatException e) {
                        // Text that is not a number counts as no amount.
                        edtNetAmountEdt.setText("");
                        return;
                    }
                    double cbValue = (cbAmount * (100 - CommissionPer) / 100) / TransEth;
                    edtNetAmountEdt.setText(String.format("%.4f", cbValue));
                } else {
                    edtNetAmountEdt.setText("");
                }
            }
        });

        edtNetAmountEdt = findViewById(R.id.edtChargeCoal);

        edtEthIDEdt = findViewById(R.id.edtEthID);

        // The application object must be a HomeApp; getCodaq fills both the displayed maximum and
        // CurMyPrice, so it has to be a whole-number string for Long.valueOf.
        HomeApp Homeapp = ((HomeApp) context);
        edtMaxOutPriceEdt.setText(Homeapp.getCodaq());
        CurMyPrice = Long.valueOf(Homeapp.getCodaq());
        edtEthIDEdt.setText(Homeapp.getEtherID());


        btnRequestBtn = findViewById(R.id.btnChargeCoal);
        btnRequestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: USD amount present, ETH amount present, USD parses, USD not
                // above the held balance, ETH account present; the first failure shows its message
                // and nothing is sent.
                String ChangUSD_str = edtAmountEdt.getText().toString();
                if (ChangUSD_str.length() == 0) {
                    AlarmMsg("입력한 출금USD가 없습니다.");
                    return;
                }

                // The ETH amount sent is the text the watcher put in the net field, not a fresh
                // calculation.
                String ChangETH_str = edtNetAmountEdt.getText().toString();
                if (ChangETH_str.length() == 0) {
                    AlarmMsg("입력한 출금ETH가 없습니다.");
                    return;
                }
                // The USD amount is parsed as a long; its field takes whole numbers only. A value
                // too large for a long gets the same prompt as an empty amount.
                long ChangUSD_Val;
                try {
                    ChangUSD_Val = Long.valueOf(ChangUSD_str);
                } catch (NumberFormatException e) {
                    AlarmMsg("입력한 출금USD가 없습니다.");
                    return;
                }
                if (CurMyPrice < ChangUSD_Val) {
                    AlarmMsg("보유USD보다 출금USD가 큽니다.");
                    return;
                }

                String edtEthIDStr = edtEthIDEdt.getText().toString();
                if (edtEthIDStr.length() == 0) {
                    AlarmMsg("입력한 ETH계정이 없습니다.");
                    return;
                }


                HomeApp app = (HomeApp) context;

                // Only one request may be in flight. mAuthTask is cleared again in onPostExecute
                // or onCancelled. The mode is switched only after this check, so a pending reply is
                // read under its own mode.
                if (mAuthTask != null) {
                    return;
                }
                ProcChkNum = REQ_COAL_CHARGE;

                String UrlParam2 = "";
                String UrlParam1 = "";

                // Every value is URL-encoded as UTF-8 so characters such as & or = in the ETH
                // account cannot break the query string; the task appends this string to
                // REQOUTETH_URL.
                UrlParam1 = "i_CenterID=" + encodeParam(String.valueOf(app.getCenID()))
                        + "&i_OwnerID=" + encodeParam(String.valueOf(app.getUserID()))
                        + "&i_ReqPrice=" + encodeParam(ChangUSD_str)
                        + "&i_ETHID=" + encodeParam(edtEthIDStr)
                        + "&i_ETHPrice=" + encodeParam(ChangETH_str);

                // The task constructor already sends the request; execute only starts the
                // background wait for the reply.
                mAuthTask = new WebUrlTask(UrlParam1, UrlParam2);
                mAuthTask.execute((Void) null);


            }
        });

        // On opening, the screen fetches the ETH rate, commission and item list; because mAuthTask
        // is set, the request button does nothing until this reply has been handled.
        ProcChkNum = GET_ITEM_LIST;
        mAuthTask = new WebUrlTask("", "");
        mAuthTask.execute((Void) null);
    }


    /**
     * UTF-8 is a charset every Java platform must support, so the catch turns a checked exception
     * that cannot occur in practice into an unchecked one.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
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
     * Shows a message with one confirm button that only closes the dialog; the screen stays open.
     */
    private void AlarmMsg(String MesStr) {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
        alert_confirm.setTitle(SetPagTitle).setMessage(MesStr);
        alert_confirm.setPositiveButton("확인",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog alert = alert_confirm.create();
        alert.show();
    }

    /**
     * Like AlarmMsg, but confirming closes the screen; used after a successful withdrawal request.
     */
    private void AlarmEndMsg(String MesStr) {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
        alert_confirm.setTitle(SetPagTitle).setMessage(MesStr);
        alert_confirm.setPositiveButton("확인",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        AlertDialog alert = alert_confirm.create();
        alert.show();
    }

    /**
     * Lets the user pick one FindDataList entry and copies the part before the first colon into
     * the amount field, which fires the net ETH recalculation. Row 0 is preselected, so pressing
     * OK without touching the list takes the first entry.
     */
    private void AlarmList_Center_Msg(String pagTile) {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        final String[] original_items = FindDataList.toArray(new String[FindDataList.size()]);

        FndSelIndex = 0;
        ab.setTitle(pagTile);
        ab.setSingleChoiceItems(original_items, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int index) {
                FndSelIndex = index;
            }
        });
        ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String SelItStr = "";

                if (FndSelIndex > -1) {
                    SelItStr = FindDataList.get(FndSelIndex);
                    String[] toks = SelItStr.split(":");
                    edtAmountEdt.setText(toks[0]);
                } else {
                    AlarmMsg("선택한 항목이 없습니다.");
                }
            }
        });
        ab.setNegativeButton("Cancel", null);
        ab.create().show();
    }


    /**
     * Sends the current request through WebProc and waits for its result.
     */
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {

        private final String mUrlParam1;
        private final String mUrlParam2;

        /**
         * Set by the WebProc callback and polled by doInBackground; the background wait ends only
         * once it is true.
         */
        private boolean mReturnFlag = false;
        private String mWebResStr = "";
        /**
         * True when the reply carried the success marker for the current mode.
         */
        private boolean mExistFlag = false;
        /**
         * True when the withdrawal reply carried RES_NOT_CODAQ_OK, which is reported as holding
         * too little USD.
         */
        private boolean mNotCodaqFlag = false;
        private String mWebIDStr = "";

        /**
         * Tied to the activity's window; shown in the constructor and dismissed in onPostExecute
         * or by onDestroy.
         */
        private ProgressDialog pgDlg = new ProgressDialog(ReqOutETH2Activity.this);

        /**
         * Runs on the thread that calls new, the UI thread here, so the spinner appears and the
         * request leaves before execute is called.
         */
        WebUrlTask(String UrlStr1, String UrlStr2) {
            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pgDlg.setMessage("웹서버연동중입니다...");
            pgDlg.show();

            mUrlParam1 = UrlStr1;
            mWebResStr = "";
            mWebIDStr = "";
            mUrlParam2 = UrlStr2;

            mReturnFlag = false;
            mExistFlag = false;
            mNotCodaqFlag = false;

            // A WebProc is built only when none exists; onPostExecute and onCancelled clear
            // webProc, so each task gets one whose listener writes into that task's own fields
            // rather than an earlier task's.
            if (webProc == null) {
                webProc = new WebProc(context, new WebProc.OnResultListener() {
                    @Override
                    public void OnWebReturnInBackground(String AuthStr, String MesStr) {
                    }

                    @Override
                    public void OnWebReturn(String AuthStr, String MesStr, boolean ok, String msg) {
                        // Branches on ProcChkNum as it is when the reply arrives; a reply without
                        // the expected marker leaves mExistFlag false and mWebResStr empty.
                        if (ProcChkNum == GET_ITEM_LIST) {
                            if (MesStr.indexOf(WEBDefine.RES_DATA_OK) > -1) {
                                mWebResStr = MesStr;
                                mReturnFlag = true;
                                mExistFlag = true;
                            } else {
                                mWebResStr = "";
                                mReturnFlag = true;
                                mExistFlag = false;
                            }
                        } else if (ProcChkNum == REQ_COAL_CHARGE) {
                            if (MesStr.indexOf(WEBDefine.RES_RUN_OK) > -1) {
                                mWebResStr = MesStr;
                                mReturnFlag = true;
                                mExistFlag = true;
                            } else if (MesStr.indexOf(WEBDefine.RES_NOT_CODAQ_OK) > -1) {
                                mWebResStr = MesStr;
                                mReturnFlag = true;
                                mNotCodaqFlag = true;
                            } else {
                                mWebResStr = "";
                                mReturnFlag = true;
                                mExistFlag = false;
                            }
                        }

                        // Set again after the branches so the background wait also ends when
                        // ProcChkNum matches neither mode.
                        mReturnFlag = true;
                    }
                }, false);
            }

            // The item list request takes no parameters; the withdrawal request appends the
            // encoded query from the button handler after a question mark.
            if (ProcChkNum == GET_ITEM_LIST) {
                String GetUrl = WEBDefine.GETBANKITEM_URL;
                webProc.setURL(GetUrl);
                webProc.SendWeb("", "");
            } else if (ProcChkNum == REQ_COAL_CHARGE) {
                String GetUrl = WEBDefine.REQOUTETH_URL + "?" + mUrlParam1;
                webProc.setURL(GetUrl);
                webProc.SendWeb("", "");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                // Wait until the web callback has delivered a result.
                while (!mReturnFlag) {
                    // The 300 ms polling has no time limit; it ends only through the callback or
                    // through an interrupt, such as the one cancel(true) sends, which lands in the
                    // catch below.
                    Thread.sleep(300);
                }

            } catch (InterruptedException e) {
                // After cancel(true) the framework calls onCancelled instead of onPostExecute, so
                // this false reaches no handler that shows anything.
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

        @Override
        protected void onPostExecute(final Boolean success) {
            // Runs on the UI thread. Clearing mAuthTask frees the request button, and clearing
            // webProc makes the next task build a WebProc bound to itself.
            mAuthTask = null;
            webProc = null;
            pgDlg.dismiss();
            if (ProcChkNum == GET_ITEM_LIST) {
                FindDataList.clear();
                if (mExistFlag) {
                    // split removes every marker, so index 1 is the text between the first and
                    // second <ETH> markers, or up to the end if there is only one; the
                    // <COMMISSION> value is taken the same way.
                    String[] mem1 = mWebResStr.split("<ETH>");
                    TransEth = Double.valueOf(mem1[1]);
                    mem1 = mWebResStr.split("<COMMISSION>");
                    CommissionPer = Double.valueOf(mem1[1]);
                    // Each chunk between <res> markers that contains DATA_DIV_STR is one record;
                    // split treats DATA_DIV_STR as a regular expression. A record needs at least
                    // four fields, and only fields 1 and 3 are kept, so fields "x", "50", "y",
                    // "ten" become "50:ten".
                    mem1 = mWebResStr.split("<res>");
                    if (mem1.length > 0) {
                        for (int i = 0; i < mem1.length; i++) {
                            if (mem1[i] != null) {
                                if (mem1[i].indexOf(WEBDefine.DATA_DIV_STR) > -1) {
                                    String[] tmMem = mem1[i].split(WEBDefine.DATA_DIV_STR);
                                    if (tmMem.length > 3) {
                                        FindDataList.add(tmMem[1] + ":" + tmMem[3]);
                                    }
                                }
                            }
                        }
                    }

                }
            } else if (ProcChkNum == REQ_COAL_CHARGE) {
                // Only success closes the screen, through the confirm button of AlarmEndMsg; the
                // two failure messages keep it open so the user can change the amount.
                if (mExistFlag) {
                    HomeApp app = (HomeApp) context;
                    AlarmEndMsg("출금신청완료!");
                } else if (mNotCodaqFlag) {
                    AlarmMsg("보유USD보다 출금USD가 큽니다.");
                } else {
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
            mAuthTask = null;
            webProc = null;
        }
    }


    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };

    private static final int REQUEST_READ_CONTACTS = 0;
}
