/*
 * Loads the member's allowance records from the server and lists them in a ListView under a fixed
 * header row. onCreateView reads the member ID from HomeApp and starts a WebUrlTask. The task's
 * constructor shows a spinner and sends the GETMYSUDANG_URL request through a new WebProc,
 * doInBackground polls until the listener marks the reply, and onPostExecute fills a new
 * ListViewPriceAdapter from the rows. onDestroyView cancels a task that is still running. The list
 * is loaded once per view creation, with no reload on resume.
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
import com.elmemex.starfil.adapter.ListViewPriceAdapter;
import com.elmemex.starfil.clsItem;

import java.util.ArrayList;

public class MySudangFragment extends Fragment implements ListViewPriceAdapter.ListBtnClickListener {
    /**
     * Non-null while the load runs; onDestroyView uses it to cancel, and onPostExecute or
     * onCancelled clears it.
     */
    private WebUrlTask mAuthTask= null;
    private Context context;
    private static final int REQUEST_READ_CONTACTS = 0;

    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };
    private WebProc webProc;
    View view;
    private ListView listview = null;
    private int ListCurPos = -1;
    private final int    GET_ITEM_DATA  =1;
    private int          ProcChkNum     =0;
    ArrayList<clsItem>   clsItmList=new ArrayList<clsItem>();
    public  String smMemID  ="";
    public  String smCenID  ="";
    public  String smMemName="";

    public MySudangFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_mysudang, container, false);
        // Must be set before the task is built, since the task's progress dialog is created from
        // this context as a field initializer.
        context = container.getContext();
        HomeApp gdata =(HomeApp) getActivity().getApplicationContext();
        smMemID   = gdata.getUserID();
        smCenID   = gdata.getCenID();
        smMemName = gdata.getUserName();
        listview = view.findViewById(R.id.lstvmyitem);
        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listview.setItemChecked(0, true);

        // 클릭시 이벤트를 받기 위한 코드
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }

        });
        // 업무조회에 들어간다.
        ProcChkNum = GET_ITEM_DATA;
        // Query string appended after '?' to the allowance URL, e.g. MemID=abc.
        String strMemId  = "MemID="+smMemID;
        mAuthTask = new WebUrlTask(strMemId, "");
        mAuthTask.execute((Void) null);

       return view;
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

    private void AlarmMsg( String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("My아이템").setMessage(msg);
        dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {
            }
        });
        dialog.create().show();
    }

    @Override
    public void onListBtnClick(int position) {

    }


    /**
     * One request per instance: the constructor shows the spinner and sends, doInBackground waits
     * on a worker thread, and onPostExecute builds the list on the UI thread.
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

            // Each task builds its own WebProc, whose listener writes the flags of this task, so
            // its wait can end.
            webProc = new WebProc(context, new WebProc.OnResultListener() {
                @Override
                public void OnWebReturn(String surl, String sbuf, boolean ok, String msg) {
                    // A reply containing neither RES_DATA_OK nor RES_DATA_NONE leaves mExistFlag
                    // false, so only the header row is shown.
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
                    // Set for every reply so the wait in doInBackground always ends once the
                    // listener is called.
                    mReturnFlag = true;
                }
                @Override
                public void OnWebReturnInBackground(String url, String result) {
                }
            }, false);
            if( ProcChkNum == GET_ITEM_DATA){
                String sURL = WEBDefine.GETMYSUDANG_URL + "?" + mUrlParam1;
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
            mAuthTask = null;
            webProc = null;

            clsItmList.clear();
            pgDlg.dismiss();
            if( ProcChkNum == GET_ITEM_DATA){
                // A new adapter replaces the old one on each load, so rows from an earlier load
                // never remain.
                ListViewPriceAdapter adapter = new ListViewPriceAdapter( MySudangFragment.this);
                listview.setAdapter(adapter);
                // 첫번째 줄은 항상 제목과 타이틀을 넣어줌.
                adapter.addItem("종류", "수당", "날짜", "상세",  1);
                if(mExistFlag){
                    String strBuf1[];
                    // The reply is split on "<res>"; pieces without DATA_DIV_STR are skipped, so
                    // only delimited rows become list entries.
                    strBuf1 = mWebResStr.split( "<res>");
                    if( strBuf1.length > 0){
                        String sSudangName="";
                        for(int i=0;i<strBuf1.length;i++){
                            if( strBuf1[i] != null){
                                if( strBuf1[i].indexOf(WEBDefine.DATA_DIV_STR) > -1) {

                                    String[] srdata = strBuf1[i].split(WEBDefine.DATA_DIV_STR);
                                    // 4번 항목은 수당 종류 코드
                                    int nSudangType = Integer.valueOf(srdata[4]);

                                    sSudangName = "수당";
                                    // Codes 11, 21, 31 and 41 get their own names; any other code
                                    // keeps the generic label set just above.
                                    if ( nSudangType==11){
                                        sSudangName = "추천수당";
                                    }else if ( nSudangType==21){
                                        sSudangName = "후원수당";
                                    }else if ( nSudangType==31){
                                        sSudangName = "매칭수당";
                                    }else if ( nSudangType==41){
                                        sSudangName = "지사수당";
                                    }
                                    // Fields 1 and 2 fill the second and third columns, in the
                                    // order of the header row.
                                    adapter.addItem("수당", srdata[1], srdata[2], sSudangName,  0);

                                }
                            }
                        }
                    }
                }
            }
        }
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            // Reached after onDestroyView cancels the task; clears the references as onPostExecute
            // does.
            mAuthTask = null;
            webProc = null;
        }
    }


}
