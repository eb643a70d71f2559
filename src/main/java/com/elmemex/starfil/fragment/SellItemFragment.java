/*
 * Lists the signed-in member's items in a two-column staggered grid and lets a fully grown item be
 * put up for sale. onCreateView reads the member from HomeApp, sets up the RecyclerView with
 * ItemTradeAdapter over nItemModels and starts a WebUrlTask; each later onResume re-reads the
 * member and fetches again. The task sends the request through WebProc and waits on a background
 * thread for the listener's reply. It then parses each record into a clsItem in clsItmList and a
 * NewItemModel for display at the same position. onListBtnClick uses that position to pick the
 * clsItem, copy it into HomeApp and open SellItemRegActivity.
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elmemex.starfil.HomeApp;
import com.elmemex.starfil.R;
import com.elmemex.starfil.SellItemRegActivity;
import com.elmemex.starfil.WEBDefine;
import com.elmemex.starfil.WebProc;
import com.elmemex.starfil.adapter.ItemTradeAdapter;
import com.elmemex.starfil.clsItem;
import com.elmemex.starfil.model.NewItemModel;

import java.util.ArrayList;

/************************************************************************************************
 * 아이템 판매등록
 ***********************************************************************************************/

public class SellItemFragment extends Fragment implements ItemTradeAdapter.ListBtnClickListener {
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
     * Value of ProcChkNum that means "load the items"; the listener and onPostExecute act only
     * when ProcChkNum equals it.
     */
    private final int GET_ITEM_DATA = 1;
    /**
     * Shared with every WebUrlTask and set before each task is built, because the task constructor
     * reads it to choose the request.
     */
    private int ProcChkNum = 0;         // Process Number
    /**
     * Holds the WebProc of the latest task; cleared again in onPostExecute and onCancelled.
     */
    private WebProc webProc;

    /**
     * Parallel to nItemModels: entry i backs grid card i, and onListBtnClick indexes it with the
     * adapter position.
     */
    ArrayList<clsItem> clsItmList = null;

    // RecyclerView 처리부분
    ItemTradeAdapter ItemListAdt;                                  // adapter
    RecyclerView recyclerView;                          // RecyclerView Item
    View view;
    /**
     * Backing list shared with ItemListAdt; it is cleared and refilled in place, so the adapter
     * keeps the same instance and only needs notifyDataSetChanged.
     */
    ArrayList<NewItemModel> nItemModels;

    public String smMemID = "";
    public String smCenID = "";
    public String smMemName = "";

    /**
     * False until the first onResume after onCreateView, so the resume that follows view creation
     * does not fetch a second time.
     */
    private boolean StartResumeFlag = false;

    /**
     * Set in onCreateView; each WebUrlTask builds its ProgressDialog from it at construction, so
     * tasks start only after the view is created.
     */
    private Context context;

    public SellItemFragment() {
        clsItmList = new ArrayList<clsItem>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_sellitem, container, false);

        context = container.getContext();
        HomeApp appClass = (HomeApp) getActivity().getApplicationContext();
        smMemID = appClass.getUserID();
        smCenID = appClass.getCenID();
        smMemName = appClass.getUserName();

        recyclerView = view.findViewById(R.id.recyclerView_Sanitizer);
        nItemModels = new ArrayList<>();

        StaggeredGridLayoutManager layoutManager;
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);          // (컬럼수, Orientation)
        recyclerView.setLayoutManager(layoutManager);                               // Recycler뷰를 gridlayout의 형식으로 표출하도록 한다.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // 만든 아답터를 적용한다.
        ItemListAdt = new ItemTradeAdapter(SellItemFragment.this.getContext(), nItemModels, this);
        recyclerView.setAdapter(ItemListAdt);

        StartResumeFlag = false;
        ProcChkNum = GET_ITEM_DATA;
        // The member ID and StsType=1 are sent on every load, appended after "?" to
        // WEBDefine.GET_MYITEM_URL.
        String strParam = "MemID=" + smMemID + "&" + "StsType=1";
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
            // Member values are read again from HomeApp before each reload, so the query uses
            // whoever is signed in now.
            HomeApp appClass = (HomeApp) getActivity().getApplicationContext();
            smMemID = appClass.getUserID();
            smCenID = appClass.getCenID();
            smMemName = appClass.getUserName();

            // 화면으로 돌아오면 목록을 다시 가져온다.
            ProcChkNum = GET_ITEM_DATA;
            String strParam = "MemID=" + smMemID + "&" + "StsType=1";
            mAuthTask = new WebUrlTask(strParam, "");
            mAuthTask.execute((Void) null);
        }
    }

    @Override
    public void onListBtnClick(int position) {
        if (clsItmList != null) {
            // The position must be a valid index into clsItmList; it matches the grid because each
            // load fills clsItmList and nItemModels together.
            clsItem tmpItmL = clsItmList.get(position);

            // Only grow step 100 counts as grown; sell type 0 is the only state that opens the
            // sale screen, types 1 and 2 show a waiting alert, and any other type does nothing.
            if (tmpItmL.ItGrowStep == 100) {
                if (tmpItmL.ItSellType == 0) {
                    // The selected item reaches SellItemRegActivity through HomeApp rather than
                    // the Intent, so these setters must run before startActivity.
                    HomeApp appClass = (HomeApp) getActivity().getApplicationContext();
                    appClass.setItemIndex(tmpItmL.ItIndex);
                    appClass.setItemID(tmpItmL.ItID);
                    appClass.setItemName(tmpItmL.ItName);
                    appClass.setItemLevel(tmpItmL.ItLevel);
                    appClass.setItemCodaq(tmpItmL.ItSellCodaq);
                    appClass.setItemMaxCodaq(tmpItmL.ItBuyCodaq);
                    appClass.setItemCoal(tmpItmL.ItCoal);

                    startActivity(new Intent(context, SellItemRegActivity.class));
                } else if (tmpItmL.ItSellType == 1) {
                    AlarmMsg("아이템이 매칭대기중입니다.");
                } else if (tmpItmL.ItSellType == 2) {
                    AlarmMsg("아이템이 결제대기중입니다.");
                }
            } else {
                AlarmMsg("아이템이 성장대기중입니다.");
            }
        } else {
            // Shows the card's position counted from 1.
            Toast.makeText(context, Integer.toString(position + 1) + " Item is selected..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the member's items from the web server and fills the RecyclerView.
     */
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {

        private String mWebResStr = "";
        private final String mUrlParam1;
        private final String mUrlParam2;
        private ProgressDialog pgDlg = new ProgressDialog(context);
        /**
         * Volatile so the polling loop in doInBackground sees the write made by the listener.
         */
        private volatile boolean mReturnFlag;
        private boolean mExistFlag;

        /**
         * Runs on the calling thread, shows the spinner and sends the request at once; execute
         * then only waits for the reply in the background.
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
                            // A reply with the OK marker keeps the body for parsing; one with the
                            // NONE marker means the member has no items.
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
                            // Set for every reply, so the wait ends even when neither marker is
                            // present; mExistFlag then stays false and the grid ends up empty.
                            mReturnFlag = true;
                        }

                        @Override
                        public void OnWebReturnInBackground(String url, String recBuff) {

                        }

                    }, false);

            if (ProcChkNum == GET_ITEM_DATA) {
                String URL = WEBDefine.GET_MYITEM_URL + "?" + mUrlParam1;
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

            // Compares mUrlParam1 with the name part of each name:password pair and returns
            // whether mUrlParam2 equals its password, else true; onPostExecute ignores this value.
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

            // Cleared before the isAdded check, while nItemModels is cleared only once the
            // fragment is known to be attached.
            clsItmList.clear();
            pgDlg.dismiss();
            if (!isAdded()) return;

            if (ProcChkNum == GET_ITEM_DATA) {
                nItemModels.clear();
                if (mExistFlag == true) {
                    // Each piece between <res> markers is one record; pieces without
                    // WEBDefine.DATA_DIV_STR are skipped.
                    String[] ResArray = mWebResStr.split("<res>");
                    if (ResArray.length > 0) {
                        HomeApp appClass = (HomeApp) getActivity().getApplicationContext();
                        for (int i = 0; i < ResArray.length; i++) {
                            if (ResArray[i] != null && ResArray[i].indexOf(WEBDefine.DATA_DIV_STR) > -1) {
                                // Fields 0 to 8 go to clsItem in order, field 9 is the grow step
                                // and field 10 the sell type, so each record needs at least eleven
                                // fields.
                                String[] strtmp = ResArray[i].split(WEBDefine.DATA_DIV_STR);
                                String strSts1;
                                int nGrowStep = Integer.valueOf(strtmp[9]);
                                int nSellType = Integer.valueOf(strtmp[10]);

                                String strItemID = strtmp[1];

                                // The item ID in field 1 is looked up in the catalog held by
                                // HomeApp; the min and max codaq read at that index form the range
                                // shown on the card.
                                int idx = appClass.getFindItemIndex(strItemID);
                                appClass.getItemName(idx);
                                appClass.getItemLevel(idx);
                                String MinCodaq = appClass.getItemMinCodaq(idx);
                                String MaxCodaq = appClass.getItemMaxCodaq(idx);
                                appClass.getItemCoal(idx);

                                clsItem tmpItmL = new clsItem(strtmp[0], strtmp[1], strtmp[2], strtmp[3], strtmp[4], strtmp[5], strtmp[6], strtmp[7], strtmp[8], nGrowStep, nSellType);
                                // Added before its card so that clsItmList and nItemModels stay
                                // aligned by index.
                                clsItmList.add(tmpItmL);

                                // 성장단계가 100이면 완료
                                if (nGrowStep == 100) {
                                    // Example: grow step 100 gives the finished label, while a
                                    // step such as 40 gives the growing label.
                                    strSts1 = "완료";
                                } else {
                                    strSts1 = "성장중...";
                                }

                                String strBtnStr1;
                                // Every card gets the same button label; onListBtnClick decides
                                // what a tap does from the item's state.
                                strBtnStr1 = "판매예약하기";

                                // RecyclerView Item의 내용추가
                                nItemModels.add(new NewItemModel(strtmp[1],
                                        strtmp[2] + "(" + strtmp[3] + "레벨)\n" + strSts1,
                                        "판매코닥:" + strtmp[5],
                                        "판매코닥:" + MinCodaq + "~" + MaxCodaq, strBtnStr1));
                            }
                        }
                    }
                }
                // Called even when no records were found, so an empty reply clears the grid.
                ItemListAdt.notifyDataSetChanged();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            // Drops the same references as onPostExecute and leaves the grid as it was.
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
