/*
 * Shows the signed-in member's trade history as a two-column staggered grid of item cards.
 * onCreateView reads the member ID from HomeApp, sets up the RecyclerView over nItemModels, and
 * starts a WebUrlTask with the query "MemID=<id>". The task's constructor shows a spinner and
 * sends the request through a fresh WebProc. The WebProc listener stores the reply in the task's
 * flags, doInBackground polls those flags, and onPostExecute parses the reply into NewItemModel
 * cards and refreshes the adapter. ProcChkNum must equal GET_ITEM_DATA before the task is built,
 * since the constructor, the listener and onPostExecute all branch on it.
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
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elmemex.starfil.HomeApp;
import com.elmemex.starfil.R;
import com.elmemex.starfil.WEBDefine;
import com.elmemex.starfil.WebProc;
import com.elmemex.starfil.adapter.ItemListAdapter;
import com.elmemex.starfil.clsItem;
import com.elmemex.starfil.model.NewItemModel;

import java.util.ArrayList;

public class MyTradeItemFragment extends Fragment {

    private static final int REQUEST_READ_CONTACTS = 0;

    /**
     * A dummy authentication store containing known user names and passwords.
     */
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };

    View view;

    private Context context;

    /**
     * Holds the running task from onCreateView until onPostExecute or onCancelled sets it back to
     * null.
     */
    private WebUrlTask mAuthTask = null;

    private WebProc webProc;

    private ListView listview = null;

    private int ListCurPos = -1;

    /**
     * Request kind for the trade-list fetch; ProcChkNum is compared against it in the task's
     * constructor, its listener and onPostExecute.
     */
    private final int GET_ITEM_DATA = 1;

    private int ProcChkNum = 0;

    ArrayList<clsItem> clsItmList = new ArrayList<>();

    public String smMemID = "", smCenID = "", smMemName = "";

    RecyclerView recyclerView;

    /**
     * Backing list handed to ItemListAdt; onPostExecute clears and refills this same instance in
     * place, then calls notifyDataSetChanged, rather than building a new list.
     */
    ArrayList<NewItemModel> nItemModels;

    ItemListAdapter ItemListAdt;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mytradeitem, container, false);
        context = container.getContext();

        HomeApp hApp = (HomeApp) getActivity().getApplicationContext();
        smMemID = hApp.getUserID();
        smCenID = hApp.getCenID();
        smMemName = hApp.getUserName();

        recyclerView = view.findViewById(R.id.recyclerView_Sanitizer);
        nItemModels = new ArrayList<NewItemModel>();
        // Two columns scrolling vertically; cards of different heights pack into whichever column
        // is shorter.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        ItemListAdt = new ItemListAdapter(getContext(), nItemModels);
        recyclerView.setAdapter(ItemListAdt);

        // Set before the task is built, because the constructor reads it to decide which URL to
        // send.
        ProcChkNum = GET_ITEM_DATA;
        // For member ID 42 this gives "MemID=42", which the task appends to the trade-list URL
        // after "?".
        String postStr="MemID="+smMemID;
        mAuthTask = new WebUrlTask(postStr, "");
        mAuthTask.execute((Void) null);

        return view;
    }

    /**
     * The positive button's listener is empty, so tapping it only closes the dialog.
     */
    private void AlarmMsg(String sMsg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("My아이템").setMessage(sMsg);
        alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.create().show();
    }

    /**
     * One fetch per instance: the request is sent from the constructor on the thread that creates
     * the task, and the AsyncTask part only waits for the reply and then builds the cards on the
     * UI thread.
     */
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {

        private final String mUrlParam1;
        private final String mUrlParam2;
        private String mWebResStr = "";
        /**
         * volatile so the polling loop in doInBackground, which runs on a worker thread, sees the
         * write made by the listener.
         */
        private volatile boolean mReturnFlag;
        /**
         * True only when the reply contained RES_DATA_OK; onPostExecute parses mWebResStr only in
         * that case.
         */
        private boolean mExistFlag;

        /**
         * Built from the context field, so onCreateView must have set context before any task is
         * created.
         */
        private ProgressDialog pgDlg = new ProgressDialog(context);

        WebUrlTask(String urlParam1, String urlParam2) {
            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pgDlg.setMessage("웹서버연동중입니다...");
            pgDlg.show();

            // The fields are reset before SendWeb below, so a reply that arrives quickly cannot be
            // overwritten by this initialisation.
            mUrlParam1 = urlParam1;
            mWebResStr = "";
            mUrlParam2 = urlParam2;
            mReturnFlag = false;
            mExistFlag = false;

            // Each task builds its own WebProc, whose listener writes into that task's own flags.
            webProc = new WebProc(context, new WebProc.OnResultListener() {
                public void OnWebReturnInBackground(String strdata, String resStr) {
                }

                public void OnWebReturn(String strdata, String resStr,
                                        boolean ok, String msg) {
                    if (ProcChkNum == GET_ITEM_DATA) {
                        // RES_DATA_OK is tested first, so a reply that contains both markers
                        // counts as data.
                        if (resStr.indexOf(WEBDefine.RES_DATA_OK) > -1) {
                            mWebResStr = resStr;
                            mReturnFlag = true;
                            mExistFlag = true;
                        } else if (resStr.indexOf(WEBDefine.RES_DATA_NONE) > -1) {
                            mWebResStr = "";
                            mReturnFlag = true;
                            mExistFlag = false;
                        }
                    }

                    // Set on every reply, including one with neither marker, so the wait always
                    // ends once WebProc answers; in that case mExistFlag stays false and the grid
                    // is emptied.
                    mReturnFlag = true;
                }
            }, false);

            if (ProcChkNum == GET_ITEM_DATA) {
                String strUrl = WEBDefine.GETMYTRADELIST_URL + "?" + urlParam1;
                webProc.setURL(strUrl);
                webProc.SendWeb("", "");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Wait until the web request has returned.
                while (mReturnFlag == false) {
                    // Checks every 300 ms with no timeout, so the task stays here until the
                    // listener fires or the thread is interrupted.
                    Thread.sleep(300);
                }

            } catch (InterruptedException e) {
                return false;
            }

            // mUrlParam1 here always starts with "MemID=", so it never equals the first half of an
            // entry and the method falls through to return true.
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
            // Drops the finished task and its WebProc so the next fetch starts from fresh
            // references.
            mAuthTask = null;
            webProc = null;

            clsItmList.clear();

            // The spinner is closed before the isAdded check, so it goes away even if the fragment
            // was detached while waiting; past that check getActivity() is used to reach HomeApp.
            pgDlg.dismiss();
            if (!isAdded()) return;

            if (ProcChkNum == GET_ITEM_DATA) {
                // Cleared on every finish, so a reply without data leaves an empty grid rather
                // than the previous cards.
                nItemModels.clear();
                if (mExistFlag) {
                    // The reply is a run of records separated by "<res>"; a piece without
                    // DATA_DIV_STR, such as any text before the first marker, is skipped.
                    String[] strArray = mWebResStr.split("<res>");
                    if (strArray.length > 0) {
                        HomeApp hApp = (HomeApp) getActivity().getApplicationContext();
                        for (int i = 0; i < strArray.length; i++) {
                            if (strArray[i] == null) continue;
                            if (strArray[i].indexOf(WEBDefine.DATA_DIV_STR) > -1) {
                                // Each record needs at least six fields (1 item key, 2 level, 3
                                // buy code, 4 coal amount, 5 date), or indexing throws
                                // ArrayIndexOutOfBoundsException; e.g. fields [n, K, 3, 1, 50, D]
                                // give item K at level 3, buy code 1, coal 50, date D.
                                String[] subArray = strArray[i].split(WEBDefine.DATA_DIV_STR);
                                String strLevel = subArray[2];// 레벨
                                String strCoal = subArray[4];// 석탄양
                                String strPubDate = subArray[5];// 거래일자

                                // The item key is turned into an index into HomeApp's item table,
                                // which supplies the name and the min and max values shown on the
                                // card.
                                int chkPos = hApp.getFindItemIndex(subArray[1]);
                                String strItmName = hApp.getItemName(chkPos);
                                String strMinCodaq = hApp.getItemMinCodaq(chkPos);
                                String strMaxCodaq = hApp.getItemMaxCodaq(chkPos);
                                hApp.getItemCoal(chkPos);

                                // A non-numeric field 3 throws NumberFormatException and stops the
                                // parsing.
                                int iCode = Integer.valueOf(subArray[3]); // 구매종류(1; 신규구매 2; 매칭구매 3; 분할)

                                // The default equals the code-2 label, so any code other than 1 or
                                // 3 is shown the same way as code 2.
                                String strBuyType = "매칭구매";
                                if (iCode == 1) {
                                    strBuyType = "신규구매";
                                } else if (iCode == 2) {
                                    strBuyType = "매칭구매";
                                } else if (iCode == 3) {
                                    strBuyType = "분할";
                                }

                                // Card texts in order: name with level and buy label on two lines,
                                // the min~max range, the coal amount, then the date; e.g. min 10
                                // and max 20 give "코닥:10~20".
                                NewItemModel nIModels = new NewItemModel(subArray[1],
                                        strItmName + "(" + strLevel + "레벨)\n" + strBuyType,
                                        "코닥:" + strMinCodaq + "~" + strMaxCodaq,
                                        "코알:" + strCoal,
                                        "구매날짜:" + strPubDate);

                                nItemModels.add(nIModels);
                            }
                        }
                    }
                }
                // Runs even when no data came back, so the cleared list is redrawn.
                ItemListAdt.notifyDataSetChanged();
            }
        }

        @Override
        protected void onCancelled() {
            // Resets both references as onPostExecute does, but makes no change to the list or the
            // adapter.
            mAuthTask = null;
            webProc = null;
        }

        @Override
        protected void onProgressUpdate(Void... pgs) {
            super.onProgressUpdate(pgs);
        }

    }

}
