/*
 * Shows the signed-in member's Fil withdrawal requests and decides whether a new request may be
 * started. onCreateView reads the member ID from HomeApp, wires the list and the request button,
 * and starts a WebUrlTask; each later onResume starts another one. Each task shows a spinner and
 * sends a GET through WebProc. It waits on a background thread until the WebProc listener flags a
 * reply, then on the UI thread rebuilds the list, stores the <codaq> value in HomeApp and sets
 * NotProcessOutFlag when any request still has status 11. The request button reads that flag
 * before opening ReqOutTotalFilActivity.
 */
package com.elmemex.starfil.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.elmemex.starfil.HomeApp;
import com.elmemex.starfil.R;
import com.elmemex.starfil.ReqOutTotalFilActivity;
import com.elmemex.starfil.WEBDefine;
import com.elmemex.starfil.WebProc;
import com.elmemex.starfil.adapter.ListViewCoalAdapter;
import com.elmemex.starfil.clsItem;

import java.util.ArrayList;

public class ReqOutFilListFragment extends Fragment implements ListViewCoalAdapter.ListBtnClickListener {
    private static final int REQUEST_READ_CONTACTS = 0;

    /**
     * A dummy authentication store containing known user names and passwords.
     */
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };

    /**
     * Keep track of the task to net with the server.
     */
    private WebUrlTask mAuthTask = null;

    private ListView listview = null;
    private int ListCurPos = -1;
    /**
     * Value of ProcChkNum that means "load the list"; both the WebProc listener and onPostExecute
     * act only when ProcChkNum equals it.
     */
    private final int GET_ITEM_DATA = 1;
    /**
     * Shared with every WebUrlTask and set before each task is built, because the task constructor
     * reads it to choose which request to send.
     */
    private int ProcChkNum = 0;         // Process Number
    /**
     * Holds the WebProc of the latest task; each task constructor replaces it, and onPostExecute
     * or onCancelled set it back to null.
     */
    private WebProc webProc;

    /**
     * Emptied by each onPostExecute; nothing in this class adds to it.
     */
    ArrayList<clsItem> clsItmList = null;

    public ReqOutFilListFragment() {
        clsItmList = new ArrayList<clsItem>();
    }

    public String sgTitleName = "Fil출금신청";
    public String smMemID = "";
    public String smCenID = "";
    public String smMemName = "";

    /**
     * False until the first onResume after onCreateView, so the resume that follows view creation
     * does not fetch the list a second time.
     */
    private boolean StartResumeFlag = false;
    /**
     * True when the last loaded list held a record with status 11; while it is set the request
     * button shows an alert instead of opening the request screen.
     */
    private boolean NotProcessOutFlag = false;

    /**
     * Taken from the container in onCreateView; WebUrlTask builds its ProgressDialog from it when
     * constructed, so no task may be created before onCreateView has run.
     */
    private Context context;
    View view;
    private Button btnNewRequestBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_reqoutfillist, container, false);

        context = container.getContext();
        HomeApp appClass = (HomeApp) getActivity().getApplicationContext();
        smMemID = appClass.getUserID();
        smCenID = appClass.getCenID();
        smMemName = appClass.getUserName();

        listview = view.findViewById(R.id.lstvmyitem);
        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE); // 아이템을 클릭 가능하도록 한다.
        listview.setItemChecked(0, true);
        // Item clicks are accepted but do nothing; rows only display data.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        btnNewRequestBtn = view.findViewById(R.id.btnCoalCharge);
        btnNewRequestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: if the last load returned a row with status 11, the flag is true and
                // only the alert appears.
                if (NotProcessOutFlag == false)
                    startActivity(new Intent(context, ReqOutTotalFilActivity.class));
                else
                    AlarmMsg("출금처리가 안된 요청이 있습니다.\n출금완료후 다시요청하세요.");
            }
        });

        // Reset here so that the onResume following this view creation is skipped and only this
        // fetch runs.
        StartResumeFlag = false;
        ProcChkNum = GET_ITEM_DATA;
        // The query carries only the member ID; the task constructor appends it after "?" to
        // WEBDefine.GETMYOUTFIL_URL.
        String strParam = "MemID=" + smMemID;
        mAuthTask = new WebUrlTask(strParam, "");
        mAuthTask.execute((Void) null);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (StartResumeFlag == false) {
            StartResumeFlag = true;
        } else {
            // 화면으로 돌아오면 목록을 다시 가져온다.
            ProcChkNum = GET_ITEM_DATA;
            // Later resumes, such as coming back from ReqOutTotalFilActivity, reload the list so a
            // newly made request shows up.
            String strParam = "MemID=" + smMemID;
            mAuthTask = new WebUrlTask(strParam, "");
            mAuthTask.execute((Void) null);
        }
    }

    @Override
    public void onListBtnClick(int position) {

    }

    /**
     * Requests the withdrawal list from the web server and fills the list view.
     */
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {

        private String mWebResStr = "";
        private final String mUrlParam1;
        private final String mUrlParam2;
        private ProgressDialog pgDlg = new ProgressDialog(context);
        private boolean mReturnFlag;
        private boolean mExistFlag;

        /**
         * The constructor runs on the calling thread, shows the spinner and sends the request at
         * once; execute then only starts the wait in doInBackground. UrlParam2 is read only by the
         * credential check in doInBackground.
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

            // Each task builds its own WebProc, whose listener writes into this task's fields.
            webProc = new WebProc(context,
                    new WebProc.OnResultListener() {
                        @Override
                        public void OnWebReturn(String url, String recBuff, boolean ok, String msg) {
                            // A reply containing the OK marker keeps the whole body for parsing;
                            // one containing the NONE marker means the member has no records.
                            if (ProcChkNum == GET_ITEM_DATA) {
                                if (recBuff.indexOf(WEBDefine.RES_DATA_OK) > -1) {
                                    mWebResStr = recBuff;
                                    mReturnFlag = true;
                                    mExistFlag = true;
                                } else if (recBuff.indexOf(WEBDefine.RES_DATA_NONE) > -1) {
                                    mWebResStr = "";
                                    mReturnFlag = true;
                                    mExistFlag = false;
                                }
                            }
                            // Set for every reply, including one with neither marker, so
                            // doInBackground always stops waiting once a reply arrives; mExistFlag
                            // then stays false and only the header row is shown.
                            mReturnFlag = true;
                        }

                        @Override
                        public void OnWebReturnInBackground(String url, String recBuff) {

                        }

                    }, false);

            if (ProcChkNum == GET_ITEM_DATA) {
                String URL = WEBDefine.GETMYOUTFIL_URL + "?" + mUrlParam1;
                webProc.setURL(URL);
                webProc.SendWeb("", "");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Polls every 300 ms until the listener sets mReturnFlag; an interrupt ends the wait
            // and returns false.
            try {
                // 웹 응답을 기다린다.
                while (mReturnFlag == false) {
                    Thread.sleep(300);
                }
            } catch (InterruptedException e) {
                return false;
            }

            // After the wait, compares mUrlParam1 with the name part of each name:password pair
            // and returns whether mUrlParam2 equals that password; with no match it returns true.
            // onPostExecute does not read this result.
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
            // References are dropped first so the task and its WebProc are released even when the
            // fragment is no longer attached.
            mAuthTask = null;
            webProc = null;

            clsItmList.clear();
            // Dismissed before the isAdded check, so the spinner closes even if the view is gone.
            pgDlg.dismiss();
            if (!isAdded()) return;

            if (ProcChkNum == GET_ITEM_DATA) {
                final ListViewCoalAdapter adapter;
                // A fresh adapter is set on each load, so rows from the previous load are
                // discarded rather than cleared.
                adapter = new ListViewCoalAdapter(ReqOutFilListFragment.this);
                listview.setAdapter(adapter);

                // The first row is a header with column labels; its last argument 1 sets it apart
                // from data rows, which pass 0.
                adapter.addItem("출금", "Fil", "날짜", 1);
                if (mExistFlag == true) {
                    // Reset only when records exist, then set again by any status 11 row; when no
                    // records come back the flag keeps its value from the previous load.
                    NotProcessOutFlag = false;
                    // <codaq> 값을 앱에 저장한다.
                    String[] CodaqArray = mWebResStr.split("<codaq>");
                    HomeApp appClass = (HomeApp) getActivity().getApplicationContext();
                    // CodaqArray[1] is the text after the first <codaq> marker, up to the next
                    // marker or the end, so the reply is expected to carry that marker.
                    appClass.setCodaq(CodaqArray[1]);

                    // Each piece between <res> markers is one record; pieces without
                    // WEBDefine.DATA_DIV_STR, such as text before the first marker, are skipped.
                    String[] strArray = mWebResStr.split("<res>");
                    int nStsNumber = 0;
                    if (strArray.length > 0) {
                        for (int i = 0; i < strArray.length; i++) {
                            if (strArray[i] != null && strArray[i].indexOf(WEBDefine.DATA_DIV_STR) > -1) {
                                // Fields are the status code, the amount, the date and,
                                // optionally, a pack name as field 3.
                                String[] strtmp = strArray[i].split(WEBDefine.DATA_DIV_STR);
                                String strSts1;
                                // Example: a record whose fields are "11", an amount and a date
                                // becomes a row labelled with the status 11 text and sets
                                // NotProcessOutFlag; a code not listed below leaves the label
                                // empty.
                                nStsNumber = Integer.valueOf(strtmp[0]);
                                strSts1 = "";
                                if (nStsNumber == 1) {
                                    strSts1 = "요청";
                                } else if (nStsNumber == 5) {
                                    strSts1 = "매칭";
                                } else if (nStsNumber == 2) {
                                    strSts1 = "완료";
                                } else if (nStsNumber == 3) {
                                    strSts1 = "수당";
                                } else if (nStsNumber == 11) {
                                    strSts1 = "출금";
                                    NotProcessOutFlag = true;
                                } else if (nStsNumber == 12) {
                                    strSts1 = "완료";
                                } else if (nStsNumber == 7) {
                                    strSts1 = "입금";
                                }

                                String strSts = " " + strSts1;
                                String OutPrice = strtmp[1];
                                String OrderDate = strtmp[2];
                                String strCoinPack = "";
                                String strPayMethodStr = "";
                                if (strtmp.length >= 4) {
                                    strCoinPack = (strtmp[3] != null) ? strtmp[3] : "";
                                    if (strCoinPack.equals(WEBDefine.DATA_PACK_03_NAME) == true) {
                                        strPayMethodStr = WEBDefine.DATA_PACK_03_SHORT_NAME;
                                    }
                                }
                                // Data rows are appended below the header in the order the server
                                // sent them.
                                adapter.addItem(strSts, OutPrice, OrderDate, 0);
                            }
                        }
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
            // Drops the same references as onPostExecute; the list keeps whatever it showed
            // before.
            mAuthTask = null;
            webProc = null;
        }
    }

    private void AlarmMsg(String strMsg) {
        // Builds a one-button alert with a fixed title; the button only closes it.
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(context);
        alert_confirm.setTitle("My아이템").setMessage(strMsg);

        // 확인 버튼 설정
        alert_confirm.setPositiveButton("확인",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alert = alert_confirm.create();
        alert.show();
    }

}
