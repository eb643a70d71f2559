/*
 * Loads the signed-in member's items from the web server and shows them in a single-column
 * RecyclerView, with the member's grade on a button above. onCreateView reads ID, center, name and
 * grade from HomeApp and builds the adapter over nItemModels. It then sets ProcChkNum and starts a
 * WebUrlTask, which shows a spinner and sends the request from its constructor. doInBackground
 * waits for the WebProc listener to flag a reply. onPostExecute parses each record into a clsItem
 * and a NewItemModel, looks up the item's price text through HomeApp, and tells the adapter to
 * redraw.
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
import android.widget.Button;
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

public class MyItemFragment extends Fragment {

    View  view;
    private static final int REQUEST_READ_CONTACTS = 0;

    // 웹서버 통신 관련 ////////////////////////////////////////////////////////////////
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };
    private WebUrlTask mAuthTask = null;
    private WebProc webProc; // 웹서버 리턴결과 처리 객체

    private Context context;
    private ListView listview = null;

    private int ListCurPos = -1;

    private final int GET_ITEM_DATA = 1;
    private int ProcChkNum = 0;
    ArrayList<clsItem> clsItmList = new ArrayList<clsItem>();

    public String smMemID = "";
    public String smCenID = "";
    public String smMemName = "";
    public String smGradeID ="";

    // 리사이클러뷰
    private Button btnMyLevelBtn;
    RecyclerView recyclerView;
    ArrayList<NewItemModel> nItemModels;
    ItemListAdapter ItemListAdt;

    private boolean StartResumeFlag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myitem, container, false);
        context = container.getContext();

        HomeApp appData = (HomeApp) getActivity().getApplicationContext();
        smMemID = appData.getUserID();
        smCenID = appData.getCenID();
        smMemName = appData.getUserName();
        smGradeID = appData.getGradeID();

        btnMyLevelBtn = view.findViewById(R.id.btnMyLevel);
        // The grade is read once here, so a later change in HomeApp appears only after the view is
        // recreated.
        btnMyLevelBtn.setText("나의등급 : " + smGradeID);

        // 리사이클러뷰 세팅
        recyclerView = view.findViewById(R.id.recyclerView_Sanitizer);
        nItemModels = new ArrayList<NewItemModel>();
        // A span count of 1 with vertical orientation lays the items out as a plain one-column
        // list.
        StaggeredGridLayoutManager rSGLM = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(rSGLM);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is constructed with nItemModels itself; onPostExecute clears and refills
        // that same list, then calls notifyDataSetChanged.
        ItemListAdt = new ItemListAdapter(getContext(), nItemModels);
        recyclerView.setAdapter(ItemListAdt);

        StartResumeFlag = false;

        ProcChkNum = GET_ITEM_DATA;
        // For member abc this is MemID=abc&StsType=1, appended after a question mark to
        // GET_MYITEM_URL in the task constructor.
        String WebUrlParam = "MemID=" + smMemID + "&" + "StsType=1";
        mAuthTask = new WebUrlTask(WebUrlParam, "");
        mAuthTask.execute((Void) null);

        return view;
    }

    // 웹서버 통신 관련
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {

        private final String mUrlParam1;
        private final String mUrlParam2;
        private String mWebResStr = "";
        /**
         * volatile, so the polling loop on the background thread sees the write made by the
         * listener.
         */
        private volatile boolean mReturnFlag;
        private boolean mExistFlag;
        /**
         * Built in a field initializer from the fragment's context, so a task can only be created
         * after onCreateView sets context.
         */
        private ProgressDialog pgDlg = new ProgressDialog(context);

        WebUrlTask(String pUrlParam1, String pUrlParam2) {
            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pgDlg.setMessage("웹서버연동중입니다...");
            pgDlg.show();

            this.mUrlParam1 = pUrlParam1;
            this.mWebResStr = "";
            this.mUrlParam2 = pUrlParam2;
            this.mReturnFlag = false;
            this.mExistFlag = false;

            // Each task builds its own WebProc, whose listener fills this task's fields.
            webProc = new WebProc(context, new WebProc.OnResultListener() {
                @Override
                public void OnWebReturnInBackground(String tag, String response) { }

                @Override
                public void OnWebReturn(String tag, String response, boolean ok, String msg) {
                    if (ProcChkNum == GET_ITEM_DATA) {
                        if (response.indexOf(WEBDefine.RES_DATA_OK) > -1) {
                            mWebResStr = response;
                            mReturnFlag = true;
                            mExistFlag = true;
                        } else if (response.indexOf(WEBDefine.RES_DATA_NONE) > -1) {
                            mWebResStr = "";
                            mReturnFlag = true;
                            mExistFlag = false;
                        }
                    }
                    // Set for any reply, so doInBackground stops waiting even when the response
                    // has neither the OK nor the no-data marker, leaving mExistFlag false and the
                    // list empty.
                    mReturnFlag = true;
                }
            }, false);

            if(ProcChkNum == GET_ITEM_DATA){
                String MyitemUrl = WEBDefine.GET_MYITEM_URL + "?" + pUrlParam1;
                webProc.setURL(MyitemUrl);
                webProc.SendWeb("", "");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // 웹서버 응답 대기
                while (true)
                {
                    // Polls every 300 ms. An interrupt from cancel(true) makes the method return
                    // false, and AsyncTask then runs onCancelled instead of onPostExecute.
                    if(mReturnFlag) break;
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
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mAuthTask = null;
            webProc = null;
            clsItmList.clear();

            pgDlg.dismiss();
            // Returns after closing the spinner when the fragment is no longer attached, since
            // getActivity and getString below need an attached fragment.
            if (!isAdded()) return;

            if(ProcChkNum == GET_ITEM_DATA){

                // Clearing first means a no-data reply still ends with an empty list being
                // redrawn.
                nItemModels.clear();

                if(mExistFlag == true){
                    String [] ResArray = mWebResStr.split("<res>");
                    String [] TempArray;

                    if(ResArray.length > 0){
                        HomeApp appData = (HomeApp) getActivity().getApplicationContext();

                        for(int i=0; i<ResArray.length; i++) {
                            if(ResArray[i] != null){
                                if(ResArray[i].indexOf(WEBDefine.DATA_DIV_STR) > -1){

                                    // Each record needs at least eleven fields split by
                                    // DATA_DIV_STR. Fields 9 and 10 must be integers or
                                    // Integer.valueOf throws, and a shorter record raises
                                    // ArrayIndexOutOfBoundsException.
                                    TempArray = ResArray[i].split(WEBDefine.DATA_DIV_STR);

                                    int nGrowStep = Integer.valueOf(TempArray[9]);
                                    int nSellType = Integer.valueOf(TempArray[10]);

                                    // Field 1 is looked up in HomeApp's item table, and the
                                    // minimum value at that index becomes the shown price text.
                                    int iCodIdx = appData.getFindItemIndex(TempArray[1]);
                                    appData.getItemName(iCodIdx);
                                    appData.getItemLevel(iCodIdx);
                                    String tpMinPriceStr = appData.getItemMinCodaq(iCodIdx);
                                    appData.getItemMaxCodaq(iCodIdx);
                                    appData.getItemCoal(iCodIdx);

                                    // clsItmList gets the first nine fields and the two parsed
                                    // ints; it was cleared at the start of onPostExecute.
                                    clsItmList.add(new clsItem(
                                            TempArray[0],
                                            TempArray[1],
                                            TempArray[2],
                                            TempArray[3],
                                            TempArray[4],
                                            TempArray[5],
                                            TempArray[6],
                                            TempArray[7],
                                            TempArray[8],
                                            nGrowStep,
                                            nSellType
                                    ));

                                    // 아이템 리사이클러뷰 연동
                                    NewItemModel mListModel = new NewItemModel(
                                            TempArray[1],
                                            TempArray[2],
                                            getString(R.string.price_unit_e) + ":" + tpMinPriceStr,
                                            getString(R.string.price_unit_e) + ":" + tpMinPriceStr,
                                            ""
                                    );
                                    // The model takes fields 1 and 2 and the same price text
                                    // twice, each formed as the price_unit_e string, a colon and
                                    // the minimum value; its last argument is empty.
                                    nItemModels.add(mListModel);

                                }
                            }
                        }
                    }
                }

                // 아이템 리사이클러뷰 연동
                ItemListAdt.notifyDataSetChanged();

            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            webProc = null;
        }

    }

    /**
     * Shows txt in a one-button dialog built on context, so it is usable only after onCreateView.
     */
    private void AlarmMsg(String txt)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

        builder.setTitle("My아이템").setMessage(txt);
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // "시:분:초" 형식이면 초를 뺀 "시:분"을 돌려줌
    private String GetReMakeTime(String data){
        String result = "";

        // Example: 09:30:15 gives 09:30. 09:30 and 1:2:3:4 come back unchanged, as does an empty
        // string, which splits into one piece.
        String[] tmpStr = data.split(":");
        if(tmpStr.length == 3){
            result = tmpStr[0] + ":" + tmpStr[1];
        }else{
            result = data;
        }

        return result;
    }

}
