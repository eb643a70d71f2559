/*
 * Shows the signed-in member's request history from the web server as a list, and controls whether
 * the button may open ReqBankActivity. onCreateView reads the member ID from HomeApp and starts a
 * WebUrlTask. The task sends a GET to WEBDefine.GETMYBANK_URL and polls in the background until
 * its WebProc listener marks the reply as received. onPostExecute then rebuilds the ListView
 * adapter from the reply's <res> rows. While rows are built, NotProcessOutFlag is raised for any
 * row with status code 1, which makes the button show an alert instead. Each later onResume
 * repeats the fetch, and ProcChkNum, shared by the fragment and the task, chooses the request and
 * how its reply is read.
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
import com.elmemex.starfil.ReqBankActivity;
import com.elmemex.starfil.WEBDefine;
import com.elmemex.starfil.WebProc;
import com.elmemex.starfil.adapter.ListViewCoalAdapter;
import com.elmemex.starfil.clsItem;

import java.util.ArrayList;

/**
 * The fragment is handed to ListViewCoalAdapter as its row-button listener, but onListBtnClick is
 * empty, so taps on row buttons do nothing here.
 */
public class ReqBankListFragment extends Fragment implements ListViewCoalAdapter.ListBtnClickListener {
    View view;
    private Context context;
    private static final int REQUEST_READ_CONTACTS = 0;
    private WebUrlTask mAuthTask = null;

    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };

    private ListView listview = null;
    private int ListCurPos = -1;
    private final int GET_ITEM_DATA = 1;
    private Button btnNewRequestBtn;
    /**
     * GET_ITEM_DATA is the only value ever assigned here; the task constructor, the WebProc
     * listener and onPostExecute all act only when ProcChkNum equals it.
     */
    private int ProcChkNum = 0;
    ArrayList<clsItem> clsItmList = new ArrayList<>();

    public String sgTitleName = "입금요청관리";
    public String smMemID = "";
    public String smCenID = "";
    public String smMemName = "";
    /**
     * Tells onResume whether the fetch already started by onCreateView still covers this showing,
     * so that the first resume does not send a second request.
     */
    private boolean StartResumeFlag = false;
    /**
     * Reset to false by every WebUrlTask constructor and set again only while a reply is parsed,
     * so the button opens ReqBankActivity whenever a fetch is pending or the last list had no
     * code-1 row.
     */
    private boolean NotProcessOutFlag = false;
    /**
     * Holds the WebProc of the most recently created task; onPostExecute and onCancelled set it
     * back to null.
     */
    private WebProc webProc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_reqbanklist, container, false);
        // container is dereferenced, so the view must be inflated into a parent; this context is
        // later used by each task's ProgressDialog and by AlarmMsg.
        context = container.getContext();

        // The application object is cast to HomeApp, and its user ID becomes the MemID parameter
        // of every fetch.
        HomeApp app = (HomeApp) getActivity().getApplicationContext();
        smMemID = app.getUserID();
        smCenID = app.getCenID();
        smMemName = app.getUserName();

        listview = view.findViewById(R.id.lstvmyitem);
        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listview.setItemChecked(0, true);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });

        btnNewRequestBtn = view.findViewById(R.id.btnCoalCharge);
        btnNewRequestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag reflects only the last parsed reply: one code-1 row blocks a new
                // request until a later fetch returns without one.
                if (!NotProcessOutFlag)
                    startActivity(new Intent(context, ReqBankActivity.class));
                else
                    AlarmMsg("입금처리가 안된 요청이 있습니다.\n입금처리후 다시요청하세요.");
            }
        });

        // Cleared here so that the onResume following this creation only sets the flag and does
        // not start a second fetch.
        StartResumeFlag = false;
        ProcChkNum = GET_ITEM_DATA;
        // The parameter string is sent as is after "?" in the task, so the ID is not URL-encoded.
        String mUrlParams = "MemID=" + this.smMemID;
        mAuthTask = new WebUrlTask(mUrlParams, "");
        mAuthTask.execute((Void) null);

        return view;
    }

    @Override
    public void onListBtnClick(int position) {
    }

    @Override
    public void onResume() {

        super.onResume();

        // After the first resume, each return to this fragment (for example, back from
        // ReqBankActivity) starts a fresh task and overwrites mAuthTask.
        if (!StartResumeFlag) {
            StartResumeFlag = true;
        } else {
            ProcChkNum = GET_ITEM_DATA;
            String mUrlParams = "MemID=" + this.smMemID;
            mAuthTask = new WebUrlTask(mUrlParams, "");
            mAuthTask.execute((Void) null);
        }

    }

    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {

        private final String mUrlParam1;
        private final String mUrlParam2;
        private boolean mReturnFlag;
        private boolean mExistFlag;
        private String mWebResStr = "";
        /**
         * Built during task construction from the fragment's context, so a task can only be
         * created after onCreateView has set context, and on the UI thread, because the
         * constructor shows the dialog.
         */
        private ProgressDialog pgDlg = new ProgressDialog(context);

        WebUrlTask(String mUrlParam1, String mUrlParam2) {
            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pgDlg.setMessage("웹서버연동중입니다...");
            pgDlg.show();

            this.mUrlParam1 = mUrlParam1;
            this.mWebResStr = "";
            this.mUrlParam2 = mUrlParam2;
            this.mReturnFlag = false;
            this.mExistFlag = false;
            // Cleared before the reply arrives, so the button is not blocked while the list is
            // reloading.
            NotProcessOutFlag = false;

            // Each task builds its own WebProc, whose listener writes into that task's fields, so a
            // fetch started while an earlier one is still waiting gets its own reply.
            webProc = new WebProc(context, new WebProc.OnResultListener() {
                @Override
                public void OnWebReturn(String wurl, String wret, boolean ok, String msg) {

                    // A reply containing RES_DATA_OK keeps its full text for parsing; one
                    // containing RES_DATA_NONE clears it. Any other reply leaves mExistFlag false,
                    // so only the header row is shown.
                    if (ProcChkNum == GET_ITEM_DATA) {
                        if (wret.indexOf(WEBDefine.RES_DATA_OK) > -1) {
                            mWebResStr = wret;
                            mReturnFlag = true;
                            mExistFlag = true;
                        } else if (wret.indexOf(WEBDefine.RES_DATA_NONE) > -1) {
                            mWebResStr = "";
                            mReturnFlag = true;
                            mExistFlag = false;
                        }
                    }

                    // Set on every callback, whatever the reply held, so doInBackground always
                    // stops polling once WebProc answers.
                    mReturnFlag = true;
                }

                @Override
                public void OnWebReturnInBackground(String wurl, String wdat) {
                }
            }, false);

            // The request is sent from the constructor, on the calling thread, before execute() is
            // called; doInBackground only waits for the answer.
            if (ProcChkNum == GET_ITEM_DATA) {
                String mWebUrl = WEBDefine.GETMYBANK_URL + "?" + mUrlParam1;
                webProc.setURL(mWebUrl);
                webProc.SendWeb("", "");
            }

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // Polls every 300 ms until the listener sets mReturnFlag; an interrupt ends the
                // wait with false. onPostExecute ignores the Boolean either way.
                while (!mReturnFlag) {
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
            // Clearing the references marks that no fetch is pending; the dialog is dismissed
            // before any rows are built.
            mAuthTask = null;
            webProc = null;
            clsItmList.clear();
            pgDlg.dismiss();

            if (ProcChkNum == GET_ITEM_DATA) {
                int ii;

                // A new adapter replaces the old one on every fetch, so the list is rebuilt from
                // scratch, starting with a header row passed with flag 1.
                ListViewCoalAdapter adapter = new ListViewCoalAdapter(ReqBankListFragment.this);
                listview.setAdapter(adapter);
                adapter.addItem("항목", "금액", "날짜", 1);

                if (mExistFlag) {
                    // Writing the divider as D, a reply "head<res>1D500Dx" splits into "head" and
                    // "1D500Dx". The first piece is skipped unless it contains D, and the second
                    // gives cols "1", "500" and "x".
                    final String[] rows = mWebResStr.split("<res>");
                    final int myitmtotcount = rows.length;
                    if (myitmtotcount > 0) {
                        for (ii = 0; ii < myitmtotcount; ii++) {
                            if (rows[ii] != null) {
                                if (rows[ii].indexOf(WEBDefine.DATA_DIV_STR) > -1) {
                                    String[] cols = rows[ii].split(WEBDefine.DATA_DIV_STR);

                                    String sval = "";
                                    String sdate = "";
                                    String scod = "";
                                    String spack = "";
                                    // The first column must be an integer code, and each row with
                                    // a divider needs at least three columns, or parsing throws.
                                    int ncod = Integer.valueOf(cols[0]);

                                    // Only code 1 raises NotProcessOutFlag. A code missing from
                                    // this chain keeps an empty label, which becomes a single
                                    // space below.
                                    if (ncod == 1) {
                                        scod = "입금";
                                        NotProcessOutFlag = true;
                                    } else if (ncod == 5)
                                        scod = "매칭";
                                    else if (ncod == 2)
                                        scod = "완료";
                                    else if (ncod == 3)
                                        scod = "수당";
                                    else if (ncod == 11)
                                        scod = "출금";
                                    else if (ncod == 12)
                                        scod = "완료";
                                    else if (ncod == 7)
                                        scod = "입금";

                                    scod = " " + scod;
                                    sval = cols[1];
                                    sdate = cols[2];

                                    if (cols.length >= 4) {
                                        if (cols[3] != null)
                                            spack = cols[3];
                                        if (spack.equals(WEBDefine.DATA_PACK_03_NAME))
                                            spack = WEBDefine.DATA_PACK_03_SHORT_NAME;
                                    }

                                    // Data rows use flag 0, unlike the header row added with 1;
                                    // the shown columns are the label, cols[1] and cols[2].
                                    adapter.addItem(scod, sval, sdate, 0);

                                }
                            }
                        }
                    }
                }
            }

        }

        @Override
        protected void onProgressUpdate(final Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            // A cancelled task also clears its references, but onPostExecute is not run, so the
            // list keeps its previous contents.
            mAuthTask = null;
            webProc = null;
        }

    }

    /**
     * Shows a one-button AlertDialog with the given message; the button's listener is empty, so
     * tapping it only closes the dialog.
     */
    private void AlarmMsg(String mmsg) {
        AlertDialog.Builder mFailDlg = null;
        mFailDlg = new AlertDialog.Builder(context);
        mFailDlg.setTitle("My아이템").setMessage(mmsg);
        mFailDlg.setPositiveButton("확인",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });
        mFailDlg.create().show();
    }


}
