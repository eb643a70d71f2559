/*
 * Runs a withdrawal request screen: on open it fetches a conversion rate, a commission percent and
 * an item list from the web server, then lets the user type an amount while a text watcher shows
 * the net converted amount. The request button checks the fields against the stored balance and
 * sends the values as a query string. Every server call goes through one WebUrlTask at a time.
 * ProcChkNum picks the URL to call and also how the WebProc reply is read. The background thread
 * polls a flag that the WebProc callback sets, and onPostExecute then updates the fields or shows
 * the outcome dialog.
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

public class ReqOutCodaqActivity extends AppCompatActivity
{

    /**
     * Set to the application context in onCreate and cast to HomeApp to read the balance, account
     * and IDs, so the cast throws unless the Application class is HomeApp.
     */
    private static Context context;
    /**
     * Header text; SetPagTitle below is the title shown on every alert dialog.
     */
    private String loActName = "출금신청하기";

    private static final int REQUEST_READ_CONTACTS = 0;
    /**
     * "name:secret" pairs that doInBackground checks against the task's two parameters once the
     * reply has arrived.
     */
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };

    private EditText edtMaxOutPriceEdt;
    private EditText edtAmountEdt;
    private EditText edtNetAmountEdt;
    private EditText edtAddressEdt;
    private Button btnRequestBtn;

    private WebView mWeb2View;
    private WebView mWebView;

    private  WebUrlTask mAuthTask = null;
    private WebProc webProc;

    private String SetPagTitle = "출금신청하기";
    /**
     * The amount watcher divides by TransEth after taking off CommissionPer percent. Both keep
     * these defaults until the item-list reply replaces them, so until then the net field repeats
     * the amount, e.g. 250 shows "250.0000".
     */
    private double TransEth = 1.0;
    private double CommissionPer = 0.0;
    private String GetRandomCode = "";
    private TextView txtTitleCaption;
    private WebView wvViewWbv;
    private boolean ViewHPFlag = false;
    private boolean ChkHPFlag = false;
    private boolean View2HPFlag = false;
    private boolean Chk2HPFlag = false;

    /**
     * Request modes held in ProcChkNum; the value picks the URL a new WebUrlTask calls and how
     * both the WebProc reply and onPostExecute read the response.
     */
    private final int GET_ITEM_LIST = 0;
    private final int REQ_COAL_CHARGE = 1;
    private int ProcChkNum = 0;

    /**
     * Entries stored by onPostExecute as "second field:fourth field" of each listed item;
     * FndSelIndex is the row picked in the list dialog and is -1 until that dialog opens.
     */
    private ArrayList<String> FindDataList = new ArrayList<>();
    private int FndSelIndex = -1;
    /**
     * Balance read from the application at start; the request button refuses any amount above it.
     */
    private long CurMyPrice = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reqoutcodaq);

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        txtTitleCaption = findViewById(R.id.txt_title);
        txtTitleCaption.setText(loActName);

        context = getApplicationContext();

        edtMaxOutPriceEdt = findViewById(R.id.edtMaxOutPrice);
        edtAmountEdt = findViewById(R.id.edtBank);
        // The watcher uses edtNetAmountEdt, which is assigned just below. This works because
        // afterTextChanged runs only on later edits, after onCreate has finished.
        edtAmountEdt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }
            @Override
            public void afterTextChanged(Editable editable)
            {
                String sOutPrice = edtAmountEdt.getText().toString();
                if (sOutPrice.length() > 0)
                {
                    double OutPrice;
                    try
                    {
                        OutPrice = Double.valueOf(sOutPrice);
                    }
                    catch (NumberFormatException e)
                    {
                        // Text that is not a number counts as no amount.
                        edtNetAmountEdt.setText("");
                        return;
                    }
                    // Commission comes off first, then the rate divides: amount 100, commission 5,
                    // TransEth 2 gives 100 × 95 / 100 = 95, then 95 / 2 = 47.5, shown as
                    // "47.5000".
                    double dChgEth = (OutPrice * (100.0 - CommissionPer) / 100.0) / TransEth;
                    String val_str = String.format("%.4f",dChgEth);
                    edtNetAmountEdt.setText(val_str);
                }
                else
                {
                    edtNetAmountEdt.setText("");
                }
            }
        });
        edtNetAmountEdt = findViewById(R.id.edtChargeCoal);
        edtAddressEdt = findViewById(R.id.edtEthID);
        btnRequestBtn = findViewById(R.id.btnChargeCoal);

        HomeApp app = (HomeApp) context;
        edtMaxOutPriceEdt.setText(app.getCodaq());
        // The same balance text is parsed as a whole number here, so Long.valueOf throws on text
        // that is not an integer.
        CurMyPrice = Long.valueOf(app.getCodaq());                  // 코달수량 설정
        edtAddressEdt.setText(app.getCodaqID());                      // 코달계정

        btnRequestBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // 출금신청하기
                String OutPriceStr = edtAmountEdt.getText().toString();
                // The checks run in this order and stop at the first failure with its own alert:
                // amount, net amount, amount as a whole number, balance, then account.
                if (OutPriceStr.length() == 0)
                {
                    AlarmMsg("입력한 출금USD가 없습니다.");
                    return;
                }

                String OutCodaqStr = edtNetAmountEdt.getText().toString();
                if (OutCodaqStr.length() == 0)
                {
                    AlarmMsg("입력한 출금CODAQ이 없습니다.");
                    return;
                }

                // The amount is parsed as a long; its field takes whole numbers only. A value
                // too large for a long gets the same prompt as an empty amount.
                long ReqOutMoney;
                try
                {
                    ReqOutMoney = Long.valueOf(OutPriceStr);
                }
                catch (NumberFormatException e)
                {
                    AlarmMsg("입력한 출금USD가 없습니다.");
                    return;
                }
                // An amount equal to the balance passes: with 500 held, 500 is sent and 501 is
                // refused.
                if (CurMyPrice < ReqOutMoney)
                {
                    AlarmMsg("보유USD보다 출금USD가 큽니다.");
                    return;
                }

                String CodaqIDStr = edtAddressEdt.getText().toString();
                if (CodaqIDStr.length() == 0)
                {
                    AlarmMsg("입력한 CODAQ계정이 없습니다.");
                    return;
                }

                HomeApp app = (HomeApp) context;

                // Only one request runs at a time. A click while a request is pending is dropped.
                // The mode is switched only after this check, so a pending reply is read under its
                // own mode.
                if(mAuthTask != null)
                {
                    return;
                }
                ProcChkNum = REQ_COAL_CHARGE;

                // The three user-typed values are URL-encoded so an & or = inside them cannot
                // split the query; the center and user IDs are appended as returned by the
                // application.
                String PageString = "i_CenterID=" + app.getCenID() + "&i_OwnerID=" + app.getUserID() + "&i_ReqPrice=" + encodeParam(OutPriceStr) + "&i_ETHID=" + encodeParam(CodaqIDStr) + "&i_ETHPrice=" + encodeParam(OutCodaqStr);
                mAuthTask = new WebUrlTask(PageString, "");
                mAuthTask.execute((Void) null);
            }
        });

        // The rate, commission and list are fetched on open; while this task runs, the
        // pending-task check drops button clicks.
        ProcChkNum = GET_ITEM_LIST;
        mAuthTask = new WebUrlTask("","");
        mAuthTask.execute((Void) null);
    }

    // URL 쿼리 파라미터 값 인코딩
    private static String encodeParam(String value)
    {
        try
        {
            // UTF-8 is a charset every Java platform must support, so the catch is not expected to
            // run; it becomes an unchecked exception instead of returning an unencoded value.
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onDestroy()
    {
        // A request still running goes with the screen, so neither its spinner nor its reply is
        // shown on a window that is gone.
        if (mAuthTask != null)
        {
            // The spinner is dismissed first so it does not leak with the window; cancel(true)
            // interrupts the polling sleep, and onCancelled then runs instead of onPostExecute.
            mAuthTask.pgDlg.dismiss();
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }

    // 확인 메세지 출력
    private void AlarmMsg(String nMsg)
    {
        AlertDialog.Builder ad = new AlertDialog.Builder(ReqOutCodaqActivity.this);

        // The OK button has no action beyond closing the dialog, so the user stays on the screen
        // to correct the input.
        ad.setTitle(SetPagTitle).setMessage(nMsg);
        ad.setPositiveButton("확인", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
            }
        });

        AlertDialog alert = ad.create();
        alert.show();
    }

    // 확인 메세지 출력 후 화면 종료
    private void AlarmEndMsg(String nMsg)
    {
        AlertDialog.Builder ad = new AlertDialog.Builder(ReqOutCodaqActivity.this);
        ad.setTitle(SetPagTitle).setMessage(nMsg);
        ad.setPositiveButton("확인", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Used after a successful request: the screen closes only once the user confirms
                // the message.
                finish();
            }
        });

        AlertDialog alert = ad.create();
        alert.show();
    }

    // 센터 리스트 출력 팝업창
    private void AlarmList_Center_Msg(String TitleNam)
    {
        AlertDialog.Builder ad = new AlertDialog.Builder(ReqOutCodaqActivity.this);

        String[] DataList = this.FindDataList.toArray(new String[0]);
        // Both the local and the field index start at the first row, so pressing OK without
        // tapping picks item 0.
        int SelIndex = this.FndSelIndex = 0;
        ad.setTitle(TitleNam);
        ad.setSingleChoiceItems(DataList, SelIndex, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int which)
            {
                FndSelIndex = which;
            }
        });
        ad.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                if (FndSelIndex > -1)
                {
                    String CenItemStr = FindDataList.get(FndSelIndex);
                    String[] ResArray = CenItemStr.split(":");
                    // Only the text before the first ':' is used, e.g. "10:abc" puts "10" in the
                    // amount field, and that edit fires the watcher to recompute the net amount.
                    edtAmountEdt.setText(ResArray[0]);                        // 입금되는 Bank정보
                }
                else
                {
                    AlarmMsg("선택한 항목이 없습니다.");
                }
            }
        });
        ad.setNegativeButton("Cancel", null);

        AlertDialog alert = ad.create();
        alert.show();
    }

    //******************************************************************************************************************************
    // 웹서버 요청을 보내고 응답을 기다려 처리하는 비동기 작업
    //******************************************************************************************************************************
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * mUrlParam1 is the query string for a withdrawal request and empty for the list request;
         * both shown callers pass an empty mUrlParam2.
         */
        private final String mUrlParam1;
        private final String mUrlParam2;

        private String mWebResStr = "";
        private String mWebIDStr = "";
        private ProgressDialog pgDlg;

        /**
         * Set by the WebProc callback and read by doInBackground and onPostExecute: mReturnFlag
         * ends the wait, mExistFlag marks success, mNotCodaqFlag marks the server's balance
         * refusal.
         */
        private boolean mReturnFlag;
        private boolean mExistFlag;
        private boolean mNotCodaqFlag;

        WebUrlTask(String param1, String param2)
        {
            // The constructor runs on the calling thread, which is the UI thread for both shown
            // callers, so the spinner shows and the request goes out before execute starts the
            // background wait.
            pgDlg = new ProgressDialog(ReqOutCodaqActivity.this);
            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pgDlg.setMessage("웹서버연동중입니다...");
            pgDlg.show();

            mUrlParam1 = param1;
            mWebResStr = "";
            mWebIDStr = "";
            mUrlParam2 = param2;
            mReturnFlag = false;
            mExistFlag = false;
            mNotCodaqFlag = false;

            // A WebProc is built only when none exists, and its listener writes into the fields of
            // the task that built it. onPostExecute and onCancelled set webProc to null so each
            // new task makes a WebProc whose reply lands in its own flags.
            if(webProc == null)
            {
                webProc = new WebProc(context, new WebProc.OnResultListener() {
                    @Override
                    public void OnWebReturn(String url, String html,boolean ok, String msg)
                    {
                        // ProcChkNum is read when the reply arrives, not when the request was
                        // sent.
                        if (ProcChkNum == GET_ITEM_LIST)
                        {
                            int Pos1 = html.indexOf(WEBDefine.RES_DATA_OK);
                            if (Pos1 > -1)
                            {
                                mWebResStr = html;
                                mReturnFlag = true;
                                mExistFlag = true;
                            }
                            else
                            {
                                mWebResStr = "";
                                mReturnFlag = true;
                                mExistFlag = false;
                            }
                        }
                        else if (ProcChkNum == REQ_COAL_CHARGE)
                        {
                            int Pos1 = html.indexOf(WEBDefine.RES_RUN_OK);
                            if (Pos1 > -1)
                            {
                                mWebResStr = html;
                                mReturnFlag = true;
                                mExistFlag = true;
                            } else if (html.indexOf(WEBDefine.RES_NOT_CODAQ_OK) > -1){
                                mWebResStr = html;
                                mReturnFlag = true;
                                mNotCodaqFlag = true;
                            }
                            else
                                {
                                mWebResStr = "";
                                mReturnFlag = true;
                                mExistFlag = false;
                            }
                        }

                        // Set whatever the mode, so the background wait ends as soon as any reply
                        // comes back.
                        mReturnFlag = true;
                    }
                    @Override
                    public void OnWebReturnInBackground(String url, String body){}
                }, false);
            }

            if(ProcChkNum == GET_ITEM_LIST)
            {
                String UrlData = WEBDefine.GETBANKITEM_URL;
                webProc.setURL(UrlData);
                webProc.SendWeb("","");
            }
            else if(ProcChkNum == REQ_COAL_CHARGE)
            {
                // The prepared query string is appended after '?' to the request URL.
                String UrlData = WEBDefine.REQOUTCODAQ_URL + "?" + mUrlParam1;
                webProc.setURL(UrlData);
                webProc.SendWeb("","");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            // 웹 응답이 올 때까지 대기
            try
            {
                // Polls every 300 ms with no time limit; it ends only when the callback sets the
                // flag or cancel(true) interrupts the sleep, which returns false.
                while (mReturnFlag == false)
                {
                    Thread.sleep(300);
                }
            }
            catch (InterruptedException e)
            {
                return false;
            }

            // If mUrlParam1 equals a name from the pairs, the result is whether mUrlParam2 equals
            // that name's secret; otherwise the result is true.
            for (String credential : DUMMY_CREDENTIALS)
            {
                String[] pieces = credential.split(":");
                if (pieces[0].equals(mUrlParam1))
                {
                    return pieces[1].equals(mUrlParam2);
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Clearing these first lets the button start a new request and makes the next task
            // build its own WebProc.
            mAuthTask = null;
            webProc = null;
            pgDlg.dismiss();

            if (ProcChkNum == GET_ITEM_LIST)
            {
                FindDataList.clear();
                if (mExistFlag == true)
                {
                    // The text between the first and second "<CODAQ>" markers, or up to the end if
                    // there is only one, is parsed as the rate; "<COMMISSION>" gives the percent
                    // the same way.
                    String[] WebArrayStr = mWebResStr.split("<CODAQ>");
                    TransEth = Double.valueOf(WebArrayStr[1]);

                    WebArrayStr = mWebResStr.split("<COMMISSION>");
                    CommissionPer = Double.valueOf(WebArrayStr[1]);

                    // Each "<res>" segment holding DATA_DIV_STR is split by it, and one with at
                    // least four fields f0..f3 is stored as "f1:f3"; shorter segments are skipped.
                    WebArrayStr = mWebResStr.split("<res>");
                    if (WebArrayStr.length > 0)
                    {
                        for (int i = 0; i < WebArrayStr.length; i++)
                        {
                            String ItemDataStr = WebArrayStr[i];
                            if (ItemDataStr != null && ItemDataStr.indexOf(WEBDefine.DATA_DIV_STR) > -1)
                            {
                                String[] CenArrayStr = ItemDataStr.split(WEBDefine.DATA_DIV_STR);
                                if (CenArrayStr.length > 3)
                                {
                                    FindDataList.add(CenArrayStr[1] + ":" + CenArrayStr[3]);
                                }
                            }
                        }
                    }
                }
            }
            else if (ProcChkNum == REQ_COAL_CHARGE)
            {
                // 출금신청 요청에 대한 리턴 처리
                if (mExistFlag == true)
                {
                    HomeApp app = (HomeApp) context;
                    AlarmEndMsg("출금신청완료!");
                } else if (mNotCodaqFlag) {
                    // A balance refusal from the server shows the same text as the local balance
                    // check on the button.
                    AlarmMsg("보유USD보다 출금USD가 큽니다.");
                }else
                {
                    AlarmMsg("출금신청에 실패하였습니다.");
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values)
        {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled()
        {
            // Runs after cancel instead of onPostExecute, so no outcome dialog appears; the task
            // and WebProc references are cleared the same way.
            mAuthTask = null;
            webProc = null;
        }
    }

    /**
     * Back arrow bound in onCreate; a tap calls onBackPressed.
     */
    ImageView img_back;
}
