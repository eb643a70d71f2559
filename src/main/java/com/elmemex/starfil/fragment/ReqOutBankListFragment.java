/*
 * Shows the signed-in member's withdrawal requests and decides whether a new one may be started.
 * onCreateView reads the member ID from HomeApp and starts a WebUrlTask. onResume starts another
 * one on each resume except the first after onCreateView. Each task shows a spinner, sends a MemID
 * query through its own WebProc and waits on a background thread for the listener's reply. On the
 * UI thread it then stores the reply's <codaq> section in HomeApp and rebuilds the list. Any row
 * with status 11 sets NotProcessOutFlag, which stops the button from opening ReqOutETH2Activity.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.elmemex.starfil.HomeApp;
import com.elmemex.starfil.R;
import com.elmemex.starfil.ReqOutETH2Activity;
import com.elmemex.starfil.WEBDefine;
import com.elmemex.starfil.WebProc;
import com.elmemex.starfil.adapter.ListViewCoalAdapter;
import com.elmemex.starfil.clsItem;

import java.util.ArrayList;

public class ReqOutBankListFragment extends Fragment implements ListViewCoalAdapter.ListBtnClickListener {

    View view;
    private WebProc webProc;

    private Context context;

    ArrayList<clsItem> clsItmList = new ArrayList<clsItem>();

    private static final int REQUEST_READ_CONTACTS = 0;

    private WebUrlTask mAuthTask = null;

    private ListView listview = null;
    private int ListCurPos = -1;

    private Button btnNewRequestBtn;

    private final int GET_ITEM_DATA = 1;

    private int ProcChkNum = 0;

    public String sgTitleName = "출금신청관리";

    public String smMemID = "";
    public String smCenID = "";
    public String smMemName = "";

    /**
     * False until the first onResume after onCreateView, which only sets it; this keeps that
     * resume from repeating the fetch onCreateView already started.
     */
    private boolean StartResumeFlag = false;

    //출금 처리완료되지 않은것이 있으면 출금신청을 할수 없음
    private boolean NotProcessOutFlag = false;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ReqOutBankListFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_reqoutbanklist, container, false);

        // context comes from the container and is used by the dialogs, the WebProc and the Intent;
        // container must be non-null here.
        context = container.getContext();

        //전역변수 읽어들이기
        HomeApp appData = (HomeApp) getActivity().getApplicationContext();
        smMemID = appData.getUserID();
        smCenID = appData.getCenID();
        smMemName = appData.getUserName();

        listview = view.findViewById(R.id.lstvmyitem);
        listview.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listview.setItemChecked(0, true);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            }
        });

        btnNewRequestBtn = view.findViewById(R.id.btnCoalCharge);
        btnNewRequestBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag reflects the last completed fetch: each new WebUrlTask resets it to
                // false, and parsing sets it again only if a status-11 row exists.
                if (!NotProcessOutFlag) {
                    startActivity(new Intent(context, ReqOutETH2Activity.class));
                } else {
                    AlarmMsg("출금처리가 안된 요청이 있습니다.\n출금완료후 다시요청하세요.");
                }
            }
        });

        //목록을 조회한다
        StartResumeFlag = false;
        // ProcChkNum is a fragment field compared with GET_ITEM_DATA in the task's constructor,
        // listener and onPostExecute, so it must be set before the task is built.
        ProcChkNum = GET_ITEM_DATA;
        String mUrlParam = "MemID=" + smMemID;
        mAuthTask = new WebUrlTask(mUrlParam, "");
        // The constructor has already sent the request; execute only starts the wait and schedules
        // onPostExecute.
        mAuthTask.execute((Void) null);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        //목록을 조회한다
        if (StartResumeFlag == false) {
            StartResumeFlag = true;
        } else {
            // Later resumes, such as returning from ReqOutETH2Activity, fetch again so requests
            // added meanwhile are listed.
            ProcChkNum = GET_ITEM_DATA;
            String mUrlParam = "MemID=" + smMemID;
            mAuthTask = new WebUrlTask(mUrlParam, "");
            mAuthTask.execute((Void) null);
        }
    }

    /**
     * Modal alert with a fixed title and msg; its one button has an empty handler, so pressing it
     * only closes the dialog.
     */
    private void AlarmMsg(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("My아이템").setMessage(msg);
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onListBtnClick(int position) {

    }


    /**
     * Fetches the withdrawal request list from the web server in the background.
     */
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {

        private String mWebResStr = "";

        private ProgressDialog pgDlg;

        private final String mUrlParam1;
        private final String mUrlParam2;

        /**
         * mReturnFlag is set by the WebProc listener and polled by doInBackground; mExistFlag says
         * whether mWebResStr holds a data reply.
         */
        private boolean mReturnFlag;
        private boolean mExistFlag;

        /**
         * Runs on the creating thread before execute: it shows the spinner, resets per-fetch state
         * and sends the request, so the reply may arrive before polling begins.
         */
        WebUrlTask(String urlParam1, String urlParam2) {
            //대기창생성
            pgDlg = new ProgressDialog(context);
            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pgDlg.setMessage("웹서버연동중입니다...");
            pgDlg.show();

            mUrlParam1 = urlParam1;
            mWebResStr = "";
            mUrlParam2 = urlParam2;
            mReturnFlag = false;
            mExistFlag = false;

            NotProcessOutFlag = false;

            // Each task builds its own WebProc, whose listener writes into this task's fields.
            webProc = new WebProc(context, new WebProc.OnResultListener() {
                @Override
                public void OnWebReturn(String url, String src, boolean ok, String msg) {
                    if (ProcChkNum == GET_ITEM_DATA) {
                        // RES_DATA_OK keeps the reply for parsing; RES_DATA_NONE means no rows.
                        if (src.indexOf(WEBDefine.RES_DATA_OK) > -1) {
                            mWebResStr = src;
                            mReturnFlag = true;
                            mExistFlag = true;
                        } else if (src.indexOf(WEBDefine.RES_DATA_NONE) > -1) {
                            mWebResStr = "";
                            mReturnFlag = true;
                            mExistFlag = false;
                        }
                    }
                    // Set for any reply, even one matching neither marker; then mExistFlag stays
                    // false and only the header row is shown.
                    mReturnFlag = true;
                }

                @Override
                public void OnWebReturnInBackground(String st1, String st2) {

                }
            }, false);

            if (ProcChkNum == GET_ITEM_DATA) {
                // Appends MemID= and the member ID to the URL without encoding.
                String urltxt = WEBDefine.GETMYOUTBANK_URL + "?" + urlParam1;
                webProc.setURL(urltxt);
                webProc.SendWeb("", "");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // Polls every 300 ms with no time limit; an interrupt ends the wait with false.
                while (!mReturnFlag) {
                    Thread.sleep(300);
                }
            } catch (InterruptedException e) {
                return false;
            }

            // mUrlParam1 always starts with MemID= here, so no entry matches and the result is
            // true; onPostExecute ignores it.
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
            // Clears the fragment's references; the task's fields still hold the reply for
            // parsing.
            mAuthTask = null;
            webProc = null;

            clsItmList.clear();

            pgDlg.dismiss();
            // Returns after dismissing the spinner when the fragment is detached, because the code
            // below calls getActivity() and touches the list.
            if (!isAdded()) return;

            if (ProcChkNum == GET_ITEM_DATA) {
                // A new adapter per fetch replaces the old rows instead of adding to them.
                ListViewCoalAdapter adapter = new ListViewCoalAdapter(ReqOutBankListFragment.this);
                listview.setAdapter(adapter);

                // Header row marked with 1, with USD as its second column; data rows use 0.
                adapter.addItem("출금", "USD", "날짜", 1);

                if (mExistFlag) {
                    //데이터가 존재함

                    //codaq 정보읽기
                    String[] rtnvaltmpcodaq = mWebResStr.split("<codaq>");
                    // The reply must contain <codaq>, or rtnvaltmpcodaq has one element and index
                    // 1 throws. The stored text runs from the first <codaq> tag to the second, or
                    // to the end of the reply if there is no second.
                    HomeApp appData = (HomeApp) getActivity().getApplicationContext();
                    appData.setCodaq(rtnvaltmpcodaq[1]);

                    //데이터읽기
                    String[] rtnvaltmp = mWebResStr.split("<res>");
                    // The <res> split runs over the whole reply, so the <codaq> section and the
                    // text before the first <res> also become pieces, and each is parsed as a row
                    // if it contains DATA_DIV_STR.
                    if (rtnvaltmp.length > 0) {
                        for (int ii = 0; ii < rtnvaltmp.length; ii++) {
                            if (rtnvaltmp[ii] != null) {
                                if (rtnvaltmp[ii].indexOf(WEBDefine.DATA_DIV_STR) > -1) {
                                    String[] rtnarr = rtnvaltmp[ii].split(WEBDefine.DATA_DIV_STR);

                                    String objstatus = "";
                                    String stResultMsg = " ";
                                    // Field 0 must be an integer and fields 1 and 2 must exist, or
                                    // this throws on the UI thread. Example: a piece holding 11,
                                    // 100 and a date separated by DATA_DIV_STR gives status 11,
                                    // sets NotProcessOutFlag and adds a row with 100 in the USD
                                    // column.
                                    int nStsNumber = Integer.valueOf(rtnarr[0]);

                                    // Statuses 2 and 12 share a label; only 11 blocks new
                                    // requests; any unlisted number gives an empty label.
                                    if (nStsNumber == 2 || nStsNumber == 12) {
                                        objstatus = "완료";
                                    } else if (nStsNumber == 1) {
                                        objstatus = "요청";
                                    } else if (nStsNumber == 5) {
                                        objstatus = "매칭";
                                    } else if (nStsNumber == 3) {
                                        objstatus = "수당";
                                    } else if (nStsNumber == 11) {
                                        //출금진행중인것이 있으면 출금신청금지
                                        NotProcessOutFlag = true;

                                        objstatus = "출금";
                                    } else if (nStsNumber == 7) {
                                        objstatus = "입금";
                                    } else {
                                        objstatus = "";
                                    }

                                    stResultMsg = " " + objstatus;

                                    String stPrice = rtnarr[1];
                                    String stwdate = rtnarr[2];

                                    String str3ogname = "";
                                    // Field 3 is optional; DATA_PACK_03_NAME is swapped for its
                                    // short name.
                                    if (rtnarr.length >= 4) {
                                        if (rtnarr[3] != null) str3ogname = rtnarr[3];
                                    }
                                    if (str3ogname.equals(WEBDefine.DATA_PACK_03_NAME)) {
                                        str3ogname = WEBDefine.DATA_PACK_03_SHORT_NAME;
                                    }

                                    // Only the space-prefixed label, the price and the date reach
                                    // the row.
                                    adapter.addItem(stResultMsg, stPrice, stwdate, 0);
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values)
        {
        super.onProgressUpdate(values);

        }

        @Override
        protected void onCancelled() {
            // Cancellation skips onPostExecute, so the old rows remain and NotProcessOutFlag keeps
            // the false set by the constructor.
            mAuthTask = null;
            webProc = null;
        }
    }


    /**
     * A dummy authentication store containing known user names and passwords.
     */
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };
}
