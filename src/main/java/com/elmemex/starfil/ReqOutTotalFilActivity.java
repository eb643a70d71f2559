/*
 * Runs a screen where the user asks the server to pay out an amount of Fil to an account. At
 * creation it sends a first web request (GET_ITEM_LIST) through WebUrlTask. The reply fills in the
 * fee percentage, the minimum payout and the total holdings, and the amount field then recomputes
 * the after-fee amount as the user types. The request button checks the amount and then sends a
 * second request (REQ_OUT_PRICE) through the same task type. ProcChkNum tells the shared WebProc
 * callback and onPostExecute which request is in flight, and a non-null mAuthTask blocks a new
 * request until the current one finishes or is cancelled.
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

import java.util.ArrayList;

public class ReqOutTotalFilActivity  extends AppCompatActivity {
    ImageView img_back;
    private TextView txtTitleCaption;
    /**
     * Holds the application context, which is cast to HomeApp to read the user, center and Fil
     * account IDs and is handed to each WebProc.
     */
    private static Context context;
    /**
     * The request now running. It is set when a WebUrlTask is built and cleared in onPostExecute
     * and onCancelled, and the request button does nothing while it is set.
     */
    private WebUrlTask mAuthTask = null;

    // UI references.
    private WebView mWebView;
    private WebView mWeb2View;
    private WebView wvViewWbv;

    private EditText edtMaxOutPriceEdt;
    private Button btnFindBankBtn;
    private Button btnRequestBtn;
    private EditText edtAmountEdt;
    private EditText edtNetAmountEdt;
    private EditText edtFilIDEdt;

    //header
    private String loActName = "Fil출금신청하기";
    private String SetPagTitle = "Fil출금신청하기";

    //Web COntrol
    private WebProc webProc;

    private static final int REQUEST_READ_CONTACTS = 0;
    private static final String[] DUMMY_CREDENTIALS = {"foo@example.com:hello", "bar@example.com:world"};

    // data
    private double TransEth = 1;
    /**
     * Fee percentage from the first reply. It stays 0 until that reply arrives, so until then the
     * net amount shown equals the requested amount.
     */
    private double CommissionPer = 0;
    /**
     * Smallest amount allowed out. While it is 0, before the first reply, every non-negative
     * amount passes the minimum check.
     */
    private double FilOutMinNum = 0;
    private double FilTotalNum = 0;
    //User
    public String smMemID = "";
    private String GetRandomCode  = "";
    private boolean ViewHPFlag = false;
    private boolean ChkHPFlag = false;

    private boolean View2HPFlag = false;
    private boolean Chk2HPFlag = false;

    //[동기화 체크]
    /******************************************************************************************
     * * ProcChk //동기화용 프로세스 체크
     * 0: 멤버정보
     * 1: 출금신청
     ******************************************************************************************/
    private final int GET_ITEM_LIST = 0;
    private final int REQ_OUT_PRICE = 1;
    /**
     * Must be set before a WebUrlTask is built, because the constructor reads it to pick the URL
     * and the callback reads it to decide which reply markers mean success.
     */
    private int ProcChkNum = 0;

    /**
     * Holds labels of the form "field1:field3" built from the first reply, and is cleared and
     * rebuilt each time that reply is handled.
     */
    private ArrayList<String> FindDataList = new ArrayList<String>();  //저장된 전체리스트를 얻어온다.
    private int FndSelIndex = -1;

    /**
     * Holdings the request is checked against. It is 0 until the first reply arrives, so every
     * positive amount is refused before then.
     */
    private double CurMyPrice = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reqoutfil);
        img_back = (ImageView)findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        txtTitleCaption = (TextView)findViewById(R.id.txt_title);
        txtTitleCaption.setText(loActName);

        context = getApplicationContext();

        edtMaxOutPriceEdt = (EditText)findViewById(R.id.edtMaxOutPrice);

        edtAmountEdt = (EditText)findViewById(R.id.edtBank);
        edtAmountEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Recomputes the net field from the amount each time the amount changes. Empty
                // input clears the net field.
                String strContent = edtAmountEdt.getText().toString();
                if(strContent.length() > 0){
                    double dFil;
                    try {
                        dFil = Double.valueOf(strContent);
                    } catch (NumberFormatException e) {
                        // Text that is not a number, such as a lone ".", counts as no amount.
                        edtNetAmountEdt.setText("");
                        return;
                    }
                    // Subtracts the fee percentage, e.g. an amount of 10 with a fee of 5 gives
                    // 10*95/100 = 9.500000 after six-decimal formatting.
                    dFil= (double)(dFil * (100-CommissionPer))/100;
                    edtNetAmountEdt.setText(String.format("%.6f", dFil));
                }else{
                    edtNetAmountEdt.setText("");
                }
            }
        });
        // The watcher above writes to this field, so it has to be assigned before the amount text
        // first changes. Nothing in onCreate changes the amount text.
        edtNetAmountEdt = (EditText)findViewById(R.id.edtChargeCoal);
        edtFilIDEdt = (EditText)findViewById(R.id.edtFilID);

        HomeApp myapp = (HomeApp)context;
        smMemID = myapp.getUserID();

        // Shows 0 until the first reply replaces it with the server's total.
        edtMaxOutPriceEdt.setText("0");
        CurMyPrice = 0;
        edtFilIDEdt.setText(myapp.getFilID());

        btnRequestBtn = (Button)findViewById(R.id.btnChargeCoal);
        btnRequestBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Validates in order: amount present, net amount present, amount within holdings,
                // amount at least the minimum, account present. The first failure shows an alert
                // and stops.
                String strContent = edtAmountEdt.getText().toString();
                if(strContent.length() == 0){
                    AlarmMsg("입력한 출금Fil이 없습니다.");
                    return;
                }
                // The watcher leaves the net field empty whenever the amount doesn't parse as a
                // number. This check therefore stops text such as a lone "." before the parse
                // below.
                strContent = edtNetAmountEdt.getText().toString();
                if(strContent.length() == 0){
                    AlarmMsg("입력한 출금Fil이 없습니다.");
                    return;
                }
                strContent = edtAmountEdt.getText().toString();
                double dFil = Double.valueOf(strContent);

                // An amount exactly equal to the holdings is allowed.
                if (CurMyPrice < dFil) {
                    AlarmMsg("보유Fil보다 출금Fil이 큽니다.");
                    return;
                }

                if (dFil < FilOutMinNum) {
                    AlarmMsg("출금최소Fil이 " + String.valueOf(FilOutMinNum) + "Fil입니다.");
                    return;
                }
                strContent = edtFilIDEdt.getText().toString();
                if(strContent.length() == 0){
                    AlarmMsg("입력한 Fil계정이 없습니다.");
                    return;
                }
                HomeApp myapp = (HomeApp)context;
                //상태 체크
                if (mAuthTask != null) {
                    return;
                }
                // Set before the task is built, because its constructor sends the request at once.
                ProcChkNum = REQ_OUT_PRICE;

                String strReqFil = edtAmountEdt.getText().toString();
                String strNetFil = edtNetAmountEdt.getText().toString();

                // The query carries center ID, owner ID, requested amount, account and net amount.
                // At this point strContent holds the account text read just above, not the amount.
                String strUrlParam1 = "i_CenterID=" + myapp.getCenID();
                strUrlParam1 += "&i_OwnerID=" + myapp.getUserID();
                strUrlParam1 += "&i_ReqPrice=" + strReqFil;
                strUrlParam1 += "&i_FILID=" + strContent;
                strUrlParam1 += "&i_ETHPrice=" + strNetFil;
                String strUrlParam2 = "";

                mAuthTask = new WebUrlTask(strUrlParam1, strUrlParam2);
                mAuthTask.execute((Void) null);
            }
        });

        // WebView 설정
        mWebView = (WebView) findViewById(R.id.wvView);
        // 웹뷰에서 자바스크립트실행가능
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);

        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClientClass());

        //출금코인수
        ProcChkNum = GET_ITEM_LIST;
        //상태 체크
        String strUrlParam1 = "MemID=" + smMemID;
        String strUrlParam2 = "";

        mAuthTask = new WebUrlTask(strUrlParam1, strUrlParam2);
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
     * Shows a message under the page title, with an OK button that only closes the dialog.
     */
    private void AlarmMsg(String Msg) {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(ReqOutTotalFilActivity.this);
        alert_confirm.setTitle(SetPagTitle).setMessage(Msg);
        alert_confirm.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alert = alert_confirm.create();
        alert.show();
    }
    /**
     * Like AlarmMsg, except that OK also finishes the activity. It is used after a payout request
     * succeeds.
     */
    private void AlarmEndMsg(String Msg) {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(ReqOutTotalFilActivity.this);
        alert_confirm.setTitle(SetPagTitle).setMessage(Msg);
        alert_confirm.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog alert = alert_confirm.create();
        alert.show();
    }
    /**
     * Offers FindDataList as a single-choice list with the first entry preselected, since
     * FndSelIndex is reset to 0 on each call. On OK it copies the part before the first ':' (field
     * 1 of the reply item) into the amount field, which makes the watcher recompute the net
     * amount.
     */
    private void AlarmList_Center_Msg(String Title) {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(ReqOutTotalFilActivity.this);
        final CharSequence[] optList = FindDataList.toArray(new String[0]);
        FndSelIndex = 0;
        alert_confirm.setTitle(Title)
                .setSingleChoiceItems(optList, FndSelIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int position){
                        // 선택한 라디오 버튼의 인덱스를 저장하고 있다가 사용
                        FndSelIndex = position;
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (FndSelIndex > -1) {
                            String selItem = FindDataList.get(FndSelIndex);
                            String[] arItems = selItem.split(":");
                            edtAmountEdt.setText(arItems[0]);
                        }else{
                            AlarmMsg("선택한 항목이 없습니다.");
                            return;
                        }
                    }
                })
                .setNegativeButton("Cancel",null)
                .show();
    }

    /**
     * Keeps link navigation inside mWebView by loading the URL there, and sets ViewHPFlag once the
     * first page has finished loading.
     */
    private class WebViewClientClass extends WebViewClient {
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

    /**
     * Sends a request to the web server and waits in the background for its reply.
     */
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Query string appended to the URL; the constructor sends it immediately. The callback
         * fills the fields below, doInBackground waits for mReturnFlag, and onPostExecute reads
         * the rest on the UI thread.
         */
        private final String mUrlParam1;
        private final String mUrlParam2;
        private String mWebResStr = "";
        private String mWebIDStr = "";
        private boolean mReturnFlag = false;
        private boolean mExistFlag = false;
        private boolean mNotCodaqFlag = false;
        private boolean mDblRequestFlag = false;

        /**
         * Spinner shown from the constructor until onPostExecute, or onDestroy, dismisses it.
         */
        private ProgressDialog pgDlg = new ProgressDialog(ReqOutTotalFilActivity.this);

        WebUrlTask(String UrlParam1, String UrlParam2) {

            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pgDlg.setMessage("웹서버연동중입니다...");
            pgDlg.show();

            //WEB 정돈
            mUrlParam1 = UrlParam1;
            mWebResStr = "";
            mWebIDStr = "";
            mUrlParam2 = UrlParam2;
            mReturnFlag = false;
            mExistFlag = false;
            mNotCodaqFlag = false;
            mDblRequestFlag = false;

            // onPostExecute and onCancelled null webProc, so each task builds its own WebProc. Its
            // callback writes this task's fields, and a reused WebProc would report into a
            // finished task instead.
            if (webProc == null) {
                webProc = new WebProc(context, new WebProc.OnResultListener() {
                    @Override
                    public void OnWebReturn(String flag, String json, boolean ok, String msg) {
                        // For the initial load, only a reply containing RES_DATA_OK counts as
                        // data, and any other reply leaves mExistFlag false.
                        if (ProcChkNum == GET_ITEM_LIST) {
                            if (json.indexOf(WEBDefine.RES_DATA_OK) > -1) {
                                mWebResStr = json;
                                mReturnFlag = true;
                                mExistFlag = true;
                            } else {
                                mWebResStr = "";
                                mReturnFlag = true;
                                mExistFlag = false;
                            }
                        }else
                        if (ProcChkNum == REQ_OUT_PRICE) {
                            // A payout reply has three recognised outcomes: done, amount over
                            // holdings, and an existing request. Anything else is treated as
                            // failure.
                            if (json.indexOf(WEBDefine.RES_RUN_OK) > -1) {
                                mWebResStr = json;
                                mReturnFlag = true;
                                mExistFlag = true;
                            } else if (json.indexOf(WEBDefine.RES_NOT_CODAQ_OK) > -1){
                                mWebResStr = json;
                                mReturnFlag = true;
                                mNotCodaqFlag = true;
                            } else if (json.indexOf(WEBDefine.RES_DOUBLE_REQ_OK) > -1){
                                mWebResStr = json;
                                mReturnFlag = true;
                                mDblRequestFlag = true;
                            } else {
                                mWebResStr = "";
                                mReturnFlag = true;
                                mExistFlag = false;
                            }
                        }
                        // Set on every reply, whatever it contains, so doInBackground stops
                        // waiting once any reply comes back.
                        mReturnFlag = true;
                    }

                    @Override
                    public void OnWebReturnInBackground(String flag, String json) {
                    }
                }, false);
            }

            // Chooses the endpoint by request kind. Any other ProcChkNum sends nothing, and
            // doInBackground would then keep waiting.
            if(ProcChkNum == GET_ITEM_LIST){
                String strUrl = WEBDefine.GETBANKITEM_URL + "?" + mUrlParam1;
                webProc.setURL(strUrl);
                webProc.SendWeb("", "");
            }else if(ProcChkNum == REQ_OUT_PRICE){
                String strUrl = WEBDefine.REQOUTTOTALFIL_URL + "?" + mUrlParam1;
                webProc.setURL(strUrl);
                webProc.SendWeb("", "");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Wait until the web reply has arrived.
                while (!mReturnFlag) {
                    Thread.sleep(300);
                }
            } catch (InterruptedException e) {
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
            // Clears the running task first so the request button works again, and drops webProc
            // so the next task builds a fresh one.
            mAuthTask = null;
            webProc = null;
            pgDlg.dismiss();

            if(ProcChkNum == GET_ITEM_LIST){
                FindDataList.clear();
                if (mExistFlag) {
                    String strHP = "<ETH>";
                    // Each split takes element [1], the text after the first occurrence of the tag
                    // up to its next occurrence or the end. For example, "x<ETH>0.5<ETH>y" gives
                    // "0.5".
                    String[] resdataETH = mWebResStr.split(strHP);
                    TransEth = Double.valueOf(resdataETH[1]);
                    //수수료
                    strHP = "<COMMISSION>";
                    String[] resdata = mWebResStr.split(strHP);
                    CommissionPer = Double.valueOf(resdata[1]);
                    //최소출금Fil수
                    strHP = "<FILOUTMIN>";
                    String[] resdataMIN = mWebResStr.split(strHP);
                    FilOutMinNum = Double.valueOf(resdataMIN[1]);
                    //전체Fil량
                    strHP = "<PRICETOTAL>";
                    String[] resdataTOTAL = mWebResStr.split(strHP);
                    FilTotalNum = Double.valueOf(resdataTOTAL[1]);
                    // Shows the total exactly as the server sent it, not reformatted.
                    edtMaxOutPriceEdt.setText(resdataTOTAL[1]);

                    CurMyPrice = FilTotalNum;

                    strHP = "<res>";
                    // Each "<res>" chunk that contains DATA_DIV_STR and has at least four fields
                    // becomes a label made of fields 1 and 3. For example, fields a, 10, b, c give
                    // "10:c".
                    String[] resItemdata = mWebResStr.split(strHP);
                    if (resItemdata.length > 0) {
                        for (int i = 0; i < resItemdata.length; i++) {
                            if (resItemdata[i] != null && resItemdata[i].indexOf(WEBDefine.DATA_DIV_STR) > -1) {
                                String[] dataarry = resItemdata[i].split(WEBDefine.DATA_DIV_STR);
                                if (dataarry.length > 3) {
                                    String addrLabel = dataarry[1] + ":" + dataarry[3];
                                    FindDataList.add(addrLabel);
                                }
                            }
                        }
                    }
                }
            }else if(ProcChkNum == REQ_OUT_PRICE) {
                // On success it loads the confirmation page for this user in the web view, then
                // shows the closing alert whose OK finishes the screen.
                if (mExistFlag) {
                    String strUrl="http://app.example/phone/sendoutreq.asp?reqid="+((HomeApp)context).getUserID()+"&chk=y";
                    mWebView.loadUrl(strUrl);

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }

                    AlarmEndMsg("출금신청완료되었습니다!");
                } else if (mNotCodaqFlag) {
                    AlarmMsg("보유Fil보다 출금Fil이 큽니다.");
                } else if (mDblRequestFlag) {
                    AlarmMsg("이미 출금신청한 내용이 있습니다.");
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
            // Clears the same state as onPostExecute so that a later request can start. The
            // spinner is dismissed by onDestroy, which is what triggers this cancel.
            mAuthTask = null;
            webProc = null;
        }
    }
}
