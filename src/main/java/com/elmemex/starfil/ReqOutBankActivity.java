/*
 * Lets a user ask for a withdrawal to a bank account. It shows the balance held by the application
 * object and offers a picker of bank names for the bank field. It checks the four inputs against
 * that balance and sends them as a query string to a withdrawal URL. WebUrlTask's constructor
 * shows a spinner and starts the send through a WebProc whose listener writes reply flags into the
 * task; doInBackground waits for those flags and onPostExecute turns them into a closing or an
 * error dialog. mAuthTask and webProc are cleared when a task ends, so the next request gets a
 * fresh task and listener.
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

public class ReqOutBankActivity extends AppCompatActivity {

    ImageView img_back;

    private TextView txtTitleCaption;

    private String loActName = "출금요청하기";

    private EditText edtBankEdt;
    private EditText edtBankNumEdt;
    private EditText edtBankOwnerEdt;
    private EditText edtAmountEdt;
    private EditText edtMaxOutPriceEdt;

    private Button btnFindBankBtn;
    private Button btnRequestBtn;

    /**
     * Holds the application context set in onCreate; it is cast to HomeApp wherever user or
     * balance data is read.
     */
    private static Context context;

    private static final int REQUEST_READ_CONTACTS = 0;
    //웹서버 통신 관련
    private WebView mWeb2View;
    private WebView mWebView;
    /**
     * Created by WebUrlTask only when null, with a listener that writes into that task's fields,
     * so it is cleared together with mAuthTask when a task ends.
     */
    private WebProc webProc;
    /**
     * Non-null while a request is in flight; the request button returns early until onPostExecute
     * or onCancelled sets it back to null.
     */
    private WebUrlTask mAuthTask = null;
    private WebView wvViewWbv;

    private String SetPagTitle = "출금요청하기";
    private String GetRandomCode = "";

    private boolean ViewHPFlag = false;
    private boolean ChkHPFlag = false;

    private boolean View2HPFlag = false;
    private boolean Chk2HPFlag = false;


    private final int REQ_COAL_CHARGE = 1;
    /**
     * Chooses which reply handling the listener and onPostExecute apply; REQ_COAL_CHARGE is the
     * only value this screen sets.
     */
    private int ProcChkNum = 0;

    private ArrayList <String> FindDataList = new ArrayList<String>();
    private int  FndSelIndex = -1;          //선택된 항목의 위치...

    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };

    /**
     * Balance snapshot taken once in onCreate and not refreshed, so the server's own balance reply
     * is still handled in the listener.
     */
    private long CurMyPrice = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reqoutbank);

        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        txtTitleCaption = (TextView) findViewById(R.id.txt_title);
        txtTitleCaption.setText(loActName);

        context = getApplicationContext();

        edtMaxOutPriceEdt = (EditText)findViewById(R.id.edtMaxOutPrice);
        edtBankEdt     = (EditText)findViewById(R.id.edtBank);
        edtBankNumEdt  = (EditText)findViewById(R.id.edtBankNum);
        edtBankOwnerEdt= (EditText)findViewById(R.id.edtBankOwner);
        edtAmountEdt = (EditText)findViewById(R.id.edtChargeCoal);

        //개인시스템 환경데이터 가져오기
        HomeApp myapp = (HomeApp) context;

        edtMaxOutPriceEdt.setText(myapp.getCodaq());
        // getCodaq must return plain decimal text here; otherwise Long.valueOf throws and onCreate
        // fails.
        CurMyPrice = Long.valueOf(myapp.getCodaq());

        btnFindBankBtn = (Button)findViewById(R.id.btnFindBank);
        btnFindBankBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmList_Center_Msg("송금은행명을 선택하세요.");
            }
        });

        btnRequestBtn = (Button)findViewById(R.id.btnChargeCoal);
        btnRequestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String curval ="";

                curval = edtBankEdt.getText().toString();
                if (curval.length()==0) {
                    AlarmMsg("입력한 송금은행명이 없습니다.");
                    return;
                }
                String bankname = curval;

                curval = edtBankNumEdt.getText().toString();
                if (curval.length()==0) {
                    AlarmMsg("입력한 계좌번호가 없습니다.");
                    return;
                }
                String banknum = curval;


                curval = edtBankOwnerEdt.getText().toString();
                if (curval.length()==0) {
                    AlarmMsg("입력한 송금자명이 없습니다.");
                    return;
                }
                String ownername = curval;

                curval = edtAmountEdt.getText().toString();
                if (curval.length()==0) {
                    AlarmMsg("입력한 출금금액이 없습니다.");
                    return;
                }
                // Text that is not a decimal long, such as "1,000" or a value past Long.MAX_VALUE,
                // gets the same prompt as an empty amount.
                long reqprice;
                try {
                    reqprice = Long.valueOf(curval);
                } catch (NumberFormatException e) {
                    AlarmMsg("입력한 출금금액이 없습니다.");
                    return;
                }


                // With a balance of 50000, an amount of "60000" stops here, while "50000" passes
                // since only a strictly larger amount is refused.
                if (CurMyPrice < reqprice) {
                    AlarmMsg("보유금액보다 출금금액이 큽니다.");
                    return;
                }


                HomeApp myapp = (HomeApp) context;

                // Set before the in-flight check so the task's listener and onPostExecute know
                // which reply they are handling.
                ProcChkNum = REQ_COAL_CHARGE;


                if (mAuthTask != null) {
                    return;
                }

                // The center and user ids are appended as returned, while each typed field is
                // URL-encoded so a space or '&' in it cannot split the query.
                String sUrlParam1   = "i_CenterID="+myapp.getCenID();
                sUrlParam1       +="&i_OwnerID="+myapp.getUserID();
                sUrlParam1       +="&i_SndBank="+encodeParam(bankname);
                sUrlParam1       +="&i_SndBankNum="+encodeParam(banknum);
                sUrlParam1       +="&i_SndOwnName="+encodeParam(ownername);
                // curval still holds the amount text that parsed as a long above.
                sUrlParam1       +="&i_ReqPrice="+encodeParam(curval);

                String sUrlParam2   = "";

                mAuthTask = new WebUrlTask(sUrlParam1, sUrlParam2);
                mAuthTask.execute((Void) null);
            }
        });

        // List order is the order shown in the picker; index 0 is preselected there.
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


    }




    /**
     * UTF-8 is always available on Java platforms, so the checked exception is only rewrapped as
     * an unchecked one.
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
            // cancel(true) interrupts the sleeping background loop, so doInBackground returns
            // false and onCancelled, not onPostExecute, clears mAuthTask and webProc.
            mAuthTask.pgDlg.dismiss();
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }

    private void AlarmMsg(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(SetPagTitle)
                .setMessage(msg);
        // "확인" 버튼이 클릭되었을때
        alertDialogBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        // 다이얼로그 생성
        AlertDialog alertDialog = alertDialogBuilder.create();
        // 다이얼로그 보여주기
        alertDialog.show();
    }


    /**
     * Used only after a successful request; pressing the button closes this screen.
     */
    private void AlarmEndMsg(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(SetPagTitle)
                .setMessage(msg);
        // "확인" 버튼이 클릭되었을때
        alertDialogBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        // 다이얼로그 생성
        AlertDialog alertDialog = alertDialogBuilder.create();
        // 다이얼로그 보여주기
        alertDialog.show();
    }


    private void AlarmList_Center_Msg(String tMessage) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // A fresh array is taken from the list each time the dialog opens, so its indices match
        // FindDataList.
        final String[] items = FindDataList.toArray(new String[0]);
        // Reset to 0 to match the item preselected below, so OK without a tap picks the first
        // bank; this dialog therefore never leaves the index at -1.
        FndSelIndex = 0;

        // 제목셋팅
        alertDialogBuilder.setTitle(tMessage);

        alertDialogBuilder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 리스트 선택시
                FndSelIndex = which;
            }
        });

        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (FndSelIndex > -1) {
                            String curstr = FindDataList.get(FndSelIndex);
                            // Only the text before the first ':' goes into the bank field; an
                            // entry without ':' is used whole, for example choosing index 7 writes
                            // "우리은행".
                            String tarStr[] = curstr.split(":");

                            edtBankEdt.setText(tarStr[0]);
                        } else {
                            AlarmMsg("선택한 항목이 없습니다.");
                        }
                    }
                });

        alertDialogBuilder.setNegativeButton("Cancel",null);

        // 다이얼로그 생성
        AlertDialog alertDialog = alertDialogBuilder.create();

        // 다이얼로그 보여주기
        alertDialog.show();
    }



    /**
     * Carries one withdrawal request: the constructor sends it on the UI thread, the listener
     * records the reply in flags, doInBackground only waits for those flags, and onPostExecute
     * shows the result.
     */
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {

        private final String mUrlParam1;
        private final String mUrlParam2;

        private String mWebResStr = "";
        private String mWebIDStr = "";

        private boolean mReturnFlag = false;      //응답이 돌아왔다면 TRUE..
        private boolean mExistFlag = false;       //출금요청이 완료되었다면 TRUE
        private boolean mNotCodaqFlag = false;    //출금요청금액이 보유금액보다 크다면 TRUE

        /**
         * Built with the activity window, so it must be dismissed before that window goes away.
         */
        private ProgressDialog pgDlg = new ProgressDialog(ReqOutBankActivity.this);

        WebUrlTask(String urlParam1, String urlParam2) {
            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pgDlg.setMessage("웹서버연동중입니다...");
            pgDlg.show();

            mUrlParam1 = urlParam1;
            mWebResStr = "";
            mWebIDStr = "";
            mUrlParam2 = urlParam2;

            mReturnFlag = false;
            mExistFlag = false;
            mNotCodaqFlag = false;

            // Reuses an existing webProc; it is null after every finished or cancelled task, so
            // each new task normally gets its own listener.
            if (webProc == null) {
                webProc = new WebProc(context, new WebProc.OnResultListener() {
                    @Override
                    public void OnWebReturn(String req, String res, boolean ok, String msg) {

                        if (ProcChkNum == REQ_COAL_CHARGE) {
                            // The success marker is tested first, so a reply holding both markers
                            // counts as success; a reply with neither leaves mExistFlag and
                            // mNotCodaqFlag false and ends as a failure.
                            if (res.indexOf(WEBDefine.RES_RUN_OK) > -1) {
                                mWebResStr = res;
                                mReturnFlag = true;
                                mExistFlag = true;
                            } else if (res.indexOf(WEBDefine.RES_NOT_CODAQ_OK) > -1) {
                                mWebResStr = res;
                                mReturnFlag = true;
                                mNotCodaqFlag = true;
                            } else {
                                mWebResStr = "";
                                mReturnFlag = true;
                                mExistFlag = false;
                            }
                        }

                        // Set whatever ProcChkNum holds, so the waiting loop always ends once any
                        // reply arrives.
                        mReturnFlag = true;
                    }

                    @Override
                    public void OnWebReturnInBackground(String req, String res){}
                }, false);
            }


            // The send starts here, before execute is called, so a reply may come back before
            // doInBackground runs; the loop then exits at once.
            if (ProcChkNum == REQ_COAL_CHARGE) {
                String cmdstr = WEBDefine.REQOUTBANK_URL + "?" + urlParam1;
                webProc.setURL(cmdstr);
                webProc.SendWeb("", "");
            }
        }


        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Polls every 300 ms until the listener sets mReturnFlag; the loop has no time
                // limit.
                while (mReturnFlag == false) {
                    Thread.sleep(300);
                }
            } catch (InterruptedException e) {
                return false;
            }

            // The dialog shown afterwards is chosen from the listener's flags, not from the value
            // returned here.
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
            // Cleared first so the request button can start a new task and a new WebProc right
            // after this one.
            mAuthTask = null;
            webProc = null;

            pgDlg.dismiss();

            // Success closes the screen through AlarmEndMsg; otherwise the server's balance reply
            // or a generic failure is shown and the form stays open for another try.
            if (ProcChkNum == REQ_COAL_CHARGE) {
                if (mExistFlag) {
                    HomeApp myapp = (HomeApp) context;

                    AlarmEndMsg("출금요청완료!");
                } else {
                    if (mNotCodaqFlag) {
                        AlarmMsg("보유금액보다 출금금액이 큽니다.");
                    } else {
                        AlarmMsg("출금요청에 실패하였습니다.");
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            // Mirrors onPostExecute so a cancelled request also frees the button and the WebProc.
            mAuthTask = null;
            webProc = null;
        }
    }



}
