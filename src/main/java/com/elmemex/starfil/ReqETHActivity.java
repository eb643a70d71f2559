/*
 * Shows a deposit-request screen: on start it fetches a list of charge packages and an ETH
 * conversion rate from the server. The user picks a package to fill the price and ETH amount, then
 * sends the filled form as a query-string request. Both server calls go through the inner
 * WebUrlTask, which fires its request from the constructor through a WebProc. It then waits on a
 * background thread until the WebProc callback sets a flag, and handles the reply on the UI
 * thread. The shared field ProcChkNum says which call is running, and mAuthTask allows only one
 * task at a time.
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

public class ReqETHActivity extends AppCompatActivity {

    ImageView img_back;
    private TextView txtTitleCaption;

    private String loActName = "입금요청하기";

    /* Web active var.... */
    private WebView mWebView, mWeb2View, wvViewWbv;
    /**
     * Task in flight; while it is non-null new requests are ignored, and it is cleared when the
     * task finishes or is cancelled.
     */
    private WebUrlTask mAuthTask = null;

    private String SetPagTitle = "입금요청하기";
    private String GetRandomCode = "";

    private boolean ViewHPFlag = false;
    private boolean ChkHPFlag = false;
    private boolean View2HPFlag = false;
    private boolean Chk2HPFlag = false;

    private WebProc webProc;
    /**
     * Application context, cast to HomeApp in several places, so the app's Application class must
     * be HomeApp; it is also handed to WebProc.
     */
    private static Context context;

    private EditText IDHPEdt, PwdHPEdt;
    private EditText IDConfirmEdt, PwdConfirmEdt, PwdIDEdt;

    /*Contact==============================*/
    /**
     * Id to identity READ_CONTACTS permission request.
     */
    private static final int REQUEST_READ_CONTACTS = 0;

    /**
     * A dummy authentication store containing known user names and passwords.
     */
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };

     /*Layout var*/
    private EditText edtInETHIDEdt,   //입금 ETH ID
                     edtPriceEdt,     //충전패키지금액
                     edtAddressEdt,   //ETH계정
                     edtBankOwnerEdt,  //송금자명
                     edtAmountEdt;     //충전받을 ETH양

    //충전신청을 위한 상태정보.
    private final int GET_ITEM_LIST = 0;
    private final int REQ_ETH_CHARGE = 1;
    /**
     * Which server call is running (GET_ITEM_LIST or REQ_ETH_CHARGE); the task constructor, the
     * WebProc callback and onPostExecute all read it, so it must be set before a WebUrlTask is
     * created.
     */
    private int ProcChkNum = 0;

    //충전패키지금액를 ETH로 전환해야 함.
    private double TransEth = 1.0;

    //컨트롤 버튼...
    private Button btnCopyETHIDBtn,
            btnFindItemBtn, //충전패키지 선택
            btnRequestBtn; //충전요청하기.

    /* 충전패키지금액 */
    private ArrayList<String> FindDataList = new ArrayList<>();
    /**
     * Row chosen in the package dialog; reset to 0 each time the dialog opens.
     */
    private int FndSelIndex = -1;
    /**
     * Package IDs kept parallel to FindDataList: entry i here is the ID of the "name:price" entry
     * i there.
     */
    private ArrayList<String> FindDataID = new ArrayList<>();
    /**
     * ID of the chosen package, sent as i_ItemID; stays empty until a package is confirmed in the
     * dialog.
     */
    private String GetItemIDStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reqeth);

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

        edtInETHIDEdt = findViewById(R.id.edtInETHID);
        edtPriceEdt = findViewById(R.id.edtBank);
        edtAddressEdt = findViewById(R.id.edtBankNum);
        edtBankOwnerEdt = findViewById(R.id.edtBankOwner);
        edtAmountEdt = findViewById(R.id.edtChargeCoal);

        HomeApp loApp = (HomeApp) context;

        // Account and sender name are prefilled from the values held by HomeApp, and the user may
        // still edit them.
        edtAddressEdt.setText(loApp.getEtherID());
        edtBankOwnerEdt.setText(loApp.getUserName());

        btnCopyETHIDBtn = findViewById(R.id.btnCopyETHID);
        btnCopyETHIDBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ClipData = edtInETHIDEdt.getText().toString();
                HomeApp HApp = (HomeApp) getApplication();
                HApp.ClipCopyTxt(ClipData);
                AlarmMsg("계정복사완료!");
            }
        });

        btnFindItemBtn = findViewById(R.id.btnFindBank);
        btnFindItemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choices come from FindDataList, which stays empty until the list fetch
                // started in onCreate has finished.
                AlarmList_Center_Msg("입금상품을 선택하세요.");
            }
        });

        btnRequestBtn = findViewById(R.id.btnChargeCoal);
        btnRequestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //실제요청을 보냄.
                String FPrice = edtPriceEdt.getText().toString();
                // Each empty field shows its own message and stops the send; text is not trimmed,
                // so a field of spaces passes.
                if (FPrice.length() == 0) {
                    AlarmMsg("선택한 충전금액이 없습니다.");
                    return;
                }
                String EthId = edtAddressEdt.getText().toString();
                if (EthId.length() == 0) {
                    AlarmMsg("입력한 ETH계정이 없습니다.");
                    return;
                }
                String FPName = edtBankOwnerEdt.getText().toString();
                if (FPName.length() == 0) {
                    AlarmMsg("입력한 송금자명이 없습니다.");
                    return;
                }
                String FAmount = edtAmountEdt.getText().toString();
                if (FAmount.length() == 0) {
                    AlarmMsg("입력한 ETH입금량이 없습니다.");
                    return;
                }
                //요청한다.
                HomeApp loApp = (HomeApp) context;
                // Taps are ignored while any task runs, including the list fetch started in
                // onCreate.
                if (mAuthTask != null) {
                    return;
                }
                // Must be set before the task is built, because the constructor picks the URL from
                // it.
                ProcChkNum = REQ_ETH_CHARGE;
                // Each value is URL-encoded so that '&', '=' or non-ASCII text typed by the user
                // cannot split or break the query string.
                String urlParam = "i_CenterID=" + encodeParam(String.valueOf(loApp.getCenID())) +
                        "&i_OwnerID=" + encodeParam(String.valueOf(loApp.getUserID())) +
                        "&i_ReqPrice=" + encodeParam(FPrice) +
                        "&i_ETHAddress=" + encodeParam(EthId) + "&i_SndOwnName=" + encodeParam(FPName) +
                        "&i_ETHPrice=" + encodeParam(FAmount) +
                        "&i_ItemID=" + encodeParam(GetItemIDStr);
                mAuthTask = new WebUrlTask(urlParam, "");
                mAuthTask.execute((Void) null);
            }
        });

        //상품리스트를 요청한다.
        ProcChkNum = GET_ITEM_LIST;
        // The list fetch starts as soon as the screen is built; its reply fills FindDataList,
        // FindDataID and TransEth.
        mAuthTask = new WebUrlTask("", "");
        mAuthTask.execute((Void) null);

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
     * Encodes one query value as UTF-8; if the encoding is refused the value is sent as an empty
     * string.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private void AlarmMsg(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(SetPagTitle).setMessage(message);
        dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.create().show();
    }

    /**
     * Like AlarmMsg, but confirming the dialog closes the screen; used after a successful deposit
     * request.
     */
    private void AlarmEndMsg(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(SetPagTitle).setMessage(message);
        dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.create().show();
    }

    private void AlarmList_Center_Msg(String title) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        CharSequence[] mItems = FindDataList.toArray(new CharSequence[FindDataList.size()]);

        // Matches the preselected row 0, so pressing OK without tapping a row takes the first
        // package.
        FndSelIndex = 0;

        ad.setTitle(title);
        ad.setSingleChoiceItems(mItems, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FndSelIndex = which;
            }
        });
        ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With an empty list, index 0 is not below size 0, so the user gets the
                // no-selection message instead.
                if (FndSelIndex > -1 && FndSelIndex < FindDataList.size()) {
                    String[] GetStrTmp = FindDataList.get(FndSelIndex).split(":");
                    // The text after the first colon is the price in the package's currency,
                    // divided by TransEth; for "Basic:100000" with TransEth 2500000 the amount is
                    // 0.04, shown as "0.0400".
                    double lfAmount = Double.valueOf(GetStrTmp[1]) / TransEth;
                    edtPriceEdt.setText(GetStrTmp[1]);
                    edtAmountEdt.setText(String.format("%.4f", lfAmount));
                    // Same index into the parallel ID list, so the ID sent matches the package
                    // shown.
                    GetItemIDStr = FindDataID.get(FndSelIndex);
                } else {
                    AlarmMsg("선택한 항목이 없습니다.");
                }
            }
        });
        ad.setNegativeButton("Cancel", null);
        ad.create().show();
    }

    /*WEBURL*/
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog pgDlg;
        private String mWebResStr = "";
        private String mWebIDStr = "";
        private final String mUrlParam1;
        private final String mUrlParam2;
        private boolean mReturnFlag;
        private boolean mExistFlag;

        /**
         * Shows the spinner and sends the request right away on the calling thread; execute()
         * afterwards only waits for the reply and handles it.
         */
        WebUrlTask(String urlParam1, String urlParam2) {
            pgDlg = new ProgressDialog(ReqETHActivity.this);
            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pgDlg.setMessage("웹서버연동중입니다...");
            pgDlg.show();
            mUrlParam1 = urlParam1;
            mWebResStr = "";
            mWebIDStr = "";
            mUrlParam2 = urlParam2;
            mReturnFlag = false;
            mExistFlag = false;

            String Url;
            // The listener writes into this task's fields, so webProc is reset to null after each
            // task; the next task then builds a new WebProc bound to its own fields.
            if (webProc == null) {
                webProc = new WebProc(context, new WebProc.OnResultListener() {
                    @Override
                    public void OnWebReturn(String url, String result, boolean ok, String msg) {
                        if (ProcChkNum == GET_ITEM_LIST) {
                            // The list call succeeds when the reply holds RES_DATA_OK, and the
                            // charge call when it holds RES_RUN_OK; any other reply leaves
                            // mExistFlag false.
                            if (result.indexOf(WEBDefine.RES_DATA_OK) > -1) {
                                mWebResStr = result;
                                mReturnFlag = true;
                                mExistFlag = true;
                            } else {
                                mWebResStr = "";
                                mReturnFlag = true;
                                mExistFlag = false;
                            }
                        } else if (ProcChkNum == REQ_ETH_CHARGE) {
                            if (result.indexOf(WEBDefine.RES_RUN_OK) > -1) {
                                mWebResStr = result;
                                mReturnFlag = true;
                                mExistFlag = true;
                            } else {
                                mWebResStr = "";
                                mReturnFlag = true;
                                mExistFlag = false;
                            }
                        }

                        // Set on every path, even when ProcChkNum matches neither call, so the
                        // wait loop in doInBackground always ends once the callback has run.
                        mReturnFlag = true;
                    }

                    @Override
                    public void OnWebReturnInBackground(String url, String result) {
                    }
                }, false);
            }

            if (ProcChkNum == GET_ITEM_LIST) {
                Url = WEBDefine.GETBANKITEM_URL;
                webProc.setURL(Url);
                webProc.SendWeb("", "");
            } else if (ProcChkNum == REQ_ETH_CHARGE) {
                Url = WEBDefine.REQETH_URL + "?" + mUrlParam1;
                webProc.setURL(Url);
                webProc.SendWeb("", "");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Polls every 300 ms with no timeout, so the spinner stays up until WebProc calls
                // back; cancel(true) interrupts the sleep and ends the wait with false.
                while (true) {
                    if (mReturnFlag) {
                        break;
                    }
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

        /**
         * Takes its outcome from mExistFlag and mWebResStr as set by the WebProc callback,
         * branching on ProcChkNum.
         */
        @Override
        protected void onPostExecute(final Boolean success) {

            // Cleared before the reply is handled, so the next tap can start a new request with a
            // fresh WebProc.
            mAuthTask = null;
            webProc = null;
            pgDlg.dismiss();

            if (ProcChkNum == GET_ITEM_LIST) {
                //상품리스트를 가져온다.
                FindDataList.clear();
                // Both lists are emptied first, so a failed fetch leaves the picker empty instead
                // of showing stale packages.
                FindDataID.clear();
                if (mExistFlag) {
                    String[] FindTitleList;
                    //ETH값취득함.
                    String[] CutStrTmp;
                    CutStrTmp = mWebResStr.split("<ETH>");
                    // The whole segment after the first "<ETH>" marker must parse as a double; it
                    // becomes the divisor used by the package picker.
                    TransEth = Double.valueOf(CutStrTmp[1]);

                    //본문 자름
                    CutStrTmp = mWebResStr.split("<res>");
                    if (CutStrTmp.length > 0) {
                        for (int GetIdxSu = 0; GetIdxSu < CutStrTmp.length; GetIdxSu++) {
                            // Only pieces containing DATA_DIV_STR are read, so the leading text
                            // before the first "<res>" and any other piece without the divider is
                            // skipped.
                            if (CutStrTmp[GetIdxSu] != null && CutStrTmp[GetIdxSu].indexOf(WEBDefine.DATA_DIV_STR) > -1) {
                                FindTitleList = CutStrTmp[GetIdxSu].split(WEBDefine.DATA_DIV_STR);

                                // A row needs at least four fields: [0] is the ID, [1] the name
                                // and [3] the price, while [2] is ignored. The picker takes the
                                // text after the first colon as the price, so a name with a colon
                                // would shift it.
                                if (FindTitleList.length > 3) {
                                    FindDataList.add(FindTitleList[1] + ":" + FindTitleList[3]);
                                    FindDataID.add(FindTitleList[0]);
                                }
                            }
                        }
                    }
                }
            } else if(ProcChkNum == REQ_ETH_CHARGE){
                //입금요청하기
                if(mExistFlag){
                    // On success the dialog closes the screen; on failure the form stays filled so
                    // the user can send again.
                    AlarmEndMsg("입금요청완료!");
                }else{
                    AlarmMsg("입금요청에 실패하였습니다.");
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Resets the same shared state as onPostExecute but shows nothing; the spinner is
         * dismissed by onDestroy, which issues the cancel.
         */
        @Override
        protected void onCancelled() {
            mAuthTask = null;
            webProc = null;
        }
    }
}
