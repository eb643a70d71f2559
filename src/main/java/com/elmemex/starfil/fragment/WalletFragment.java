/*
 * Shows a member's two balances and lets the member charge or send an amount through web requests
 * whose replies carry text markers. onCreateView reads the member id from the application object,
 * wires the two buttons and starts a balance load. A button click passes a non-empty field to a
 * yes/no dialog, and "yes" starts a WebUrlTask. ProcChkNum is shared state that picks the URL, how
 * the reply is read and what is shown, so it must be set before each task is built. A successful
 * charge or send ends in a dialog whose OK button reloads the balances.
 */
package com.elmemex.starfil.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.elmemex.starfil.HomeApp;
import com.elmemex.starfil.R;
import com.elmemex.starfil.WEBDefine;
import com.elmemex.starfil.WebProc;
import com.elmemex.starfil.clsItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

public class WalletFragment extends Fragment {

    private static final int REQUEST_READ_CONTACTS = 0;
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };
    View view;
    /**
     * Non-null while a request is pending. onPostExecute and onCancelled set it back to null, and
     * the charge and send confirmations refuse to start while it is set.
     */
    private WebUrlTask mAuthTask = null;
    /**
     * Replaced by each new WebUrlTask and set to null when that task finishes or is cancelled.
     */
    private WebProc webProc = null;
    private ListView listview = null;
    private int ListCurPos = -1;
    private Context context;
    private InputMethodManager imm;
    private WebView mWebView;

    private final int GET_WALLET_DATA = 1;
    private final int SET_CHARGE_CODAQ = 2;
    private final int SET_SEND_CODAQ_WALLET = 3;
    private EditText edtMyWalletCodaqEdt;
    private EditText edtChargeCodaqEdt;
    private EditText edtMyCurCodaqEdt;
    private EditText edtSendCodaqEdt;

    private Button btnChargeCodaqBtn;
    private Button btnSendCodaqBtn;
    /**
     * Holds GET_WALLET_DATA, SET_CHARGE_CODAQ or SET_SEND_CODAQ_WALLET. The task constructor, the
     * reply listener and onPostExecute read the value it has at that moment, not one copied into
     * the task.
     */
    private int ProcChkNum = 0;
    private String GetRandomCode = "";
    private boolean ViewHPFlag = false;
    private boolean ChkHPFlag = true;

    private EditText edtHPEdt;
    private EditText edtChkPwdEdt;
    private Button btnSendHPBtn;
    private Button btnChkHPBtn;


    ArrayList<clsItem> clsItmList = new ArrayList<>();

    /**
     * Copied from the HomeApp application object in onCreateView. Only smMemID is sent with
     * requests.
     */
    public String smMemID = "";
    public String smCenID = "";
    public String smMemName = "";

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_wallet, container, false);
        // The dialogs and each task's ProgressDialog are built from this context.
        context = container.getContext();
        imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        GetRandomCode = "";
        ViewHPFlag = false;
        ChkHPFlag = true;

        HomeApp app = (HomeApp) getActivity().getApplicationContext();
        smMemID	= app.getUserID();
        smCenID	= app.getCenID();
        smMemName	= app.getUserName();

        edtMyWalletCodaqEdt = view.findViewById(R.id.edtMyWalletCodaq);
        edtChargeCodaqEdt = view.findViewById(R.id.edtChargeCodaq);
        edtMyCurCodaqEdt = view.findViewById(R.id.edtMyCurCodaq);
        edtSendCodaqEdt = view.findViewById(R.id.edtSendCodaq);

        btnChargeCodaqBtn = view.findViewById(R.id.btnChargeCodaq);
        btnChargeCodaqBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only an empty field is rejected here. Any other text goes to the confirmation
                // dialog and is sent to the server URL-encoded.
                String ChargeCodaq = edtChargeCodaqEdt.getText().toString();
                if (ChargeCodaq.length() == 0) {
                    AlarmMsg("입력한 충전코닥량이 없습니다.");
                } else {
                    Alarm_Charge_ProcMsg("["+ChargeCodaq+"]"+"코닥을 충전하시겠습니까?");
                }
            }
        });

        btnSendCodaqBtn = view.findViewById(R.id.btnSendCodaq);
        btnSendCodaqBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String sendCodaq = edtSendCodaqEdt.getText().toString();
                if (sendCodaq.length() == 0) {
                    AlarmMsg("보낼코닥량이 없습니다.");
                } else {
                    Alarm_Send_ProcMsg("["+sendCodaq+"]"+"코닥을 거래소로 보내겠습니까?");
                }
            }
        });

        // ProcChkNum is set before the task is constructed because the constructor picks the URL
        // from it. This first load starts without checking mAuthTask.
        ProcChkNum = GET_WALLET_DATA;
        String strParam = "MemID=" + smMemID;
        mAuthTask = new WebUrlTask(strParam, "");
        mAuthTask.execute((Void) null);


        return view;
    }

    // A task still pending when the view goes is cancelled and its spinner closed, so no dialog
    // outlives the screen and no reply reaches a dead view. onCancelled clears the references.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The spinner is closed by hand because onPostExecute, which normally dismisses it, does
        // not run for a cancelled task.
        if (mAuthTask != null) {
            mAuthTask.pgDlg.dismiss();
            mAuthTask.cancel(true);
        }
    }

    // URL-encodes a query parameter value so it cannot add extra parameters
    private String encodeParam(String value) {
        // For example, "10&x=1" becomes "10%26x%3D1", so the server sees a single SendCodaq value.
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The Java platform always supports UTF-8, so this fallback returning the raw value is
            // not reached in practice.
            return value;
        }
    }

    /**
     * Shows a one-button message dialog whose OK button only closes it.
     */
    private void AlarmMsg(String str) {
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setTitle("코닥지갑관리").setMessage(str);

        ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = ad.create();
        alert.show();
    }

    /**
     * Used after a successful charge or send. The OK handler clears both amount fields and starts
     * a fresh GET_WALLET_DATA task, so the shown balances follow the change.
     */
    private void AlarmRefreshMsg(String str) {
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setTitle("코닥지갑관리").setMessage(str);

        ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                edtChargeCodaqEdt.setText("");
                edtSendCodaqEdt.setText("");
                ProcChkNum = GET_WALLET_DATA;
                String strParam = "MemID=" + smMemID;
                mAuthTask = new WebUrlTask(strParam, "");
                mAuthTask.execute((Void) null);
            }
        });
        AlertDialog alert = ad.create();
        alert.show();
    }

    private void AlarmProcMsg(String str) {
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setTitle("코닥지갑관리").setMessage(str);

        ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = ad.create();
        alert.show();
    }

    /**
     * Asks for confirmation before a charge. "No" just closes the dialog.
     */
    private void Alarm_Charge_ProcMsg(String str) {
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setTitle("코닥지갑관리").setMessage(str);

        ad.setPositiveButton("예", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Hides the keyboard, then reads the field again when "yes" is pressed, so the
                // value sent is whatever the field holds at that moment.
                imm.hideSoftInputFromWindow(edtChargeCodaqEdt.getWindowToken(), 0);
                String ChargeCodaq = edtChargeCodaqEdt.getText().toString();
                // A tap while another request is pending is dropped silently. No second request is
                // sent and no message is shown.
                if (mAuthTask != null) {
                    return;
                }
                // ProcChkNum must be set before the task is built because the constructor chooses
                // RECVAPPFROMWALLET_URL from it.
                ProcChkNum = SET_CHARGE_CODAQ;
                String strParam = "MemID=" + smMemID
                +  "&SendCodaq=" + encodeParam(ChargeCodaq);
                mAuthTask = new WebUrlTask(strParam, "");
                mAuthTask.execute((Void) null);
            }
        });

        ad.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = ad.create();
        alert.show();
    }


    /**
     * Does the same as the charge confirmation but sets SET_SEND_CODAQ_WALLET, so the constructor
     * sends to SENDAPPTOWALLET_URL.
     */
    private void Alarm_Send_ProcMsg(String str) {
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setTitle("코닥지갑관리").setMessage(str);

        ad.setPositiveButton("예", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                imm.hideSoftInputFromWindow(edtSendCodaqEdt.getWindowToken(), 0);
                String sendCodaq = edtSendCodaqEdt.getText().toString();
                // Uses the same pending-request guard as the charge confirmation.
                if (mAuthTask != null) {
                    return;
                }
                ProcChkNum = SET_SEND_CODAQ_WALLET;
                String strParam = "MemID=" + smMemID
                        +  "&SendCodaq=" + encodeParam(sendCodaq);
                mAuthTask = new WebUrlTask(strParam, "");
                mAuthTask.execute((Void) null);
            }
        });

        ad.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = ad.create();
        alert.show();
    }


    private String GetRandomCodeStr() {
        Random random = new Random();
        int resultNum = random.nextInt(900000) + 100000;
        String resultStr = String.valueOf(resultNum);
        return resultStr;
    }


    //-------------------------------------------------//
    // 웹뷰(WebView) 클라이언트 클래스 --------------//
    //-------------------------------------------------//
    private class WebViewClientClass extends WebViewClient {  // 클라이언트 클래스 만들기

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url); // 클릭하면 새창 안뜨고, 웹뷰에서 바로 열기.
            return false;
        }

        //-------------------------------------------------//
        // [페이지 로딩 완료]
        //-------------------------------------------------//
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!ViewHPFlag) {
                ViewHPFlag = true;
                AlarmMsg("인증코드를 전송하였습니다.");
            }
        }
    }

    /**
     * Runs one request. The constructor, which runs on the calling UI thread, shows the spinner
     * and sends through WebProc. The listener stores the reply and flags, doInBackground only
     * waits for the listener, and onPostExecute updates the screen.
     */
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {

        private final String mUrlParam1;
        private final String mUrlParam2;
        private String mWebResStr = "";
        private boolean mReturnFlag;
        private boolean mExistFlag;
        /**
         * Built with the fragment's context when the task object is created, before the
         * constructor body runs.
         */
        private ProgressDialog pgDlg = new ProgressDialog(context);

        /**
         * UrlParam1 is the query string appended after "?". No caller shown passes anything but an
         * empty UrlParam2.
         */
        WebUrlTask(String UrlParam1, String UrlParam2) {
            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pgDlg.setMessage("웹서버연동중입니다...");
            pgDlg.show();
            mUrlParam1 = UrlParam1;
            mWebResStr = "";
            mUrlParam2 = UrlParam2;
            mReturnFlag = false;
            mExistFlag = false;

            // Each task builds its own WebProc, whose listener writes into that task's fields, so
            // a task started while an earlier one is pending still gets its own reply.
            webProc = new WebProc(context, new WebProc.OnResultListener() {
                @Override
                public void OnWebReturn(String url, String webRetMsg, boolean ok, String msg) {
                    // A GET_WALLET_DATA reply with neither the OK nor the NONE marker leaves
                    // mWebResStr empty and mExistFlag false. onPostExecute then shows "0" for both
                    // balances.
                    if(ProcChkNum == GET_WALLET_DATA) {
                        if (webRetMsg.indexOf(WEBDefine.RES_DATA_OK) > -1) {
                            mWebResStr = webRetMsg;
                            mReturnFlag = true;
                            mExistFlag = true;
                        } else if (webRetMsg.indexOf(WEBDefine.RES_DATA_NONE) > -1) {
                            mWebResStr = "";
                            mReturnFlag = true;
                            mExistFlag = false;
                        }
                    } else if (ProcChkNum == SET_CHARGE_CODAQ) {
                        // The raw reply is stored first so that, when neither marker matches,
                        // onPostExecute can still look for RES_MEMBER_NOT or RES_NOT_CODAQ_OK. A
                        // NONE reply empties it instead, which leads to the generic failure
                        // message.
                        mWebResStr = webRetMsg;
                        if (webRetMsg.indexOf(WEBDefine.RES_RUN_OK) > -1) {
                            mWebResStr = webRetMsg;
                            mReturnFlag = true;
                            mExistFlag = true;
                        } else if (webRetMsg.indexOf(WEBDefine.RES_DATA_NONE) > -1) {
                            mWebResStr = "";
                            mReturnFlag = true;
                            mExistFlag = false;
                        }
                    } else if (ProcChkNum == SET_SEND_CODAQ_WALLET) {
                        mWebResStr = webRetMsg;
                        if (webRetMsg.indexOf(WEBDefine.RES_RUN_OK) > -1) {
                            mWebResStr = webRetMsg;
                            mReturnFlag = true;
                            mExistFlag = true;
                        } else if (webRetMsg.indexOf(WEBDefine.RES_DATA_NONE) > -1) {
                            mWebResStr = "";
                            mReturnFlag = true;
                            mExistFlag = false;
                        }
                    }
                    // Set for every reply, whatever its content, so any answer ends the wait in
                    // doInBackground. mExistFlag alone says whether the request worked.
                    mReturnFlag = true;
                }
                @Override
                public void OnWebReturnInBackground(String url, String webRetMsg) {

                }
            }, false);
            if(ProcChkNum == GET_WALLET_DATA) {
                String SndUrlStr = WEBDefine.GETMYWALLET_URL + "?" + mUrlParam1;
                webProc.setURL(SndUrlStr);
                webProc.SendWeb("", "");
            }
            if (ProcChkNum == SET_CHARGE_CODAQ) {
                String SndUrlStr = WEBDefine.RECVAPPFROMWALLET_URL + "?" + mUrlParam1 ;
                webProc.setURL(SndUrlStr);
                webProc.SendWeb("", "");
            }
            if (ProcChkNum == SET_SEND_CODAQ_WALLET) {
                String SndUrlStr = WEBDefine.SENDAPPTOWALLET_URL + "?" + mUrlParam1 ;
                webProc.setURL(SndUrlStr);
                webProc.SendWeb("", "");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Polls every 300 ms until the listener sets mReturnFlag. cancel(true) interrupts the
            // sleep, which makes this return false.
            try {
                // Wait until the web result has arrived.
                while (mReturnFlag != true) {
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
            // Clearing mAuthTask first lets the charge and send confirmations start requests
            // again. The success argument is not read; the outcome comes from mExistFlag and
            // mWebResStr.
            mAuthTask = null;
            webProc = null;
            clsItmList.clear();
            pgDlg.dismiss();
            if (ProcChkNum == GET_WALLET_DATA) {
                if (mExistFlag == true) {
                    // split treats the marker as a regular expression. For a reply "X<marker>123",
                    // itemStr is ["X","123"] and "123" is shown. The shown text runs to any later
                    // occurrence of the same marker, so other text after it is included. Without
                    // the marker the length is 1 and the field keeps its old text.
                    String[] itemStr = mWebResStr.split(WEBDefine.RES_WALLET_CODAQ);
                    if (itemStr.length > 1) {
                        edtMyWalletCodaqEdt.setText(itemStr[1]);
                    }
                    String[] itemStr1 = mWebResStr.split(WEBDefine.RES_CURRENT_CODAQ);
                    if (itemStr1.length > 1) {
                        edtMyCurCodaqEdt.setText(itemStr1[1]);
                    }
                } else {
                    edtMyWalletCodaqEdt.setText("0");
                    edtMyCurCodaqEdt.setText("0");
                }
            } else if (ProcChkNum == SET_CHARGE_CODAQ) {
                // mExistFlag is true only when the reply held RES_RUN_OK.
                if (mExistFlag == true) {
                    AlarmRefreshMsg("코닥충전완료!");
                } else {
                    // Checked in order: RES_MEMBER_NOT is tested before RES_NOT_CODAQ_OK, and any
                    // other reply, including an emptied NONE reply, gets the general failure
                    // message.
                    if (mWebResStr.indexOf(WEBDefine.RES_MEMBER_NOT) > -1) {
                        AlarmMsg("지갑회원정보가 없습니다.");
                    } else if (mWebResStr.indexOf(WEBDefine.RES_NOT_CODAQ_OK) > -1) {
                        AlarmMsg("보유코닥이 부족합니다.");
                    }else {
                        AlarmMsg("코닥충전에 실패하였습니다.");
                    }
                }
            } else if (ProcChkNum == SET_SEND_CODAQ_WALLET) {
                if (mExistFlag == true) {
                    AlarmRefreshMsg("코닥보내기완료!");
                } else {
                    if (mWebResStr.indexOf(WEBDefine.RES_MEMBER_NOT) > -1) {
                        AlarmMsg("지갑회원정보가 없습니다.");
                    } else if (mWebResStr.indexOf(WEBDefine.RES_NOT_CODAQ_OK) > -1) {
                        AlarmMsg("보유코닥이 부족합니다.");
                    }else {
                        AlarmMsg("코닥충전에 실패하였습니다.");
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
            // After cancel, AsyncTask calls this instead of onPostExecute, so this is where a
            // cancelled task releases the shared references.
            mAuthTask = null;
            webProc = null;
        }
    }


}
