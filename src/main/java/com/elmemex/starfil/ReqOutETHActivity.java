/*
 * Lets the user ask for part of their balance to be withdrawn to an ETH account. On creation the
 * screen shows the balance from HomeApp and starts loading a conversion rate, a commission and a
 * list from the server. While the user types an amount, a watcher shows the ETH that amount
 * converts to. The request button then posts the withdrawal. Both calls run through WebUrlTask,
 * and the shared ProcChkNum mode decides which URL is sent, how the reply is classified and how
 * the result is shown.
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

public class ReqOutETHActivity extends AppCompatActivity {

    private TextView txtTitleCaption;
    private EditText edtMaxOutPriceEdt,edtAmountEdt,edtAddressEdt,edtOwnerNameEdt,edtNetAmountEdt;
    private Button btnRequestBtn, btnFindBankBtn;

    private EditText IDConfirmEdt,PwdConfirmEdt,IDHPEdt,PwdHPEdt,PwdIDEdt;

    private String loActName = "출금요청하기";
    private static final int REQUEST_READ_CONTACTS = 0;
    /**
     * Holds the call in flight. It is set when a WebUrlTask starts and cleared in onPostExecute or
     * onCancelled. The request button refuses to start a call while it is non-null.
     */
    private WebUrlTask mAuthTask = null;
    /**
     * Application context, stored statically in onCreate and cast to HomeApp wherever IDs or the
     * balance are needed; WebProc is also built with it.
     */
    private static Context context;
    private String SetPagTitle = "출금요청하기";
    /**
     * Divisor that turns the amount into ETH. With the defaults of 1.0 and 0 commission, the net
     * field just echoes the amount until the list reply replaces them.
     */
    private double  TransEth = (double)1.0;
    private double CommissionPer = (double)0.0;
    private  String GetRandomCode = "";
    private boolean ViewHPFlag = false,ChkHPFlag = false,View2HPFlag = false, Chk2HPFlag = false;
    private WebView mWeb2View,mWebView,wvViewWbv;

    /**
     * The two values ProcChkNum takes; GET_ITEM_LIST also selects the bank item URL and the list
     * parsing in onPostExecute.
     */
    private final int GET_ITEM_LIST = 0;
    private final int REQ_COAL_CHARGE = 1;
    /**
     * Shared mode read by the WebUrlTask constructor, the WebProc listener and onPostExecute, so
     * it must be set before a task is built and not changed while one runs.
     */
    private int ProcChkNum = 0;

    /**
     * Entries of the form "field1:field3" built from the list reply; it is cleared on each list
     * load and read by the choice dialog.
     */
    private ArrayList<String> FindDataList = new ArrayList<String>();
    private int FndSelIndex = -1;

    /**
     * Balance parsed from HomeApp; the request button rejects any amount above it.
     */
    private long CurMyPrice = (long) 0.0;

    ImageView img_back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reqouteth);

        img_back=findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        txtTitleCaption = findViewById(R.id.txt_title);
        txtTitleCaption.setText(loActName);

        // Must come before the HomeApp cast below and before any WebUrlTask, since both read this
        // static field.
        ReqOutETHActivity.context = getApplicationContext();

        edtMaxOutPriceEdt = findViewById(R.id.edtMaxOutPrice);



        edtAmountEdt = findViewById(R.id.edtBank);
        edtAmountEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 텍스트가 변경될때 호출
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 텍스트가 변경되는 중간에 호출
            }

            // Recomputes the net ETH on every edit, including edits made by the choice dialog.
            // Example: amount 20000, commission 10, rate 3000 gives 20000*90/100 = 18000, then
            // 18000/3000 = 6, shown as "6.0000".
            @Override
            public void afterTextChanged(Editable s) {
                // 텍스트가 변경된 이후 호출
                String strReqPrice = edtAmountEdt.getText().toString();
                if(strReqPrice.length() > 0){
                    double dReqPrice;
                    try {
                        dReqPrice = Double.valueOf(strReqPrice);
                    } catch (NumberFormatException e) {
                        // Text that is not a number counts as no amount.
                        edtNetAmountEdt.setText("");
                        return;
                    }
                    // The commission is a percentage taken off before dividing by the rate. A zero
                    // TransEth would give infinity rather than an exception.
                    double avEth = ((dReqPrice*(double)(100.0-CommissionPer))/(double)100.0)/TransEth;
                    String strTmpCut = String.format("%.4f",avEth);
                    edtNetAmountEdt.setText(strTmpCut);
                }
                else{
                    edtNetAmountEdt.setText("");
                }
            }
        });

        edtAddressEdt = findViewById(R.id.edtBankNum);
        edtOwnerNameEdt = findViewById(R.id.edtBankOwner);

        edtNetAmountEdt = findViewById(R.id.edtChargeCoal);



        HomeApp app = (HomeApp)ReqOutETHActivity.context;
        edtMaxOutPriceEdt.setText(app.getCodaq());
        // The balance text must parse as a whole number, because the comparison on the button uses
        // a long.
        CurMyPrice = Long.valueOf(app.getCodaq());

        btnRequestBtn = findViewById(R.id.btnChargeCoal);

        btnRequestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String lsReqPrice = edtAmountEdt.getText().toString();
                // Checks run in field order and stop at the first empty one, so only one prompt is
                // shown per press.
                if(lsReqPrice.length() == 0){
                    AlarmMsg("입력한 출금금액이 없습니다.");
                    return;
                }
                String lsEthAddress = edtAddressEdt.getText().toString();
                if(lsEthAddress.length() == 0){
                    AlarmMsg("입력한 출금ETH계정이 없습니다.");
                    return;
                }
                String lsOwnName = edtOwnerNameEdt.getText().toString();
                if (lsOwnName.length() == 0) {
                    AlarmMsg("입력한 출금자명이 없습니다.");
                    return;
                }
                String lsETHPrice= edtNetAmountEdt.getText().toString();
                if(lsETHPrice.length() == 0){
                    AlarmMsg("입력한 출금ETH금액이 없습니다.");
                    return;
                }
                // A value too large for a long gets the same prompt as an empty amount.
                long lReqPrice;
                try {
                    lReqPrice = Long.valueOf(lsReqPrice);
                } catch (NumberFormatException e) {
                    AlarmMsg("입력한 출금금액이 없습니다.");
                    return;
                }
                // Only a local check against the stored balance; the server can still answer with
                // RES_NOT_CODAQ_OK, which gets the same message.
                if(CurMyPrice < lReqPrice){
                    AlarmMsg("보유금액보다 출금금액이 큽니다.");
                    return;
                }




                HomeApp app = (HomeApp)ReqOutETHActivity.context;

                // Only one request runs at a time. onPostExecute and onCancelled set mAuthTask
                // back to null. The mode is switched only after this check, so a pending reply is
                // read under its own mode.
                if (mAuthTask != null) {
                    return;
                }
                ProcChkNum = REQ_COAL_CHARGE;
                // Only the user-typed values are form-encoded; the center and owner IDs from
                // HomeApp are inserted as they are. The ETH price sent is the formatted text from
                // the net field.
                String strURLApp = "i_CenterID="+app.getCenID()+"&i_OwnerID="+app.getUserID()+"&i_ReqPrice="+encodeParam(lsReqPrice)+"&i_ETHAddress="+encodeParam(lsEthAddress)+"&i_SndOwnName="+encodeParam(lsOwnName)+"&i_ETHPrice="+encodeParam(lsETHPrice);

                mAuthTask = new WebUrlTask(strURLApp, "");
                mAuthTask.execute((Void) null);
            }
        });


        // The first call loads the rate, the commission and the list. mAuthTask is set here, so a
        // press before the reply arrives is ignored.
        ProcChkNum = GET_ITEM_LIST;
        String strURLApp = "";

        mAuthTask = new WebUrlTask(strURLApp, "");
        mAuthTask.execute((Void) null);

    }

    /**
     * Form-encodes in UTF-8, so a space becomes '+'. Every Java platform supports UTF-8, so the
     * checked exception is only rethrown unchecked.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Shared across tasks but cleared when each task ends. The next task therefore builds a new
     * WebProc whose listener writes into that task's own fields.
     */
    private WebProc webProc;

    /**
     * Bridges WebProc's callback to AsyncTask. The constructor runs on the calling UI thread,
     * shows a spinner and sends the request. doInBackground polls for the reply flag, and
     * onPostExecute handles the result.
     */
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {

        private final String mUrlParam1;
        private final String mUrlParam2;
        private boolean mReturnFlag,mExistFlag,mNotCodaqFlag;
        private String mWebResStr = "",mWebIDStr = "";
        private ProgressDialog pgDlg;

        /**
         * The flags are reset before the request is sent, so a reply can only mark this task.
         */
        WebUrlTask(String UrlParam1, String UrlParam2) {
            pgDlg = new ProgressDialog(ReqOutETHActivity.this);
            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pgDlg.setMessage("웹서버연동중입니다...");
            pgDlg.show();

            mUrlParam1 = UrlParam1;
            mWebResStr = "";
            mWebIDStr = "";
            mUrlParam2 = UrlParam2;
            mReturnFlag = false;
            mExistFlag = false;
            mNotCodaqFlag = false;

            if(webProc == null){
                webProc = new WebProc(ReqOutETHActivity.context, new WebProc.OnResultListener() {
                    @Override
                    public void OnWebReturn(String strURL, String strReturn, boolean ok, String msg) {
                        // The mode is read when the reply arrives, not when the request was sent;
                        // the button guard keeps the two the same.
                        if(ProcChkNum == GET_ITEM_LIST) {
                            if(strReturn.indexOf(WEBDefine.RES_DATA_OK) > -1){
                                mWebResStr = strReturn;
                                mReturnFlag = true;
                                mExistFlag = true;
                            }
                            else{
                                mWebResStr = "";
                                mReturnFlag = true;
                                mExistFlag = false;
                            }
                        }
                        else if(ProcChkNum == REQ_COAL_CHARGE) {
                            // The success marker is tested before the balance marker, so a reply
                            // holding both counts as success.
                            if(strReturn.indexOf(WEBDefine.RES_RUN_OK) > -1){
                                mWebResStr = strReturn;
                                mReturnFlag = true;
                                mExistFlag = true;
                            }
                            else if(strReturn.indexOf(WEBDefine.RES_NOT_CODAQ_OK) > -1){
                                mWebResStr = strReturn;
                                mReturnFlag = true;
                                mNotCodaqFlag = true;
                            }
                            else{
                                mWebResStr = "";
                                mReturnFlag = true;
                                mExistFlag = false;
                            }
                        }

                        // Set last on every path, so doInBackground stops waiting even for an
                        // unrecognised reply.
                        mReturnFlag = true;
                    }

                    @Override
                    public void OnWebReturnInBackground(String strURL, String strReturn) {

                    }
                },false);
            }

            if(ProcChkNum == GET_ITEM_LIST) {
                String strSenURL = WEBDefine.GETBANKITEM_URL;
                webProc.setURL(strSenURL);
                webProc.SendWeb("", "");
            }
            else if(ProcChkNum == REQ_COAL_CHARGE) {
                // The request goes as a GET query string; the list call sends no parameters.
                String strSenURL = WEBDefine.REQOUTETH_URL+"?"+mUrlParam1;
                webProc.setURL(strSenURL);
                webProc.SendWeb("","");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // 응답이 올 때까지 대기
            try {
                // Polls every 300 ms with no time limit, so the spinner stays until WebProc
                // reports back or the task is cancelled.
                while(true){
                    if(mReturnFlag)
                        break;

                    Thread.sleep(300);
                }
            } catch (InterruptedException e) {
                // cancel(true) from onDestroy interrupts the sleep and ends the wait here.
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
            // Clearing both lets the next press start a fresh task with a fresh WebProc.
            mAuthTask = null;
            webProc = null;
            pgDlg.dismiss();

            if(ProcChkNum == GET_ITEM_LIST) {
                FindDataList.clear();
                if(mExistFlag){
                    // Takes the text between the first and second <ETH> marker, or to the end if
                    // there is only one. That text must be a plain number; for example, a reply
                    // holding <ETH>2500.5<ETH> sets TransEth to 2500.5. The commission is read the
                    // same way from <COMMISSION>.
                    String[] tmpArrStr = mWebResStr.split("<ETH>");
                    TransEth = Double.valueOf(tmpArrStr[1]);
                    String[] tmpArrStrCom = mWebResStr.split("<COMMISSION>");
                    CommissionPer = Double.valueOf(tmpArrStrCom[1]);

                    // Each <res> piece that holds DATA_DIV_STR is split on it, which split treats
                    // as a regular expression. Pieces with fewer than four fields are skipped, and
                    // the rest add field 1 and field 3 joined by a colon.
                    String[] arrStr = mWebResStr.split("<res>");
                    if(arrStr.length > 0){
                        for(int y=0;y<arrStr.length;y++){
                            if(arrStr[y] != null && arrStr[y].indexOf(WEBDefine.DATA_DIV_STR) > -1){
                                String[] sarrStr = arrStr[y].split(WEBDefine.DATA_DIV_STR);
                                if(sarrStr.length > 3) {
                                    String BtnStr = sarrStr[1] + ":" + sarrStr[3];
                                    FindDataList.add(BtnStr);
                                }
                            }
                        }
                    }
                }

            }
            else if(ProcChkNum == REQ_COAL_CHARGE) {
                // Success closes the screen once OK is pressed; the other two outcomes leave it
                // open for another try.
                if(mExistFlag){
                    HomeApp app = (HomeApp)ReqOutETHActivity.context;
                    AlarmEndMsg("출금요청완료!");
                }
                else if(mNotCodaqFlag){
                    AlarmMsg("보유금액보다 출금금액이 큽니다.");
                }
                else {
                    AlarmMsg("출금요청에 실패하였습니다.");
                }
            }


        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onCancelled() {
            // The spinner is not dismissed here; onDestroy does that before cancelling.
            mAuthTask = null;
            webProc = null;
        }
    }



    @Override
    protected void onDestroy() {
        // A request still running goes with the screen, so neither its spinner nor its reply is
        // shown on a window that is gone.
        if (mAuthTask != null) {
            // The spinner is dismissed first because cancelling makes AsyncTask call onCancelled
            // instead of onPostExecute, and onCancelled leaves the dialog up.
            mAuthTask.pgDlg.dismiss();
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Plain notice titled with the page title; pressing OK only closes it.
     */
    private void AlarmMsg(String strMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this); // 여기서 this는 Activity의 this

        // 여기서 부터는 알림창의 속성 설정
        builder.setTitle(SetPagTitle) // 제목 설정
                .setMessage(strMsg)        // 메세지 설정
                .setPositiveButton("확인", new DialogInterface.OnClickListener(){
                    // 확인 버튼 클릭시 설정
                    public void onClick(DialogInterface dialog, int whichButton){
                    }
                });

        AlertDialog dialog = builder.create();	// 알림창 객체 생성
        dialog.show();		// 알림창 띄우기
    }

    private void AlarmEndMsg(String strMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this); // 여기서 this는 Activity의 this

        // 여기서 부터는 알림창의 속성 설정
        builder.setTitle(SetPagTitle) // 제목 설정
                .setMessage(strMsg)        // 메세지 설정
                .setPositiveButton("확인", new DialogInterface.OnClickListener(){
                    // 확인 버튼 클릭시 설정
                    public void onClick(DialogInterface dialog, int whichButton){
                        // Leaves the screen once a completed request has been acknowledged.
                        finish();
                    }
                });

        AlertDialog dialog = builder.create();	// 알림창 객체 생성
        dialog.show();		// 알림창 띄우기
    }

    /**
     * 목록선택화면 보기
     *
     */
    private void AlarmList_Center_Msg(String strMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this); // 여기서 this는 Activity의 this

        // Shows FindDataList as radio choices with the first one preselected, so FndSelIndex
        // starts at 0 to match it.
        final String[] _SelectItems = FindDataList.toArray(new String[]{});
        int whichBtn = 0;
        FndSelIndex = 0;

        builder.setTitle(strMsg);
        // SingleChoiceItems (item, 선택된 item index 정수, 클릭 이벤트)
        builder.setSingleChoiceItems(_SelectItems, whichBtn, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FndSelIndex = which;		// 라디오버튼 선택시 FndSelIndex 설정
                    }
                });
        builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(FndSelIndex > -1) {
                    // Puts the text before the first colon, normally field 1 of the entry, into
                    // the amount field. The watcher then recomputes the net ETH.
                    String SelTmpStr = FindDataList.get(FndSelIndex);
                    String[] SelTmpArr = SelTmpStr.split(":");
                    edtAmountEdt.setText(SelTmpArr[0]);
                }
                else{
                    AlarmMsg("선택한 항목이 없습니다.");
                    return;
                }

            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.create().show();
    }


    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };

}
