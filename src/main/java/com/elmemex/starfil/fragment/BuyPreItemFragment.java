/*
 * Loads a list of purchasable items from the web server and shows them in a two-column staggered
 * grid. Tapping an item's button stores that item's details in the HomeApp application object and
 * opens BuyPreItemRegActivity. onCreateView sets the request kind and creates WebUrlTask, whose
 * constructor shows a progress dialog and sends the request. doInBackground then polls until the
 * result listener raises a flag, and onPostExecute parses the response into two parallel lists:
 * clsItmList for the click handler and nItemModels for the adapter. mAuthTask and webProc are
 * shared with the task and cleared when it finishes or is cancelled.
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

import com.elmemex.starfil.BuyPreItemRegActivity;
import com.elmemex.starfil.HomeApp;
import com.elmemex.starfil.R;
import com.elmemex.starfil.WEBDefine;
import com.elmemex.starfil.WebProc;
import com.elmemex.starfil.adapter.ItemTradeAdapter;
import com.elmemex.starfil.clsItem;
import com.elmemex.starfil.model.NewItemModel;

import java.util.ArrayList;

public class BuyPreItemFragment extends Fragment  implements ItemTradeAdapter.ListBtnClickListener {

    View view;

    /**
     * Adapter bound to nItemModels; that list object is kept and refilled, so onPostExecute only
     * clears it, appends to it and notifies the adapter.
     */
    ItemTradeAdapter ItemListAdt;
    RecyclerView recyclerView;
    ArrayList<NewItemModel> nItemModels;

    private static final int REQUEST_READ_CONTACTS = 0;
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };
    /**
     * The running load, or null once it has finished or been cancelled; onDestroyView checks for
     * null to tell whether there is anything to stop.
     */
    private WebUrlTask mAuthTask = null;

    private WebProc webProc;
    private Context context;
    private ListView listview = null;
    private int ListCurPos = -1;
    private final int GET_ITEM_DATA = 1;
    /**
     * Which request is in progress; the task constructor, the listener and onPostExecute all
     * branch on it, and GET_ITEM_DATA is the only value they handle.
     */
    private int ProcChkNum = 0;

    /**
     * Parsed items in the same order as nItemModels, so one adapter position indexes both lists.
     */
    ArrayList<clsItem> clsItmList = new ArrayList<clsItem>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_buypreitem, container, false);


        // context must be set before WebUrlTask is built, because the task creates its progress
        // dialog from it in a field initializer.
        context = container.getContext();

        recyclerView = view.findViewById(R.id.recyclerView_Sanitizer);
        nItemModels = new ArrayList<NewItemModel>();

        // Two vertical columns, so cards of different heights are packed without forcing aligned
        // rows.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        ItemListAdt = new ItemTradeAdapter(getContext(), nItemModels, this);
        recyclerView.setAdapter(ItemListAdt);


        // Set before the task is created, because its constructor reads it to decide which URL to
        // send.
        ProcChkNum = GET_ITEM_DATA;

        // fetch the item data in the background
        mAuthTask = new WebUrlTask("", "");
        // The constructor has already sent the request; execute only starts the background wait
        // for its answer.
        mAuthTask.execute((Void) null);

        return  view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still running belongs to the view being destroyed: its dialog is closed and the
        // task cancelled, and onCancelled clears the references.
        if (mAuthTask != null) {
            mAuthTask.pgDlg.dismiss();
            mAuthTask.cancel(true);
        }
    }

    @Override
    public void onListBtnClick(int position) {

        if(clsItmList != null){
            // position comes from the adapter and indexes clsItmList directly, which relies on
            // both lists having been filled together in onPostExecute; a position past the end
            // throws IndexOutOfBoundsException.
            clsItem ShopItm = clsItmList.get(position);

            // The item's fields are written to the application-wide HomeApp object rather than to
            // the Intent, which carries no extras.
            HomeApp appData = (HomeApp)getActivity().getApplicationContext();
            appData.setItemID(ShopItm.ItID);    //전역변수 아이템아이디

            appData.setItemName(ShopItm.ItName);    //전역변수 아이템이름

            appData.setItemLevel(ShopItm.ItLevel);    //전역변수 아이템레벨

            appData.setItemCodaq(ShopItm.ItCodaq);    //전역변수 최소코다크

            appData.setItemMaxCodaq(ShopItm.ItMaxCodaq);    //전역변수 최대코다크

            appData.setItemCoal(ShopItm.ItCoal);    //전역변수 코알


            Intent intent = new Intent(context, BuyPreItemRegActivity.class);

            startActivity(intent);
        }
        else{
            // Positions are shown one-based, so position 0 reads "1 Item is selected..".
            String MsgStr = Integer.toString(position +1 ) + " Item is selected..";
            Toast.makeText(context, MsgStr, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a one-button alert with a fixed title; the button's listener is empty, so pressing it
     * only closes the dialog.
     */
    private void AlarmMsg(String MsgStr)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle("My아이템").setMessage(MsgStr);

        alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alert.create().show();

    }


    /**
     * Runs one request. It is constructed and started on the main thread, waits off that thread
     * for the WebProc listener, and then fills the lists back on the main thread.
     */
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean>{

        private final String mUrlParam1;
        private final String mUrlParam2;

        private String mWebResStr = "";
        /**
         * Raised by the listener on any result and polled by doInBackground; volatile makes the
         * write visible to the polling thread.
         */
        private volatile boolean mReturnFlag;
        /**
         * True only when the response carried RES_DATA_OK; onPostExecute parses mWebResStr only in
         * that case.
         */
        private boolean mExistFlag;

        /**
         * Created together with the task from the fragment's context, which must already be set.
         */
        private ProgressDialog pgDlg = new ProgressDialog(context);

        WebUrlTask(String param1, String param2){

            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pgDlg.setMessage("웹서버연동중입니다...");
            // Shown before the request goes out so that it covers the whole wait; onPostExecute or
            // onDestroyView dismisses it.
            pgDlg.show();

            this.mUrlParam1 = param1;
            this.mWebResStr = "";
            this.mUrlParam2 = param2;
            this.mReturnFlag = false;
            this.mExistFlag = false;

            // Each task builds its own WebProc. The listener below belongs to this task instance
            // and sets this task's flags.
            webProc = new WebProc(context, new WebProc.OnResultListener() {
                @Override
                public void OnWebReturn(String CwSvcID, String CwResultStr, boolean ok, String msg) {

                    if(ProcChkNum == GET_ITEM_DATA){

                        // An OK marker anywhere in the result keeps the whole string for parsing.
                        if(CwResultStr.indexOf(WEBDefine.RES_DATA_OK)> -1) {
                            mWebResStr = CwResultStr;

                            mReturnFlag = true;
                            mExistFlag = true;
                        }
                        else{
                            // The none marker clears the text and marks that there is no data,
                            // which leaves the grid empty.
                            if(CwResultStr.indexOf(WEBDefine.RES_DATA_NONE)> -1){
                                mWebResStr = "";

                                mReturnFlag = true;
                                mExistFlag = false;
                            }
                        }

                    }

                    // Raised even when neither marker is found, so the background wait ends once
                    // any result arrives; in that case mExistFlag stays false and nothing is
                    // listed.
                    mReturnFlag = true;

                }

                @Override
                public void OnWebReturnInBackground(String CwSvcID, String CwResultStr) {

                }
            },false);

            //URL, ITEM 정보 가져오기
            if(ProcChkNum == GET_ITEM_DATA){

                // The item URL is used as is, with no query parameters.
                webProc.setURL(WEBDefine.GETITEM_URL);

                webProc.SendWeb("", "");

            }


        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Checks every 300 ms until the listener reports. cancel(true) from onDestroyView
                // interrupts the sleep, and the task then returns false.
                while(mReturnFlag == false){
                    Thread.sleep(300);
                }
            } catch (InterruptedException e) {
                return false;
            }

            // With the empty first parameter passed from onCreateView, no entry's first part
            // matches, so the loop falls through and true is returned.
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

            // Clearing mAuthTask first tells onDestroyView that nothing is left to cancel.
            mAuthTask = null;
            webProc = null;

            clsItmList.clear();

            pgDlg.dismiss();

            if(ProcChkNum == GET_ITEM_DATA){

                nItemModels.clear();

                //리스트값 표시
                if(mExistFlag){

                    // The response is cut at each <res> tag; any piece that does not contain
                    // DATA_DIV_STR is skipped.
                    String[] split_res = mWebResStr.split("<res>");
                    if (split_res.length > 0)
                    {
                        for(int i = 0; i < split_res.length; i++){

                            if(split_res[i] != null)
                            {
                                if(split_res[i].indexOf(WEBDefine.DATA_DIV_STR) > -1)
                                {
                                    // Each record needs at least six fields, or the indexing below
                                    // throws ArrayIndexOutOfBoundsException; split also treats
                                    // DATA_DIV_STR as a regular expression. For example, the
                                    // fields ID, name, 3, 10, 20, 5 give the title "name(3레벨)",
                                    // the range "코닥:10~20" and "코알:5".
                                    String[] Divstr1 = split_res[i].split(WEBDefine.DATA_DIV_STR);
                                    clsItem clsItm = new clsItem(Divstr1[0], Divstr1[1], Divstr1[2], Divstr1[3], Divstr1[4], Divstr1[5], 0);
                                    clsItmList.add(clsItm);

                                    NewItemModel nItemModel = new NewItemModel(Divstr1[0], Divstr1[1] + "(" + Divstr1[2] +  "레벨)", "코닥:" + Divstr1[3] + "~" + Divstr1[4], "코알:" + Divstr1[5], "스토리지구매예약하기");
                                    nItemModels.add(nItemModel);
                                }
                            }

                        }
                    }
                }

                // Called whether or not any rows were parsed, so an empty result also clears what
                // was shown before.
                ItemListAdt.notifyDataSetChanged();

            }

        }

        @Override
        protected void onProgressUpdate(Void ... progress){
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute after cancel. The progress dialog is not touched here
            // because onDestroyView has already dismissed it.
            mAuthTask = null;
            webProc = null;

        }
    }
}
