/*
 * Lets a signed-in user request a FIL deposit. On opening, it fetches a product list and an
 * exchange rate from a web service, lets the user pick a product to fill in the price and FIL
 * amount, and submits the request as a query string. Every network call goes through WebUrlTask,
 * which fires a WebProc request in its constructor and then waits in the background until the
 * WebProc listener flags a reply. ProcChkNum is shared state that tells the constructor which URL
 * to call, the listener which success marker to look for, and onPostExecute how to handle the
 * reply. A non-null mAuthTask marks a call in flight and blocks starting another.
 */
package com.elmemex.starfil;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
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
import java.util.ArrayList;

public class ReqFILActivity extends AppCompatActivity {
    /**
     * Holds the application context, set in onCreate and cast to HomeApp wherever user, center or
     * FIL account data is needed.
     */
    private static Context context;
    /**
     * Read only by doInBackground when it chooses its return value.
     */
    private static final String[] DUMMY_CREDENTIALS = {"foo@example.com:hello", "bar@example.com:world"};

    private String loActName = "입금요청하기";
    private WebUrlTask mAuthTask = null;
    private String SetPagTitle = "입금요청하기";
    private String GetRandomCode = "";

    private boolean ViewHPFlag = false;
    private boolean ChkHPFlag = false;
    private boolean View2HPFlag = false;
    private boolean Chk2HPFlag = false;

    /**
     * The two values ProcChkNum takes; each task is built and its reply handled according to
     * whichever one is current.
     */
    private final int GET_ITEM_LIST = 0; // 웹연동 구분번호
    private final int REQ_FIL_CHARGE = 1;
    private int  ProcChkNum = GET_ITEM_LIST;
    /**
     * Exchange rate parsed from the product list reply and used as the divisor that turns a price
     * into a FIL amount; it stays 1 until the list loads.
     */
    private double TransFIL = 1;
    /**
     * Display entries of the form "name:price", kept index-aligned with FindDataID because both
     * are filled in pairs.
     */
    private ArrayList<String> FindDataList = new ArrayList<String>();    // 웹에 배열

    /**
     * -1 means nothing chosen; the selection dialog resets it to 0 each time it opens.
     */
    private int FndSelIndex = -1;
    private ArrayList<String> FindDataID = new ArrayList<String>();    // 웹에 배열
    /**
     * Product ID of the last chosen entry, sent as i_ItemID; it stays empty until a product is
     * picked.
     */
    private String GetItemIDStr = "";

    private EditText IDHPEdt, PwdHPEdt, IDConfirmEdt, PwdConfirmEdt, PwdIDEdt;
    private EditText  edtInFILIDEdt, edtPriceEdt, edtAddressEdt, edtBankOwnerEdt, edtAmountEdt;
    private Button btnCopyFILIDBtn, btnFindItemBtn, btnRequestBtn;

    ImageView img_back;
    private TextView txtTitleCaption;
    private WebProc webProc;
    private WebView wvViewWbv, mWebView, mWeb2View;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reqfil);

        img_back =  findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        txtTitleCaption = findViewById(R.id.txt_title);
        txtTitleCaption.setText(loActName);

        context = getApplicationContext();
        edtInFILIDEdt = findViewById(R.id.edtInETHID);
        edtPriceEdt = findViewById(R.id.edtBank);
        edtAddressEdt = findViewById(R.id.edtBankNum);
        edtBankOwnerEdt = findViewById(R.id.edtBankOwner);
        edtAmountEdt = findViewById(R.id.edtChargeCoal);


        // The cast works only because the application object of this app is a HomeApp; it
        // pre-fills the FIL account and sender name.
        HomeApp ha = (HomeApp) context;
        edtAddressEdt.setText(ha.getFilID());
        edtBankOwnerEdt.setText(ha.getUserName());

        btnCopyFILIDBtn = findViewById(R.id.btnCopyETHID);
        btnCopyFILIDBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                String getStr = edtInFILIDEdt.getText().toString();
                ((HomeApp) getApplication()).ClipCopyTxt(getStr);
                AlarmMsg("계정복사완료!");


            }
        });

        btnFindItemBtn = findViewById(R.id.btnFindBank);
        btnFindItemBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                AlarmList_Center_Msg("입금상품을 선택하세요.");

            }
        });

        btnRequestBtn = findViewById(R.id.btnChargeCoal);
        btnRequestBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                /////////////////////////////////////////
                // 입력 값 검증 및 입력 값 읽기
                String i_ReqPrice = edtPriceEdt.getText().toString();
                if (i_ReqPrice.length() == 0) {
                    AlarmMsg("선택한 충전금액이 없습니다.");
                    return;
                }

                String i_ETHAddress = edtAddressEdt.getText().toString();
                if (i_ETHAddress.length() == 0) {
                    AlarmMsg("입력한 FIL계정이 없습니다.");
                    return;
                }

                String i_SndOwnName = edtBankOwnerEdt.getText().toString();
                if (i_SndOwnName.length() == 0) {
                    AlarmMsg("입력한 송금자명이 없습니다.");
                    return;
                }
                else
                    i_SndOwnName = i_SndOwnName.trim(); // 앞뒤 스페이스

                String i_ETHPrice = edtAmountEdt.getText().toString();
                if (i_ETHPrice.length() == 0) {
                    AlarmMsg("입력한 FIL입금량이 없습니다.");
                    return;
                }

                HomeApp ha = (HomeApp) context;

                // 웹연동 진행중인지 확인함.
                if (mAuthTask != null) {
                    return;
                }

                // Must be set before the WebUrlTask is constructed, because the constructor picks
                // its URL from this value.
                ProcChkNum = REQ_FIL_CHARGE;

                // 연동 문자열 정의
                String URLSTR = "i_CenterID=" + encodeParam(ha.getCenID()) + "&i_OwnerID=" + encodeParam(ha.getUserID()) + "&i_ReqPrice="+encodeParam(i_ReqPrice)
                                +"&i_ETHAddress="+encodeParam(i_ETHAddress) + "&i_SndOwnName="+encodeParam(i_SndOwnName)+"&i_ETHPrice="+encodeParam(i_ETHPrice)
                        +"&i_ItemID="+encodeParam(GetItemIDStr)+"&i_ExFilKrw="+TransFIL;
                mAuthTask = new WebUrlTask(URLSTR , "");
                mAuthTask.execute((Void) null);

            }
        });


        mWebView = findViewById(R.id.wvView);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClientClass());

        ProcChkNum = GET_ITEM_LIST;

        // 기본 상품리스트 가져오기 - 웹동작
        mAuthTask = new WebUrlTask("" , "");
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
     * UTF-8 is a charset every Java platform must support, so the empty-string fallback is not
     * expected to run in practice.
     */
    private static String encodeParam(String value) {
        try {
            // Example: "A&B C" becomes "A%26B+C", so an & or = inside a value cannot split the
            // query string.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private void AlarmMsg(String PMsg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(SetPagTitle).setMessage(PMsg);

        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void AlarmEndMsg(String PMsg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(SetPagTitle).setMessage(PMsg);

        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }



    private void AlarmList_Center_Msg(String PMsg){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        // If the list is empty because the fetch failed or has not finished, the dialog has no
        // rows, and OK shows the nothing-selected message because 0 is not less than 0.
        final String[] cs = FindDataList.toArray((new String[0]));

        //the selected item
        FndSelIndex = 0;

        dialogBuilder.setTitle(PMsg);
        dialogBuilder.setSingleChoiceItems(cs, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FndSelIndex = which;
            }
        });
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, int i) {
                if(FndSelIndex > -1 && FndSelIndex < FindDataList.size()){
                    String[] arrStr = FindDataList.get(FndSelIndex).split(":");
                    // Example: the entry "Basic:30000" with TransFIL 1500 puts 30000 in the price
                    // field and 20.0000 in the amount field.
                    double filAmount = Double.valueOf(arrStr[1]) / TransFIL;
                    edtPriceEdt.setText(arrStr[1]);
                    edtAmountEdt.setText(String.format("%.4f", filAmount));

                    // The same index is valid in FindDataID because the two lists are filled
                    // together.
                    GetItemIDStr = FindDataID.get(FndSelIndex);

                }
                else {
                    AlarmMsg("선택한 항목이 없습니다.");
                }

            }
        });
        dialogBuilder.setNegativeButton("Cancel", null);
        dialogBuilder.create().show();
    }



    // ///////////////////////////////////////////////////////////////////////////////
    // 웹뷰동작
    // ///////////////////////////////////////////////////////////////////////////////
    private class WebViewClientClass extends WebViewClient {
        /**
         * Loads every followed link inside this same WebView instead of handing it to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!ViewHPFlag) {
                ViewHPFlag = true;
            }

            super.onPageFinished(view, url);
        }
    }


    // 원격 웹에 접속해서 데이터 가져오는 루틴
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {
        private final String mUrlParam1;
        private final String mUrlParam2;

        private String mWebResStr ="";
        private String mWebIDStr ="";

        private boolean mReturnFlag;
        private boolean mExistFlag;

        /**
         * Built with the activity as its owner, because a dialog needs a window context.
         */
        private ProgressDialog pgDlg = new ProgressDialog(ReqFILActivity.this);

        WebUrlTask(String UrlParam1, String UrlParam2) {
            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pgDlg.setMessage("웹서버연동중입니다...");
            pgDlg.show();

            mUrlParam1 = UrlParam1;
            mWebResStr =  "";
            mWebIDStr =  "";
            mUrlParam2 = UrlParam2;

            // Reset before SendWeb, so a reply that arrives quickly is not overwritten by these
            // defaults.
            mReturnFlag = false;
            mExistFlag = false;

            // Reused only while non-null. onPostExecute and onCancelled null it, so the next task
            // creates a new WebProc whose listener writes into that new task's fields rather than
            // into a finished task's fields.
            if (webProc == null) {
                webProc = new WebProc(context, new WebProc.OnResultListener() {
                    @Override
                    public void OnWebReturn(String req_url, String response, boolean ok, String msg) {

                        if(ProcChkNum == GET_ITEM_LIST){
                            // A reply counts as found only if it contains the marker for the
                            // current call; otherwise mWebResStr is emptied and mExistFlag stays
                            // false.
                            if(response.indexOf(WEBDefine.RES_DATA_OK) > -1){
                                mWebResStr = response;
                                mReturnFlag = true;
                                mExistFlag = true;
                            }
                            else {
                                mWebResStr =  "";
                                mReturnFlag = true;
                                mExistFlag = false;
                            }
                        }
                        else if(ProcChkNum == REQ_FIL_CHARGE){
                            if(response.indexOf(WEBDefine.RES_RUN_OK) > -1){
                                mWebResStr = response;
                                mReturnFlag = true;
                                mExistFlag = true;
                            }
                            else {
                                mWebResStr =  "";
                                mReturnFlag = true;
                                mExistFlag = false;
                            }
                        }
                        // Set whatever ProcChkNum holds, so the waiting loop always ends once any
                        // reply arrives.
                        mReturnFlag = true;

                    }

                    @Override
                    public void OnWebReturnInBackground(String req_url, String response) {

                    }
                }, false);
            }

            // The request is sent here, on the thread that creates the task, before execute starts
            // the background wait.
            if(ProcChkNum == GET_ITEM_LIST){
                String strURL = WEBDefine.GETBANKFILITEM_URL ;
                webProc.setURL(strURL);
                webProc.SendWeb("","");
            }
            else if(ProcChkNum == REQ_FIL_CHARGE){
                String strURL = WEBDefine.REQFIL_URL + "?" +  mUrlParam1;
                webProc.setURL(strURL);
                webProc.SendWeb("","");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // 웹 응답이 올 때까지 대기
            while(mReturnFlag == false) {

                if (!mReturnFlag) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        return false;
                    }
                }
            }

            // 조회결과가 맞으면 true 없으면 false
            for (String credential : DUMMY_CREDENTIALS) {
                // mUrlParam1 검사
                String[] pieces = credential.split(":");
                if (pieces[0].equals(mUrlParam1)) {
                    return pieces[1].equals(mUrlParam2);
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Clearing mAuthTask allows the request button to start a new call.
            mAuthTask = null;
            webProc = null;

            pgDlg.dismiss();

            if(ProcChkNum == GET_ITEM_LIST){

                FindDataList.clear();
                FindDataID.clear();

                if (mExistFlag) {
                    // 수신완료된 웹페이지 문자열 처리 : 우선적으로 FIL가격 처리 후 항목 처리, 없으면 참조못함
                    String[] setStr = mWebResStr.split("<ETH>");
                    TransFIL = Double.valueOf(setStr[1]);

                    String[] ProdDataListAll = mWebResStr.split("<res>");
                    if (ProdDataListAll.length > 0) {
                        for (int i = 0; i < ProdDataListAll.length; i++) {
                            if (ProdDataListAll[i] != null && ProdDataListAll[i].indexOf(WEBDefine.DATA_DIV_STR) > -1) {
                                String[] filTotalData = ProdDataListAll[i].split(WEBDefine.DATA_DIV_STR);
                                // Rows with fewer than nine fields are skipped; field 0 is the ID,
                                // field 1 the name and field 8 the price.
                                if (filTotalData.length > 8) {
                                    FindDataList.add(filTotalData[1] + ":" + filTotalData[8]);
                                    FindDataID.add(filTotalData[0]);
                                }
                            }
                        }
                    }
                }
            }
            else if(ProcChkNum == REQ_FIL_CHARGE){
                if (mExistFlag) {
                    // Loads a confirmation page for this user with chk=y, pauses 500 ms on the UI
                    // thread, then shows a dialog whose OK closes the activity.
                    String strURL = "http://app.example/phone/sendinreq.asp?reqid="+((HomeApp) context).getUserID() + "&chk=y";
                    mWebView.loadUrl(strURL);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                  AlarmEndMsg("입금요청완료!");
                }
                else {
                    AlarmMsg("입금요청에 실패하였습니다.");
                }
            }
        }


        @Override
        protected void onProgressUpdate(final Void... values) {
            super.onProgressUpdate(values);
        }



        @Override
        protected void onCancelled() {
            // AsyncTask calls this instead of onPostExecute after cancellation, so the shared
            // state is cleared here as well and no result dialog appears.
            mAuthTask = null;
            webProc = null;
        }
    }
}
