/*
 * Lets the user pick a deposit item from a list loaded from the web server and then send a deposit
 * request built from the screen's fields. On creation one WebUrlTask loads the item list. Its
 * reply fills FindDataList and FindDataID and sets the conversion divisor TransCodaq. The pick
 * dialog uses these to fill the price and amount fields, and the request button checks the fields
 * and sends them in a second WebUrlTask. Both tasks read ProcChkNum to decide what to send and how
 * to read the reply, so it must be set before a task is constructed.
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

public class ReqCodaqActivity extends AppCompatActivity {
    /**
     * Holds the application context, set in onCreate; it is cast to HomeApp and passed to WebProc.
     */
    private static Context context;
    ImageView img_back;
    private String loActName = "Codaq입금요청하기";

    private EditText edtInCodaqIDEdt, edtPriceEdt, edtAddressEdt, edtBankOwnerEdt, edtAmountEdt;
    private Button btnCopyCodaqIDBtn, btnFindItemBtn, btnRequestBtn;

    // 작업Web Url Task
    private WebUrlTask mAuthTask = null;
    private TextView txtTitleCaption;
    /**
     * A dummy authentication store containing known user names and passwords.
     */
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };
    private String SetPagTitle = "Codaq입금요청하기";
    private WebView mWebView, mWeb2View, wvViewWbv;
    private String GetRandomCode = "";
    private boolean ViewHPFlag = false, ChkHPFlag = false, View2HPFlag = false, Chk2HPFlag = false;
    /**
     * Created by the first task that finds it null and reset to null when a task ends, so each new
     * task builds a WebProc whose listener writes into that task's own fields.
     */
    private WebProc webProc;

    private final int GET_ITEM_LIST = 0;
    private final int REQ_CODAQ_CHARGE = 1;

    private int ProcChkNum = 0;
    /**
     * Divisor read from the item-list reply; it stays 1 until a list loads, so the amount then
     * equals the price.
     */
    private double TransCodaq = 1;

    /**
     * Each entry is "name:price" and shares its index with the item id at the same position in
     * FindDataID.
     */
    private ArrayList<String> FindDataList = new ArrayList<>();
    private int FndSelIndex = -1;
    private ArrayList<String> FindDataID = new ArrayList<>();
    /**
     * Stays empty until an item is picked; it is sent as i_ItemID.
     */
    private String GetItemIDStr = "";

    private static final int REQUEST_READ_CONTACTS = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reqcodaq);

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        txtTitleCaption = findViewById(R.id.txt_title);
        txtTitleCaption.setText(loActName);

        context = this.getApplicationContext();

        edtInCodaqIDEdt = findViewById(R.id.edtInETHID);
        edtPriceEdt = findViewById(R.id.edtBank);
        edtAddressEdt = findViewById(R.id.edtBankNum);
        edtBankOwnerEdt = findViewById(R.id.edtBankOwner);
        edtAmountEdt = findViewById(R.id.edtChargeCoal);

        // The cast works only when the application class is HomeApp.
        HomeApp GetApp = (HomeApp) context;
        edtAddressEdt.setText(GetApp.getCodaqID());
        edtBankOwnerEdt.setText(GetApp.getUserName());

        btnCopyCodaqIDBtn = findViewById(R.id.btnCopyETHID);
        btnCopyCodaqIDBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the text of edtInCodaqIDEdt, not the prefilled address field.
                String InCodaqID = edtInCodaqIDEdt.getText().toString();
                ((HomeApp) getApplication()).ClipCopyTxt(InCodaqID);

                AlarmMsg("계정복사완료!");
            }
        });

        btnFindItemBtn = findViewById(R.id.btnFindBank);
        btnFindItemBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmList_Center_Msg("입금상품을 선택하세요.");
            }
        });

        btnRequestBtn = findViewById(R.id.btnChargeCoal);
        btnRequestBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in this order, and the first empty one shows its message and
                // stops the request.
                String GetItemPrice = edtPriceEdt.getText().toString();
                if(GetItemPrice.length() == 0) {
                    AlarmMsg("선택한 충전금액이 없습니다.");
                    return;
                }
                String GetCodaqID = edtAddressEdt.getText().toString();
                if(GetCodaqID.length() == 0) {
                    AlarmMsg("입력한 Codaq계정이 없습니다.");
                    return;
                }
                String OwnerName = edtBankOwnerEdt.getText().toString();
                if(OwnerName.length() == 0) {
                    AlarmMsg("입력한 송금자명이 없습니다.");
                    return;
                }
                String CodaqAmountStr = edtAmountEdt.getText().toString();
                if(CodaqAmountStr.length() == 0) {
                    AlarmMsg("입력한 Codaq입금량이 없습니다.");
                    return;
                }

                HomeApp GetApp = (HomeApp) context;

                // A request already running makes the button do nothing; onPostExecute or
                // onCancelled clears mAuthTask to allow the next one.
                if (mAuthTask != null) {
                    return;
                }
                // Must be set before the task is built, because the WebUrlTask constructor sends
                // the request right away.
                ProcChkNum = REQ_CODAQ_CHARGE;

                // Build the deposit request parameters and send them in a background task.
                String GetUrlParam = "i_CenterID=" + encodeParam(GetApp.getCenID()) + "&i_OwnerID=" + encodeParam(GetApp.getUserID()) +
                        "&i_ReqPrice=" + encodeParam(GetItemPrice) + "&i_ETHAddress=" + encodeParam(GetCodaqID) + "&i_SndOwnName=" + encodeParam(OwnerName) +
                        "&i_ETHPrice=" + encodeParam(CodaqAmountStr) + "&i_ItemID=" + encodeParam(GetItemIDStr);

                // The first argument becomes the query string appended to REQCODAQ_URL after "?".
                mAuthTask = new WebUrlTask(GetUrlParam, "");
                mAuthTask.execute((Void) null);
            }
        });

        // 품목리스트
        ProcChkNum = GET_ITEM_LIST;
        // The list loads as soon as the screen opens; if the pick dialog is opened before the
        // reply arrives, its list is empty.
        mAuthTask = new WebUrlTask("", "");
        mAuthTask.execute((Void) null);
    }

    @Override
    protected void onDestroy() {
        // A request still running goes with the screen, so neither its spinner nor its reply is
        // shown on a window that is gone.
        if (mAuthTask != null) {
            // Dismisses the spinner that the task's constructor showed before the task is
            // cancelled.
            mAuthTask.pgDlg.dismiss();
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Encodes a value as UTF-8 form data, so "Kim Lee" becomes "Kim+Lee" and "&" becomes "%26",
     * and no value can split the parameter list.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The platform always supports UTF-8, so in practice this empty-string fallback is not
            // reached.
            return "";
        }
    }

    private void AlarmMsg(String GetMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(SetPagTitle).setMessage(GetMsg);
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Unlike AlarmMsg, pressing OK here closes the screen; the dialog is shown after a successful
     * request.
     */
    private void AlarmEndMsg(String GetMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(SetPagTitle).setMessage(GetMsg);
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void AlarmList_Center_Msg(String GetTxt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String[] FindTxtArr = FindDataList.toArray(new String[0]);
        // Starts at 0 to match the item checked by default, so pressing OK without touching the
        // list picks the first item; with an empty list, 0 fails the size check and the "nothing
        // selected" message shows.
        FndSelIndex = 0;

        builder.setTitle(GetTxt);
        builder.setSingleChoiceItems(FindTxtArr, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FndSelIndex = which;
            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (FndSelIndex > -1 && FndSelIndex < FindDataList.size()) {
                    // Takes the price from an entry such as "Gold:10000"; with TransCodaq 2500 the
                    // amount is 10000 / 2500, written as "4.0000".
                    String[] GetDt = FindDataList.get(FndSelIndex).split(":");
                    double GetChargeCodaq = Double.valueOf(GetDt[1]) / TransCodaq;
                    // The price goes into the price field, which the request button sends as
                    // i_ReqPrice.
                    edtPriceEdt.setText(GetDt[1]);
                    // The four-decimal format follows the device's default locale.
                    edtAmountEdt.setText(String.format("%.4f", GetChargeCodaq));
                    // FindDataID is filled in step with FindDataList, so the same index gives this
                    // item's id.
                    GetItemIDStr = FindDataID.get(FndSelIndex);
                } else {
                    AlarmMsg("선택한 항목이 없습니다.");
                }
            }
        });
        // Cancel leaves the fields and the chosen item id as they were.
        builder.setNegativeButton("Cancel", null);
        builder.create().show();
    }

    /**
     * Sends a request to the web server and waits in the background for its result.
     */
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {
        private final String mUrlParam1, mUrlParam2;
        /**
         * mReturnFlag ends the wait in doInBackground once the web callback has run. mExistFlag
         * records whether the reply carried the expected OK marker.
         */
        private boolean mReturnFlag = false, mExistFlag = false;
        private String mWebResStr = "", mWebIDStr = "";
        private ProgressDialog pgDlg;

        WebUrlTask(String Param1, String Param2) {
            // processDialog
            pgDlg = new ProgressDialog(ReqCodaqActivity.this);
            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pgDlg.setMessage("웹서버연동중입니다...");
            pgDlg.show();

            mUrlParam1 = Param1;
            mWebResStr = ""; mWebIDStr = "";
            mUrlParam2 = Param2;
            mReturnFlag = false; mExistFlag = false;

            if(webProc == null) {
                webProc = new WebProc(context, new WebProc.OnResultListener() {
                    @Override
                    public void OnWebReturn(String LinkUrl, String Result, boolean ok, String msg) {
                        // ProcChkNum is read when the reply arrives, so it has to keep the value
                        // it had when the request was sent.
                        if (ProcChkNum == GET_ITEM_LIST) { // 충전분류리스트 읽기
                            if (Result.indexOf(WEBDefine.RES_DATA_OK) > -1) {
                                mWebResStr = Result; mReturnFlag = true; mExistFlag = true;
                            } else {
                                mWebResStr = ""; mReturnFlag = true; mExistFlag = false;
                            }
                        } else if (ProcChkNum == REQ_CODAQ_CHARGE) {
                            if (Result.indexOf(WEBDefine.RES_RUN_OK) > -1) {
                                mWebResStr = Result; mReturnFlag = true; mExistFlag = true;
                            } else {
                                mWebResStr = ""; mReturnFlag = true; mExistFlag = false;
                            }
                        }
                        // Set here for both kinds of request, so the wait always ends once a reply
                        // comes.
                        mReturnFlag = true;
                    }

                    @Override
                    public void OnWebReturnInBackground(String LinkUrl, String Result) {
                    }
                }, false);
            }

            // The item list is fetched with no query string, while the deposit request carries the
            // encoded fields.
            if(ProcChkNum == GET_ITEM_LIST) {
                String GetLoadUrl_ID = WEBDefine.GETBANKITEM_URL; // 입금품목리스트
                webProc.setURL(GetLoadUrl_ID);
                webProc.SendWeb("", "");
            } else if(ProcChkNum == REQ_CODAQ_CHARGE) {
                String GetLoadUrl_ID = WEBDefine.REQCODAQ_URL + "?" + mUrlParam1; //Codaq입금요청하기
                webProc.setURL(GetLoadUrl_ID);
                webProc.SendWeb("", "");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Polls the flag every 300 ms. cancel(true) from onDestroy interrupts the sleep, and
            // the task then returns false.
            try {
                // Wait until the web result has arrived.
                while(!mReturnFlag)
                    Thread.sleep(300);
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

        /**
         * The returned value is not read here; the result of either request is taken from
         * mExistFlag and mWebResStr.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            // Clearing both lets the next request start and makes it build a WebProc bound to
            // itself.
            mAuthTask = null;
            webProc = null;
            pgDlg.dismiss();

            if(ProcChkNum == GET_ITEM_LIST) {
                // Both lists are cleared before parsing, so a failed load leaves the pick dialog
                // empty instead of showing old items.
                FindDataList.clear();
                FindDataID.clear();
                if (mExistFlag) {
                    // Index 1 is the text after the first "<CODAQ>" marker, up to the next marker
                    // or the end, and it becomes the divisor used by the pick dialog.
                    String[] GetCpStr = mWebResStr.split("<CODAQ>");
                    TransCodaq = Double.valueOf(GetCpStr[1]);

                    // The reply is cut at each "<res>"; segments holding DATA_DIV_STR are split
                    // into fields, and only those with at least four fields are added. Field 0 is
                    // the id, field 1 the name and field 3 the price.
                    String[] FndArr = mWebResStr.split("<res>"); // 충전품목
                    if (FndArr.length > 0) {
                        String[] GetDt;
                        for (int iLop = 0; iLop < FndArr.length; iLop++) {
                            if (FndArr[iLop] != null) {
                                if (FndArr[iLop].indexOf(WEBDefine.DATA_DIV_STR) > -1) {
                                    GetDt = FndArr[iLop].split(WEBDefine.DATA_DIV_STR);
                                    if (GetDt.length > 3) { // 0.아이디 1.명칭 3.결제금액
                                        FindDataList.add(GetDt[1] + ":" + GetDt[3]);
                                        FindDataID.add(GetDt[0]);
                                    }
                                }
                            }
                        }
                    }
                }
            } else if(ProcChkNum == REQ_CODAQ_CHARGE) {
                // On success the closing dialog ends the screen; on failure the screen stays open
                // with its fields, so the user can send again.
                if (mExistFlag) {
                    AlarmEndMsg("입금요청완료!");
                } else {
                    AlarmMsg("입금요청에 실패하였습니다.");
                }
            }
        }

        @Override
        protected void onProgressUpdate( Void... values )
        {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            // Clears the same shared state as onPostExecute when the task is cancelled, for
            // example from onDestroy.
            mAuthTask = null;
            webProc = null;
        }
    }
}
