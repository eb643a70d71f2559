/*
 * Lists purchasable items in a one-column RecyclerView and lets the user open a purchase screen
 * for one of them. onCreateView sets up the adapter over nItemModels, then starts a WebUrlTask
 * that shows a spinner, sends a request to GETITEM_URL and waits in the background for the WebProc
 * listener's flag. onPostExecute parses the response into two parallel lists: clsItmList for item
 * details and nItemModels for display. When a row's button is pressed, onListBtnClick copies the
 * matching item into the application object and opens BuyItemRegActivity.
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
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elmemex.starfil.BuyItemRegActivity;
import com.elmemex.starfil.HomeApp;
import com.elmemex.starfil.R;
import com.elmemex.starfil.WEBDefine;
import com.elmemex.starfil.WebProc;
import com.elmemex.starfil.adapter.ItemTradeAdapter;
import com.elmemex.starfil.clsItem;
import com.elmemex.starfil.model.NewItemModel;

import java.util.ArrayList;

public class BuyItemFragment extends Fragment implements ItemTradeAdapter.ListBtnClickListener {

    /**
     * The adapter holds the nItemModels list object, so onPostExecute fills that list in place and
     * then only calls notifyDataSetChanged.
     */
    ItemTradeAdapter ItemListAdt;

    ArrayList<NewItemModel> nItemModels;

    RecyclerView recyclerView;

    private static final int REQUEST_READ_CONTACTS = 0;

    private WebUrlTask mAuthTask = null;

    private ListView listview = null;

    private int ListCurPos = -1;

    View view;

    private Context context;

    private final int GET_ITEM_DATA = 1;

    private WebProc webProc;
    private int ProcChkNum = 0;

    /**
     * Filled in the same order as nItemModels, so a row position from the adapter indexes the
     * matching item here.
     */
    ArrayList<clsItem> clsItmList = new ArrayList<clsItem>();

    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_buyitem, container, false);

        // The task's ProgressDialog field uses context, so it must be set before the task is
        // built; this line also needs a non-null container.
        context = container.getContext();

        recyclerView = view.findViewById(R.id.recyclerView_Sanitizer);
        nItemModels = new ArrayList();

        // With one span and vertical orientation, the staggered grid shows a single column.
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        ItemListAdt = new ItemTradeAdapter(getContext(), nItemModels, this);
        recyclerView.setAdapter(ItemListAdt);

        ProcChkNum = GET_ITEM_DATA;     //조회 처리...
        // Both parameters are empty because the request URL carries no query.
        mAuthTask = new WebUrlTask("", "");
        mAuthTask.execute((Void) null);

        return view;
    }

    @Override
    public void onListBtnClick(int idx) {
        // 아이템 구입하기...
        if (clsItmList != null) {
            // idx must be a valid position in clsItmList; it lines up with the adapter's position
            // because both lists grow in the same loop.
            clsItem tmpclsItm = clsItmList.get(idx);
            HomeApp appData = (HomeApp) getActivity().getApplicationContext();

            // The chosen item's details are stored in the application object before the next
            // screen starts.
            appData.setItemID(tmpclsItm.ItID);
            appData.setItemName(tmpclsItm.ItName);
            appData.setItemLevel(tmpclsItm.ItLevel);
            appData.setItemCodaq(tmpclsItm.ItCodaq);
            appData.setItemMaxCodaq(tmpclsItm.ItMaxCodaq);
            appData.setItemCoal(tmpclsItm.ItCoal);

            appData.setPackSts(tmpclsItm.ItPackType);
            appData.setPackRemark(tmpclsItm.ItRemark);

            startActivity(new Intent(context, BuyItemRegActivity.class));
        } else {
            Toast.makeText(context, Integer.toString(idx + 1) + " Item is selected..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the web request and fills the item list from the response.
     */
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {
        private final String mUrlParam1;
        private final String mUrlParam2;
        private String mWebResStr = "";
        /**
         * volatile, so the listener's write is seen by the background thread that polls this flag.
         */
        private volatile boolean mReturnFlag;
        private boolean mExistFlag;
        private ProgressDialog pgDlg = new ProgressDialog(context);

        WebUrlTask(String urlParam1, String urlParam2) {
            this.pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.pgDlg.setMessage("웹서버연동중입니다...");
            this.pgDlg.show();

            mUrlParam1 = urlParam1;
            mWebResStr = "";
            mUrlParam2 = urlParam2;
            mReturnFlag = false;
            mExistFlag = false;

            // Each task builds its own WebProc, whose listener writes into this task's fields.
            webProc = new WebProc(context, new WebProc.OnResultListener() {
                @Override
                public void OnWebReturn(final String _strURL, final String _RespMsg, boolean ok, final String msg) {
                    if (ProcChkNum == GET_ITEM_DATA) {
                        if ((_RespMsg.indexOf(WEBDefine.RES_DATA_OK) > -1)) {
                            mWebResStr = _RespMsg;
                            mReturnFlag = true;
                            mExistFlag = true;
                        } else if ((_RespMsg.indexOf(WEBDefine.RES_DATA_NONE) > -1)) {
                            mWebResStr = "";
                            mReturnFlag = true;
                            mExistFlag = false;
                        }
                    }

                    // Set for every response so the wait always ends; mExistFlag is true only when
                    // the OK marker was found.
                    mReturnFlag = true;
                }

                @Override
                public void OnWebReturnInBackground(final String _strURL, final String _RespMsg) {
                }
            }, false);

            if (ProcChkNum == GET_ITEM_DATA) {
                webProc.setURL(WEBDefine.GETITEM_URL);
                webProc.SendWeb("", "");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Wait until the web response has arrived.
            try {
                // Polls every 300 ms with no timeout; an interrupt returns false.
                while (!mReturnFlag) {
                    Thread.sleep(300);
                }
            } catch (InterruptedException e) {
                return false;
            }

            // mUrlParam1 is empty here, so no name part matches and the result is true unless the
            // wait was interrupted.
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
            // This task is done, so the references to it and its WebProc are cleared.
            mAuthTask = null;
            webProc = null;
            // Cleared before the isAdded check; nItemModels is cleared only later, inside the data
            // branch.
            clsItmList.clear();
            pgDlg.dismiss();
            // getActivity and getString below need the fragment attached, so a task that finishes
            // after detach stops here.
            if (!isAdded()) return;

            //리스트 생성처리 부분....
            if (ProcChkNum == GET_ITEM_DATA) {
                if (mExistFlag) {
                    int i;
                    clsItem tmpitem;

                    int nSize;

                    // Cleared only when data exists. After a none-marker response the previous
                    // rows stay, and the adapter is still refreshed.
                    nItemModels.clear();

                    HomeApp appData = (HomeApp) getActivity().getApplicationContext();

                    String[] _Items = mWebResStr.split("<res>");
                    nSize = _Items.length;
                    if (nSize > 0) {
                        for (i = 0; i < _Items.length; i++) {

                            if (_Items[i] != null) {

                                if (_Items[i].indexOf(WEBDefine.DATA_DIV_STR) > -1) {
                                    // Each chunk needs at least six fields or the indexing below
                                    // fails; split treats DATA_DIV_STR as a regular expression.
                                    String[] _DatInfo = _Items[i].split(WEBDefine.DATA_DIV_STR);

                                    // 데이터 추가
                                    tmpitem = new clsItem(_DatInfo[0],    //ID
                                            _DatInfo[1],    //Name
                                            _DatInfo[2],    //Level
                                            _DatInfo[3],    //Codaq
                                            _DatInfo[4],    //MaxCodaq
                                            _DatInfo[5],    //Coal
                                            0);

                                    // Both lists gain one entry per chunk in the same step, which
                                    // keeps their positions aligned for onListBtnClick.
                                    clsItmList.add(tmpitem);

                                    // Both price texts come from field 3, e.g. "100" gives the
                                    // price_unit_e string followed by ":100".
                                    NewItemModel nItemModel = new NewItemModel(_DatInfo[0], _DatInfo[1], getString(R.string.price_unit_e) + ":" + _DatInfo[3], getString(R.string.price_unit_e) + ":" + _DatInfo[3], "구매하기");
                                    nItemModels.add(nItemModel);

                                }
                            }
                        }
                    }
                }

                // Called whether or not data existed, so the list always redraws after a response.
                ItemListAdt.notifyDataSetChanged();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            webProc = null;
        }
    }

    /**
     * Shows a one-button alert with a fixed title; the button only closes it.
     */
    private void AlarmMsg(String sMsg) {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(context);
        alert_confirm.setTitle("My아이템").setMessage(sMsg);
        alert_confirm.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = alert_confirm.create();
        alert.show();
    }
}
