/*
 * Shows the signed-in member's outgoing request history from the web server as a list, and
 * controls whether the button may open ReqOutETHActivity. onCreateView reads the member ID from
 * HomeApp and starts a WebUrlTask. The task sends a GET to WEBDefine.GETMYOUTBANK_URL and waits in
 * the background until its WebProc listener flags the reply. onPostExecute then stores the reply's
 * <codaq> value in HomeApp and rebuilds the adapter from the <res> rows. A row with status code 11
 * raises NotProcessOutFlag, which makes the button show an alert instead of opening a new request.
 * Later onResume calls repeat the fetch, with ProcChkNum choosing the request and how its reply is
 * handled.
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
import com.elmemex.starfil.ReqOutETHActivity;
import com.elmemex.starfil.WEBDefine;
import com.elmemex.starfil.WebProc;
import com.elmemex.starfil.adapter.ListViewCoalAdapter;
import com.elmemex.starfil.clsItem;

import java.util.ArrayList;

/**
 * The fragment acts as the adapter's row-button listener, but onListBtnClick has no body, so row
 * button taps have no effect.
 */
public class ReqCoalToCodaqFragment extends Fragment implements ListViewCoalAdapter.ListBtnClickListener {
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
     * Only GET_ITEM_DATA is ever assigned; the constructor, the WebProc listener and onPostExecute
     * all act only when ProcChkNum matches it.
     */
    private int ProcChkNum = 0;
    ArrayList<clsItem> clsItmList = new ArrayList<>();

    public String sgTitleName = "출금요청관리";
    public String smMemID = "";
    public String smCenID = "";
    public String smMemName = "";
    /**
     * Lets the first onResume after onCreateView skip fetching, because onCreateView has already
     * started a task.
     */
    private boolean StartResumeFlag = false;
    /**
     * Every WebUrlTask constructor clears this flag, and only a parsed row with code 11 sets it,
     * so while a fetch is pending the button opens ReqOutETHActivity.
     */
    private boolean NotProcessOutFlag = false;
    /**
     * Refers to the newest task's WebProc; it is nulled when a task finishes or is cancelled.
     */
    private WebProc webProc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_reqcoaltocodaq, container, false);
        // container must be non-null here; the context kept is used by every task's ProgressDialog
        // and by AlarmMsg.
        context = container.getContext();


        // Casting the application object requires it to be HomeApp; the user ID becomes the MemID
        // query parameter.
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
                // The decision rests on the most recent reply only: a code-11 row blocks new
                // requests until a later fetch lacks one.
                if (!NotProcessOutFlag)
                    startActivity(new Intent(context, ReqOutETHActivity.class));
                else
                    AlarmMsg("출금처리가 안된 요청이 있습니다.\n출금처리후 다시요청하세요.");
            }
        });

        // Cleared so that the onResume right after creation only flips the flag rather than
        // fetching again.
        StartResumeFlag = false;
        ProcChkNum = GET_ITEM_DATA;
        // Appended after "?" by the task without encoding.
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

        // Each resume after the first, such as coming back from ReqOutETHActivity, starts a new
        // task and replaces mAuthTask.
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
        private String mWebResStr="";
        /**
         * Created from the fragment's context when the task is constructed, so context must
         * already be set and the task must be built on the UI thread, where the constructor shows
         * the dialog.
         */
        private ProgressDialog pgDlg = new ProgressDialog(context);

        WebUrlTask(String UrlParam1, String UrlParam2) {
            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pgDlg.setMessage("웹서버연동중입니다...");
            pgDlg.show();

            this.mUrlParam1 = UrlParam1;
            this.mWebResStr = "";
            this.mUrlParam2 = UrlParam2;
            this.mReturnFlag = false;
            this.mExistFlag = false;
            // Cleared up front, so the button is unblocked while the list is being reloaded.
            NotProcessOutFlag = false;

            // Each task builds its own WebProc, whose listener writes into that task's fields, so
            // a task started while an earlier one is pending still gets its own reply.
            webProc = new WebProc(context, new WebProc.OnResultListener() {
                @Override
                public void OnWebReturn(String wurl, String wret, boolean ok, String msg) {

                    // A reply with RES_DATA_OK keeps its text and sets mExistFlag; one with
                    // RES_DATA_NONE clears it. Any other reply leaves mExistFlag false, so only
                    // the header row appears.
                    if(ProcChkNum==GET_ITEM_DATA) {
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

                    // Set on every callback, including replies with neither marker, so the polling
                    // loop in doInBackground always ends once WebProc answers.
                    mReturnFlag = true;
                }

                @Override
                public void OnWebReturnInBackground(String wurl, String wdat) {
                }
            }, false);

            // The GET is sent here, in the constructor, before execute(); the background step only
            // waits for the listener.
            if(ProcChkNum==GET_ITEM_DATA) {

                String mWebUrl = WEBDefine.GETMYOUTBANK_URL + "?" + mUrlParam1;
                webProc.setURL(mWebUrl);
                webProc.SendWeb("", "");

            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // Checks every 300 ms until the listener sets mReturnFlag; an interrupt returns
                // false. onPostExecute does not use the returned Boolean.
                while(!mReturnFlag) {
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
            mAuthTask = null;
            webProc = null;
            clsItmList.clear();
            pgDlg.dismiss();
            // Dialog and references are cleaned up first. The rest needs the fragment attached,
            // since it calls getActivity() and fills listview.
            if (!isAdded()) return;

            if(ProcChkNum==GET_ITEM_DATA) {
                int ii;

                // Each fetch installs a new adapter, so old rows disappear; the header row is
                // added with flag 1 and data rows with 0.
                ListViewCoalAdapter adapter = new ListViewCoalAdapter(ReqCoalToCodaqFragment.this);
                listview.setAdapter(adapter);
                adapter.addItem("출금", "금액", "날짜",1);

                if(mExistFlag) {
                    // The reply must contain at least one <codaq> marker, or index 1 does not
                    // exist. The text after the first marker, up to a second one or the end, is
                    // saved in HomeApp before the rows are parsed.
                    final String[] rcodaq = mWebResStr.split("<codaq>");
                    final String scodaq = rcodaq[1];

                    HomeApp app = (HomeApp) getActivity().getApplicationContext();
                    app.setCodaq(scodaq);

                    // Writing the divider as D, "head<res>11D300Dx" splits into "head" and
                    // "11D300Dx". The first piece is used only if it contains D, and the second
                    // yields cols "11", "300" and "x", with code 11 raising the flag.
                    final String[] rows = mWebResStr.split("<res>");
                    final int myitmtotcount = rows.length;
                    if (myitmtotcount > 0) {
                        for (ii = 0; ii < myitmtotcount; ii++) {
                            if (rows[ii] != null) {
                                if (rows[ii].indexOf(WEBDefine.DATA_DIV_STR) > -1) {
                                    String[] cols = rows[ii].split(WEBDefine.DATA_DIV_STR);

                                    String sval = "";
                                    String scha = "";
                                    String scod = "";
                                    String spack = "";
                                    // Column 0 must parse as an integer, and each row that has a
                                    // divider must have at least three columns, or this loop
                                    // throws.
                                    int ncod = Integer.valueOf(cols[0]);

                                    // Codes not listed keep an empty label, shown as a single
                                    // space after the prefix below; only code 11 blocks new
                                    // requests.
                                    if (ncod == 1)
                                        scod = "요청";
                                    else if (ncod == 5)
                                        scod = "매칭";
                                    else if (ncod == 2)
                                        scod = "완료";
                                    else if (ncod == 3)
                                        scod = "수당";
                                    else if (ncod == 11) {
                                        scod = "출금";
                                        NotProcessOutFlag = true;
                                    } else if (ncod == 12)
                                        scod = "완료";
                                    else if (ncod == 7)
                                        scod = "입금";

                                    scod = " " + scod;
                                    sval = cols[1];
                                    scha = cols[2];

                                    if (cols.length >= 4) {
                                        if (cols[3] != null)
                                            spack = cols[3];
                                        if (spack.equals(WEBDefine.DATA_PACK_03_NAME))
                                            spack = WEBDefine.DATA_PACK_03_SHORT_NAME;
                                    }

                                    // The row shows the label, cols[1] and cols[2]; flag 0
                                    // separates data rows from the header.
                                    adapter.addItem(scod, sval, scha,0);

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
            // After cancellation onPostExecute does not run, so the previous list stays on screen
            // and only the references are cleared.
            mAuthTask = null;
            webProc = null;
        }
    }

    /**
     * Shows a single-button AlertDialog with the message; the button's listener is empty, so a tap
     * just closes the dialog.
     */
    private void AlarmMsg(String mmsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("My아이템").setMessage(mmsg);
        builder.setPositiveButton("확인",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });
        builder.create().show();
    }


}
