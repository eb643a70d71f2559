/*
 * Shows the member's reserved items in a two-column staggered grid and lets the member open a
 * matching request or ask to cancel a reservation. onCreateView reads the member ID from the
 * HomeApp application object and starts a WebUrlTask load. Later onResume calls reload the list,
 * but the first resume after creation does not. Each WebUrlTask sends its request from its
 * constructor through a new WebProc, polls in doInBackground until the listener sets mReturnFlag,
 * then parses or reports on the UI thread. ProcChkNum is shared between fragment and task and
 * picks both the URL sent and how the reply is read, so it must keep one value from request to
 * reply.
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elmemex.starfil.BuyMatchItemRegActivity;
import com.elmemex.starfil.HomeApp;
import com.elmemex.starfil.R;
import com.elmemex.starfil.WEBDefine;
import com.elmemex.starfil.WebProc;
import com.elmemex.starfil.adapter.ItemTradeAdapter;
import com.elmemex.starfil.clsItem;
import com.elmemex.starfil.model.NewItemModel;

import java.util.ArrayList;

public class MyMatchItemFragment extends Fragment implements ItemTradeAdapter.ListBtnClickListener {
    /**
     * Non-null while a request is running; cleared in onPostExecute and onCancelled, and checked
     * by onResume and the cancel dialog before they start another one.
     */
    private WebUrlTask mAuthTask = null;
    private Context context;
    private static final int REQUEST_READ_CONTACTS = 0;

    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };
    private WebProc webProc;
    View view;
    ItemTradeAdapter  ItemListAdt;
    private ListView listview = null;
    private int ListCurPos = -1;
    /**
     * Request modes stored in ProcChkNum: loading the list or sending a cancel request.
     */
    private final int    GET_ITEM_DATA  =1;
    private final int    CANCEL_ITEM    =99;
    /**
     * Starts at 0, which matches neither mode, until a request sets it.
     */
    private int          ProcChkNum     =0;
    /**
     * Filled in the same loop as nItemModels and cleared with it, so an adapter position indexes
     * the matching clsItem.
     */
    ArrayList<clsItem>   clsItmList=new ArrayList<clsItem>();
    /**
     * The list instance given to the adapter in onCreateView is cleared and refilled in place
     * rather than replaced.
     */
    ArrayList<NewItemModel>   nItemModels;
    RecyclerView recyclerView;
    public  String smMemID  ="";
    public  String smCenID  ="";
    public  String smMemName="";
    /**
     * False until the first onResume after onCreateView, so the resume that follows creation does
     * not start a second load.
     */
    private boolean    StartResumeFlag=false;
    /**
     * Index into clsItmList saved by AlarmProcMsg and read later when the dialog's cancel button
     * is pressed.
     */
    private int        CancelItemPos=0;

    public MyMatchItemFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_mymatchitem, container, false);
        // Must be set before any WebUrlTask is built, because the task's progress dialog is
        // created from this context as a field initializer.
        context = container.getContext();

        HomeApp gdata =(HomeApp) getActivity().getApplicationContext();
        smMemID   = gdata.getUserID();
        smCenID   = gdata.getCenID();
        smMemName = gdata.getUserName();

        recyclerView = view.findViewById(R.id.recyclerView_Sanitizer);
        nItemModels = new ArrayList<>();
        // 2열 그리드뷰로 만들기
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager
                (2,StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The fragment itself is passed as the click listener, so grid button presses arrive in
        // onListBtnClick.
        ItemListAdt = new ItemTradeAdapter(getContext(), nItemModels,this);
        recyclerView.setAdapter(ItemListAdt);

        // Reset on each view creation so the next onResume is treated as the first one.
        StartResumeFlag=false;
        // 업무조회에 들어간다.
        ProcChkNum = GET_ITEM_DATA;
        // Query string appended after '?' to the list URL, e.g. MemID=abc.
        String strMemId  = "MemID="+smMemID;
        mAuthTask = new WebUrlTask(strMemId, "");
        mAuthTask.execute((Void) null);

        return view;
    }



    @Override
    public void onResume() {
        super.onResume();
        if(!StartResumeFlag){
            StartResumeFlag=true;
        }else{
            HomeApp gdata =(HomeApp) getActivity().getApplicationContext();
            smMemID   = gdata.getUserID();
            smCenID   = gdata.getCenID();
            smMemName = gdata.getUserName();
            // 업무조회에 들어간다.
            if (mAuthTask != null) return;
            // The mode is set before the task is constructed, since the constructor chooses the
            // URL from ProcChkNum.
            ProcChkNum = GET_ITEM_DATA;
            String strMemId  = "MemID="+smMemID;
            mAuthTask = new WebUrlTask(strMemId, "");
            mAuthTask.execute((Void) null);
        }
    }
    // 아이템 버튼 클릭: 100 이상이면 취소요청 버튼
    @Override
    public void onListBtnClick ( int position) {
        // Positions below 100 index clsItmList directly; 100 or more come from a cancel button and
        // carry an offset of 100, so 103 means a cancel request for the item at index 3.
        if (clsItmList != null) {
            if(position < 100) {
                clsItem sItem = clsItmList.get(position);
                // Status 2 copies the item's fields into HomeApp so BuyMatchItemRegActivity can
                // read them, then opens that screen; statuses 1, 3 and 4 only show a message, and
                // any other status does nothing.
                if( sItem.ItBuySts == 2) {
                    HomeApp gdata = (HomeApp) getActivity().getApplicationContext();
                    gdata.setItemIndex( sItem.ItIndex);
                    gdata.setItemID( sItem.ItID );
                    gdata.setItemName( sItem.ItName );
                    gdata.setItemLevel( sItem.ItLevel );
                    gdata.setItemCodaq( sItem.ItMatchCodaq );
                    gdata.setItemMaxCodaq( sItem.ItBuyCodaq );
                    gdata.setItemCoal( sItem.ItCoal );
                    gdata.setItemIdx( sItem.ItIdx );

                    // 매칭신청 페이지로 이동한다.
                    startActivity(new Intent(context, BuyMatchItemRegActivity.class));
                }
                else if( sItem.ItBuySts == 1) {
                    AlarmMsg( "구매예약한 아이템이 매칭대기중입니다.");
                }
                else if( sItem.ItBuySts == 3 ) {
                    AlarmMsg( "아이템예약 결제를 완료하였습니다.");
                }
                else if( sItem.ItBuySts == 4 ) {
                    AlarmMsg( "예약을 취소한 아이템입니다.");
                }
            }else if(position >= 100){
                // Removes the cancel-button offset to get the list index.
                position = position-100;
                clsItem sItem = clsItmList.get(position);
                // Only statuses 1 and 2 can be cancelled; the request itself is sent from the
                // confirmation dialog.
                if( sItem.ItBuySts == 1 || sItem.ItBuySts == 2 ) {
                    AlarmProcMsg("구매예약을 취소요청하시겠습니까?",position);
                }
                else if( sItem.ItBuySts == 3 ) {
                    AlarmMsg( "이미 결제하여 취소가 불가합니다.");
                }
                else if( sItem.ItBuySts == 4 ) {
                    AlarmMsg( "이미 취소된 아이템입니다.");
                }
            }
        }else{
            AlarmMsg( "아이템목록이 없습니다.");
        }
    }

    /**
     * Shows msg in a dialog whose single button only closes it.
     */
    private void AlarmMsg( String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("My매칭아이템").setMessage(msg);
        dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {
            }
        });
        dialog.create().show();
    }
    /**
     * The position is stored in a field because the button listener runs after this method has
     * returned.
     */
    private void AlarmProcMsg( String msg,int idx) {
        CancelItemPos = idx;
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("My매칭아이템").setMessage(msg);
        dialog.setPositiveButton("취소요청", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {
                // A pending reply is read under ProcChkNum, so the mode is not switched while a
                // task is running.
                if (mAuthTask != null) return;
                clsItem sItem = clsItmList.get(CancelItemPos);
                // Switched to CANCEL_ITEM before the task is built, since its constructor picks
                // the cancel URL from this value.
                ProcChkNum=CANCEL_ITEM;
                String strParam  = "ItIdx="+sItem.ItIdx.toString();
                mAuthTask = new WebUrlTask(strParam,"");
                mAuthTask.execute((Void) null);
            }
        });
        dialog.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {
            }
        });
        dialog.create().show();
    }

    /**
     * One request per instance: the constructor shows the spinner and sends, doInBackground waits
     * on a worker thread, and onPostExecute reads the result on the UI thread.
     */
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {

        private final String mUrlParam1;
        private final String mUrlParam2;
        private String mWebResStr="";
        /**
         * Written by the WebProc listener and polled by doInBackground on another thread; volatile
         * so the loop sees the change.
         */
        private  volatile boolean mReturnFlag;
        /**
         * True when the load found data or the cancel reply held RES_RUN_OK; onPostExecute
         * branches on it.
         */
        private  boolean mExistFlag;

        private ProgressDialog pgDlg = new ProgressDialog(context);


        WebUrlTask(String UrlParam1, String UrlParam2) {
            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pgDlg.setMessage("웹서버연동중입니다...");

            pgDlg.show();


            mUrlParam1 = UrlParam1;
            mWebResStr = "";
            mUrlParam2 = UrlParam2;
            mReturnFlag=false;
            mExistFlag =false;

            // Each task builds its own WebProc, whose listener writes the flags of this task. If
            // an old one were reused, the new task's mReturnFlag would never be set.
            webProc = new WebProc(context, new WebProc.OnResultListener() {
                @Override
                public void OnWebReturn(String surl, String sbuf, boolean ok, String msg) {
                    // In load mode a reply containing neither RES_DATA_OK nor RES_DATA_NONE leaves
                    // mExistFlag false and mWebResStr empty.
                    if(ProcChkNum == GET_ITEM_DATA){
                        if (sbuf.indexOf(WEBDefine.RES_DATA_OK) > -1) {
                            mWebResStr = sbuf;
                            mReturnFlag = true;
                            mExistFlag  = true;
                        } else if (sbuf.indexOf(WEBDefine.RES_DATA_NONE) > -1) {
                            mWebResStr = "";
                            mReturnFlag = true;
                            mExistFlag  = false;
                        }
                    }
                    // In cancel mode any reply without RES_RUN_OK counts as a failure.
                    if(ProcChkNum == CANCEL_ITEM){
                        if (sbuf.indexOf(WEBDefine.RES_RUN_OK) > -1) {
                            mWebResStr = sbuf;
                            mReturnFlag = true;
                            mExistFlag  = true;
                        } else {
                            mWebResStr = "";
                            mReturnFlag = true;
                            mExistFlag  = false;
                        }
                    }
                    // Set for every reply, including unmatched ones, so the wait in doInBackground
                    // ends once the listener is called.
                    mReturnFlag = true;
                }
                @Override
                public void OnWebReturnInBackground(String url, String result) {
                }
            }, false);
            // ProcChkNum must be one of the two modes here; with any other value nothing is sent
            // and doInBackground keeps polling.
            if( ProcChkNum == GET_ITEM_DATA){
                String sURL = WEBDefine.GET_MYMATCHITEM_URL + "?" + mUrlParam1;
                webProc.setURL(sURL);
                webProc.SendWeb("", "");
            }else if( ProcChkNum == CANCEL_ITEM){
                String sURL = WEBDefine.CANCEL_REQ_BUYITEM_URL + "?" + mUrlParam1;
                webProc.setURL(sURL);
                webProc.SendWeb("", "");
            }
        }
        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // 웹 응답이 올 때까지 대기
                while(!mReturnFlag){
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
            // References are cleared first so a new request may start, even when the fragment is
            // no longer attached.
            mAuthTask = null;
            webProc = null;
            pgDlg.dismiss();
            // The parsing below calls getActivity(), so nothing is done once the fragment is
            // detached.
            if (!isAdded()) return;
            if( ProcChkNum == GET_ITEM_DATA) {

                // Both lists are emptied before parsing, so an empty or unmatched reply leaves the
                // grid empty.
                clsItmList.clear();

                nItemModels.clear();
                if (mExistFlag) {
                    String strBuf1[];
                    clsItem sItem;
                    String  smLevel;
                    String  smMinCodaq;
                    String  smMaxCodaq;
                    String  smCoal;
                    String  smStrLine1;
                    String  smStrLine2;
                    String  smStrLine3;
                    String  smStrLine4;
                    // The reply is split on "<res>"; pieces without DATA_DIV_STR, such as any text
                    // before the first marker, are skipped.
                    strBuf1 = mWebResStr.split("<res>");
                    if (strBuf1.length > 0) {
                        String sdat1 = "";

                        HomeApp gdata =(HomeApp) getActivity().getApplicationContext();
                        for (int i = 0; i < strBuf1.length; i++) {
                            if(strBuf1[i] != null) {
                                if( strBuf1[i].indexOf(WEBDefine.DATA_DIV_STR) > -1) {
                                    // Each row needs at least seven fields because index 6 is
                                    // read; name, level and price range come from the HomeApp item
                                    // table, looked up by the ID in field 1.
                                    String[] srdata = strBuf1[i].split(WEBDefine.DATA_DIV_STR);
                                    //0)ItSts;1)ItID; 2)ItName; 3)ItLevel; 4)ItCodaq; 5)ItCoal; 6)ItIndex;
                                    int    nIdx     = gdata.getFindItemIndex(srdata[1]);
                                    String sItName  = gdata.getItemName(nIdx);
                                    smLevel   = gdata.getItemLevel(nIdx);
                                    smMinCodaq= gdata.getItemMinCodaq(nIdx);
                                    smMaxCodaq= gdata.getItemMaxCodaq(nIdx);
                                    smCoal    = gdata.getItemCoal(nIdx);
                                    sdat1     = "";
                                    // Third line: status 1 and unlisted statuses show the table's
                                    // coal value, while statuses 2 and 3 show field 5 with the
                                    // level from field 3.
                                    if( Integer.valueOf(srdata[0]) == 1){
                                        sdat1 += "코알:"+smCoal;
                                    } else if( Integer.valueOf(srdata[0]) == 2){
                                        sdat1 += "매칭정보:"+srdata[5]+",("+srdata[3]+"레벨)";
                                    }else if( Integer.valueOf(srdata[0]) == 3){
                                        sdat1 += "결제정보:"+srdata[5]+",("+srdata[3]+"레벨)";
                                    }else{
                                        sdat1 +="코알:"+smCoal;
                                    }
                                    sItem        = new clsItem(Integer.valueOf(srdata[0]), srdata[1], srdata[3], srdata[4], srdata[5], sItName,srdata[6]);
                                    clsItmList.add(sItem);
                                    smStrLine1= sItName+"("+smLevel+"레벨)";
                                    smStrLine2 = "코닥:"+smMinCodaq+"~"+smMaxCodaq;
                                    smStrLine3 = sdat1;
                                    // Fourth line is the status label; status 2 and any unlisted
                                    // status get the pay-for-match label.
                                    if( Integer.valueOf(srdata[0]) == 1){
                                        smStrLine4 ="매칭대기중...";
                                    } else if( Integer.valueOf(srdata[0]) == 3){
                                        smStrLine4 ="결제완료";
                                    } else if( Integer.valueOf(srdata[0]) == 4){
                                        smStrLine4 ="취소완료";
                                    } else {
                                        smStrLine4 = "매칭결제하기";
                                    }
                                    NewItemModel model = new NewItemModel(srdata[1], smStrLine1,smStrLine2, smStrLine3,smStrLine4);
                                    nItemModels.add(model);
                                }
                            }
                        }
                    }
                }
                // Redraws the grid from the refilled nItemModels.
                ItemListAdt.notifyDataSetChanged();

            }else if( ProcChkNum == CANCEL_ITEM) {
                // The cancel result only shows a message; the list is not reloaded here.
                if (mExistFlag) {
                    AlarmMsg("취소요청하였습니다.");
                } else{
                    AlarmMsg("취소요청에 실패하였습니다.");
                }
            }
        }
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            // Clears the same references as onPostExecute so a later request can start.
            mAuthTask = null;
            webProc = null;
        }
    }


}
