/*
 * Fetches the signed-in member's recommendation lines from the web server and lays them out as a
 * four-column table of names. onCreateView reads the member ID from HomeApp, sets ProcChkNum to
 * GET_ITEM_DATA and starts a WebUrlTask. The task's constructor shows a spinner and sends the
 * request through a new WebProc, whose listener stores the reply in the task. doInBackground polls
 * every 300 ms until the reply flag is set. onPostExecute then runs on the main thread, parses the
 * records into per-level lists and fills a ListViewChuCheonAdapter. onDestroyView cancels a task
 * that is still pending.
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
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.elmemex.starfil.HomeApp;
import com.elmemex.starfil.R;
import com.elmemex.starfil.WEBDefine;
import com.elmemex.starfil.WebProc;
import com.elmemex.starfil.adapter.ListViewChuCheonAdapter;
import com.elmemex.starfil.clsChuCheon;
import com.elmemex.starfil.clsItem;

import java.util.ArrayList;

public class MyChuCheonFragment extends Fragment implements ListViewChuCheonAdapter.ListBtnClickListener{

    View  view;
    private static final int REQUEST_READ_CONTACTS = 0;

    // 웹서버 통신 관련 ////////////////////////////////////////////////////////////////
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };
    /**
     * Holds the running task from creation until its onPostExecute or onCancelled; onDestroyView
     * uses it to reach a pending task.
     */
    private MyChuCheonFragment.WebUrlTask mAuthTask = null;
    private WebProc webProc; // 웹서버 리턴결과 처리 객체

    private Context context;
    private ListView listview = null;

    private int ListCurPos = -1;

    /**
     * ProcChkNum selects which request a task sends and how its reply is read; GET_ITEM_DATA is
     * the only case handled. It must be set before a WebUrlTask is built, because the constructor
     * reads it.
     */
    private final int GET_ITEM_DATA = 1;
    private int ProcChkNum = 0;
    /**
     * clsItmList is emptied at the start of every onPostExecute.
     */
    ArrayList<clsItem> clsItmList = new ArrayList<clsItem>();

    public String smMemID = "";
    public String smCenID = "";
    public String smMemName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mychucheon, container, false);
        context = container.getContext();

        HomeApp appData = (HomeApp) getActivity().getApplicationContext();
        smMemID = appData.getUserID();
        smCenID = appData.getCenID();
        smMemName = appData.getUserName();

        listview = view.findViewById(R.id.lstvmyitem);

        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The list has no adapter yet at this point; onPostExecute attaches one when the reply
        // arrives.
        listview.setItemChecked(0, true); // 첫번째 자동선택
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        ProcChkNum = GET_ITEM_DATA;
        // For a member ID of abc this gives MemID=abc, which the task appends after a question
        // mark to GETMYTREE_URL.
        String WebUrlParam = "MemID=" + smMemID;
        mAuthTask = new WebUrlTask(WebUrlParam, "");
        mAuthTask.execute((Void) null);

        return view;
    }

    // A task still pending when the view goes is cancelled and its spinner closed, so no dialog
    // outlives the screen and no reply reaches a dead view. onCancelled clears the references.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAuthTask != null) {
            mAuthTask.pgDlg.dismiss();
            mAuthTask.cancel(true);
        }
    }

    // 웹서버 통신 관련
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {

        private final String mUrlParam1;
        private final String mUrlParam2;
        private String mWebResStr = "";
        private boolean mReturnFlag;
        private boolean mExistFlag;
        /**
         * Built in a field initializer from the fragment's context, so a task may only be created
         * after onCreateView has set context; the constructor shows it on the calling thread.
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

            // Each task builds its own WebProc, whose listener writes into that task's fields, so
            // a task started while an earlier one is pending still gets its own reply.
            webProc = new WebProc(context, new WebProc.OnResultListener() {
                @Override
                public void OnWebReturnInBackground(String tag, String response) { }

                @Override
                public void OnWebReturn(String tag, String response, boolean ok, String msg) {
                    // An OK reply keeps the full response for parsing. A reply marked as no data
                    // leaves mExistFlag false, so onPostExecute shows only the header row.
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
                    // Set whatever the response contains, so a reply matching neither marker still
                    // ends the wait in doInBackground, with mExistFlag left false.
                    mReturnFlag = true;
                }
            }, false);

            // The request goes out from the constructor, before execute is called; the background
            // thread only waits for the listener to answer.
            if(ProcChkNum == GET_ITEM_DATA){
                String MyChuCheonUrl = WEBDefine.GETMYTREE_URL + "?" + pUrlParam1;
                webProc.setURL(MyChuCheonUrl);
                webProc.SendWeb("", "");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // 웹서버 응답 대기
                while (true)
                {
                    // Checks every 300 ms. cancel(true) from onDestroyView interrupts the sleep
                    // and the method returns false; AsyncTask then calls onCancelled instead of
                    // onPostExecute.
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
            // Both are cleared once the reply is handled; the next request builds its own task
            // and WebProc.
            mAuthTask = null;
            webProc = null;
            clsItmList.clear();

            pgDlg.dismiss();

            if(ProcChkNum == GET_ITEM_DATA){

                // Every reply rebuilds the table from scratch by attaching a new adapter.
                ListViewChuCheonAdapter Adt = new ListViewChuCheonAdapter(MyChuCheonFragment.this);
                listview.setAdapter(Adt);
                // Each reply starts the table with this fixed header row: the member and the three
                // recommendation depths, passed with 1 where data rows pass 0.
                Adt.addItem("본인"
                        ,"1추천"
                        ,"2추천"
                        ,"3추천"
                        ,1);

                // Each piece after splitting on <res> is read as MemID, MemName, ChuID and level,
                // separated by DATA_DIV_STR. Pieces without the separator, such as an empty
                // leading piece, are skipped.
                if(mExistFlag == true){
                    String [] ResArray = mWebResStr.split("<res>");
                    String [] TempArray;

                    if(ResArray.length > 0){
                        ArrayList<clsChuCheon> level1 = new ArrayList<clsChuCheon>();
                        ArrayList<clsChuCheon> level2 = new ArrayList<clsChuCheon>();
                        ArrayList<clsChuCheon> level3 = new ArrayList<clsChuCheon>();
                        ArrayList<clsChuCheon> level4 = new ArrayList<clsChuCheon>();

                        for (int i1 = 0; i1 < ResArray.length; i1++) {
                            if(ResArray[i1] != null){
                                if(ResArray[i1].indexOf(WEBDefine.DATA_DIV_STR) > -1){
                                    TempArray = ResArray[i1].split(WEBDefine.DATA_DIV_STR);

                                    // Integer.valueOf throws NumberFormatException if the fourth
                                    // field is not an integer; levels other than 1 to 4 are
                                    // dropped.
                                    int MemLevelTmp = Integer.valueOf(TempArray[3]);

                                    // Levels 1, 2 and 4 are appended in arrival order; only level
                                    // 3 is aligned to a row.
                                    if(MemLevelTmp == 1){
                                        level1.add(new clsChuCheon(
                                                    TempArray[0],
                                                    TempArray[1],
                                                    TempArray[2],
                                                    MemLevelTmp
                                                ));
                                    }else if(MemLevelTmp == 2){
                                        level2.add(new clsChuCheon(
                                                TempArray[0],
                                                TempArray[1],
                                                TempArray[2],
                                                MemLevelTmp
                                        ));
                                    }else if(MemLevelTmp == 3){

                                        // A level-3 member goes in the row of its recommender, the
                                        // level-2 entry whose MemID equals this record's ChuID;
                                        // with no such entry, addIndex stays -1 and the record is
                                        // dropped. A recommender's first child takes the
                                        // recommender's own row. Each further child gets a blank
                                        // level-2 row inserted below the recommender and takes row
                                        // i2 + SubCnt, so later level-2 rows move down and stay
                                        // beside their children.
                                        int addIndex = -1;

                                        for (int i2 = 0; i2 < level2.size(); i2++) {
                                            if(level2.get(i2).MemID.equals(TempArray[2])){
                                                addIndex = i2;
                                                // Example with level2 = [A, B]: child X of A goes to
                                                // row 0 and A.SubCnt becomes 1. Child Y of A inserts
                                                // a blank, so level2 = [A, blank, B], and Y goes to
                                                // row 1. Child Z of B then finds B at row 2 and
                                                // lands in row 2.
                                                if(level2.get(i2).SubCnt != 0){
                                                    //초과된만큼 삽입
                                                    level2.add(i2+1,new clsChuCheon(
                                                            "",
                                                            "",
                                                            "",
                                                            2
                                                    ));

                                                    addIndex = i2 + level2.get(i2).SubCnt;
                                                    // The rows below shift down by one, so their
                                                    // level-3 entries shift with them.
                                                    if(level3.size() > addIndex){
                                                        // With level2 = [A, blank, B] and level3 = [X, Y,
                                                        // Z], a third child W of A inserts a blank here to
                                                        // give [X, Y, blank, Z]. W then fills index 2,
                                                        // leaving Z beside B at row 3.
                                                        level3.add(addIndex, new clsChuCheon(
                                                                "",
                                                                "",
                                                                "",
                                                                3
                                                        ));
                                                    }
                                                }

                                                level2.get(i2).SubCnt = level2.get(i2).SubCnt + 1;
                                                break;
                                            }
                                        }

                                        if(addIndex > -1){
                                            //addIndex까지 빈값 채움
                                            for (int i2 = level3.size()-1; i2 < addIndex; i2++) {
                                                level3.add(new clsChuCheon(
                                                        "",
                                                        "",
                                                        "",
                                                        3
                                                ));
                                            }

                                            // The entry at addIndex is overwritten in place with
                                            // this record, and SubCnt is reset to 0.
                                            clsChuCheon item = level3.get(addIndex);
                                            item.MemID = TempArray[0];
                                            item.MemName = TempArray[1];
                                            item.ChuID = TempArray[2];
                                            item.MemLevel = MemLevelTmp;
                                            item.SubCnt = 0;
                                        }

                                    }else if(MemLevelTmp == 4){
                                        level4.add(new clsChuCheon(
                                                TempArray[0],
                                                TempArray[1],
                                                TempArray[2],
                                                MemLevelTmp
                                        ));
                                    }

                                }
                            }
                        }

                        //정리된 배열 리스트 전송
                        int maxList = 0;
                        // maxList is the length of the longest of the four lists, so rows 0 to
                        // maxList-1 are written; a shorter list contributes empty names to the
                        // later rows.
                        maxList = level1.size() > maxList ? level1.size() : maxList;
                        maxList = level2.size() > maxList ? level2.size() : maxList;
                        maxList = level3.size() > maxList ? level3.size() : maxList;
                        maxList = level4.size() > maxList ? level4.size() : maxList;

                        String Lev1Nick = "";
                        String Lev2Nick = "";
                        String Lev3Nick = "";
                        String Lev4Nick = "";

                        for (int i2 = 0; i2 < maxList; i2++) {
                            Lev1Nick = i2 < level1.size() ? level1.get(i2).MemName : "";
                            Lev2Nick = i2 < level2.size() ? level2.get(i2).MemName : "";
                            Lev3Nick = i2 < level3.size() ? level3.get(i2).MemName : "";
                            Lev4Nick = i2 < level4.size() ? level4.get(i2).MemName : "";


                            // Data rows carry only names; for level1 of length 1 and level2 of
                            // length 3, rows 1 and 2 have an empty first column.
                            Adt.addItem(Lev1Nick
                                    , Lev2Nick
                                    , Lev3Nick
                                    , Lev4Nick
                                    , 0);
                        }

                    }
                }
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

    @Override
    public void onListBtnClick(int position) {
    }

}
