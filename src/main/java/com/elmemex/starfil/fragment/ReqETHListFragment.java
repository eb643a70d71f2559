/*
 * Lists the signed-in member's deposit requests fetched from GETMYBANK_URL, and lets the user
 * start a new one in ReqETHActivity. onCreateView takes the member ID from HomeApp and launches a
 * WebUrlTask; each later onResume launches another. The task sends its request from its
 * constructor, waits in doInBackground for the WebProc listener to flag a reply, then rebuilds the
 * ListView in onPostExecute. NotProcessOutFlag links parsing and the button: a row with status
 * code 1 sets it, and while it is set the button only shows a warning dialog.
 */
package com.elmemex.starfil.fragment;

import android.annotation.SuppressLint;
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
import com.elmemex.starfil.ReqETHActivity;
import com.elmemex.starfil.WEBDefine;
import com.elmemex.starfil.WebProc;
import com.elmemex.starfil.adapter.ListViewCoalAdapter;
import com.elmemex.starfil.clsItem;

import java.util.ArrayList;

public class ReqETHListFragment extends Fragment implements ListViewCoalAdapter.ListBtnClickListener
{
    // UI references.
    private Button btnNewRequestBtn;
    /**
     * Container context from onCreateView. AlarmMsg and each WebUrlTask, through its
     * ProgressDialog and WebProc, depend on it being set first.
     */
    private Context context;

    View view;

    //query 문 웹서비스 에 따른 키값 구분
    private final int GET_ITEM_DATA = 1;

    private static final int REQUEST_READ_CONTACTS = 0;

    ArrayList<clsItem> clsItmList = new ArrayList<>();


    public String smMemID	= "";
    public String smCenID	= "";
    public String smMemName = "";


    private WebProc webProc;
    private WebUrlTask mAuthTask = null;


    /**
     * Lets the first onResume after view creation pass without a fetch, because onCreateView has
     * just started one; later resumes refresh the list.
     */
    private boolean StartResumeFlag	= false;
    /**
     * Cleared by each WebUrlTask constructor and set while parsing a row with code 1. Between
     * those points, while a fetch runs, it reads false.
     */
    private boolean NotProcessOutFlag	= false;

    // User Select Item
    private ListView listview       = null;
    private int ListCurPos          = -1;

    /**
     * Query selector read by the task constructor and the listener. Only GET_ITEM_DATA is ever
     * assigned, always before a task is built.
     */
    private int ProcChkNum = 0;

    public String sgTitleName		= "입금요청관리";					//제목

    /**
     * Placeholder credentials checked after the web response arrives.
     */
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };



    public ReqETHListFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_reqethlist, container, false);

        context     = container.getContext();
        // HomeApp supplies the login values; the request uses only the member ID.
        HomeApp mApp= (HomeApp) getActivity().getApplicationContext();
        smMemID		= mApp.getUserID();	//로그인 ID
        smCenID		= mApp.getCenID();	//센터아이디
        smMemName   = mApp.getUserName();

        listview = view.findViewById(R.id.lstvmyitem);	//List Loading Instance
        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listview.setItemChecked(0, true);

        listview.setOnItemClickListener(
                new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View btnView, int position, long id)
                    {
                    }
                });

        btnNewRequestBtn  = view.findViewById(R.id.btnCoalCharge);

        btnNewRequestBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A new request is allowed only if the last finished fetch found no row with code
                // 1.
                if( !NotProcessOutFlag ) {
                    startActivity(new Intent(context, ReqETHActivity.class));
                }
                else AlarmMsg("입금처리가 안된 요청이 있습니다.\n입금처리후 다시요청하세요.");
            }
        });

        // Cleared here so that the onResume directly after this creation does not fetch a second
        // time.
        StartResumeFlag = false;
        ProcChkNum = GET_ITEM_DATA;
        // The request query is MemID=<id>; the task's second parameter is left empty.
        String mWebUrlInfo = "MemID=" + smMemID;
        mAuthTask = new WebUrlTask(mWebUrlInfo, "");
        mAuthTask.execute((Void) null);

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if( !StartResumeFlag ) StartResumeFlag = true;
        else 
        {
            // Runs on every resume after the first, for example returning from ReqETHActivity, so
            // the list and NotProcessOutFlag reflect the latest server state.
            ProcChkNum = GET_ITEM_DATA;
            String mWebUrlInfo = "MemID=" + smMemID;
            mAuthTask = new WebUrlTask(mWebUrlInfo, "");
            mAuthTask.execute((Void) null);
        }
    }

    /**
     * Displays the message in a dialog whose single button only dismisses it.
     */
    private void AlarmMsg(String ReturnMsg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("My아이템")
                .setMessage(ReturnMsg)
                .setPositiveButton("확인",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        })
                .show();
    }

    /**
     * Callback for ListViewCoalAdapter's row buttons; it does nothing in this screen.
     */
    @Override
    public void onListBtnClick(int position)
    {

    }


    /**
     * Represents an asynchronous Web Address Function task
     */
    @SuppressLint("StaticFieldLeak")
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Holds the reply only when it contains RES_DATA_OK; it is empty otherwise.
         */
        private String mWebResStr = "";
        private final String mUrlParam1;
        private final String mUrlParam2;
        /**
         * mReturnFlag ends the background wait once the listener has run. mExistFlag decides
         * whether onPostExecute parses rows.
         */
        private boolean mReturnFlag 	= false;
        private boolean mExistFlag 		= false;

        /**
         * Initialised from the fragment context before the constructor body runs.
         */
        private ProgressDialog pgDlg 	= new ProgressDialog(context);

        /**
         * Executes on the constructing thread, the UI thread here. It shows the spinner, resets
         * the task's state and sends the request, leaving doInBackground only to wait.
         */
        WebUrlTask(String pUrlParam1, String pUrlParam2) {

            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            pgDlg.setMessage("웹서버연동중입니다...");
            pgDlg.show();

            mUrlParam1 = pUrlParam1;
            mWebResStr = "";
            mUrlParam2 = pUrlParam2;
            mReturnFlag = false;
            mExistFlag = false;

            NotProcessOutFlag = false;

            // Each task builds its own WebProc, whose listener writes into that task's fields, so a
            // fetch started while an earlier one is still waiting gets its own reply.
            webProc = new WebProc(context,
                    new WebProc.OnResultListener() {
                        @Override
                        public void OnWebReturn(String pWebUrl, String pWebRetStr, boolean ok, String msg)
                        {
                            // A reply with RES_DATA_OK is stored and marked as having rows, and
                            // one with RES_DATA_NONE is marked empty. Anything else keeps
                            // mExistFlag false.
                            if( ProcChkNum == GET_ITEM_DATA )	//웹서버접속 조회
                            {
                                if(pWebRetStr.indexOf(WEBDefine.RES_DATA_OK) > -1)
                                {
                                    mWebResStr = pWebRetStr;

                                    mReturnFlag = true;
                                    mExistFlag = true;
                                }
                                else if(pWebRetStr.indexOf(WEBDefine.RES_DATA_NONE) > -1)
                                {
                                    mWebResStr = "";

                                    mReturnFlag = true;
                                    mExistFlag = false;
                                }

                            }
                            // Unconditional, so any reply, including one with neither marker,
                            // releases the waiting background thread.
                            mReturnFlag = true;

                        }
                        @Override
                        public void OnWebReturnInBackground(String pWebUrl, String pWebRetStr) { }

                    }
                    ,false);






            if( ProcChkNum == GET_ITEM_DATA )	//웹서버접속  조회
            {
                // For member ID abc the URL becomes GETMYBANK_URL plus ?MemID=abc.
                String Url = WEBDefine.GETMYBANK_URL + "?" + mUrlParam1;
                webProc.setURL(Url);
                webProc.SendWeb("", "");
            }
        }
        @Override
        protected Boolean doInBackground(Void... params)
        {
            // 웹 응답이 올 때까지 대기
            while( !mReturnFlag )
            {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    return false;
                }
            }

            // Entries here never equal a MemID=... string, so after the wait the result is true.
            for (String credential : DUMMY_CREDENTIALS)
            {
                String[] pieces = credential.split(":");
                if (pieces[0].equals(mUrlParam1)) {
                    // Account exists, return true if the password matches.
                    return pieces[1].equals(mUrlParam2);
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            mAuthTask = null;
            // webProc is dropped with the finished task; the next task builds its own.
            webProc = null;
            clsItmList.clear();

            pgDlg.dismiss();
            if ( ProcChkNum == GET_ITEM_DATA  ) {
                final ListViewCoalAdapter adapter = new ListViewCoalAdapter(ReqETHListFragment.this );        //CoalAdapter Adapter
                listview.setAdapter(adapter);

                // The first row is the column header, added with flag 1; each data row uses 0.
                adapter.addItem("항목","금액","날짜",1);



                if( mExistFlag )
                {
                    // Splits the reply on <res>; only segments containing DATA_DIV_STR are treated
                    // as rows.
                    String[] ResArr		= mWebResStr.split("<res>");
                    if( ResArr.length > 0 ) {
                        for(int i = 0; i < ResArr.length; i++ )
                        {
                            if( ResArr[i] != null ) {
                                if( ResArr[i].indexOf(WEBDefine.DATA_DIV_STR) > -1 ) {
                                    String[] rResArr = ResArr[i].split(WEBDefine.DATA_DIV_STR);

                                    // 상태코드별 구분 표시 (1:입금요청, 2/12:완료, 3:수당, 5:매칭, 7:입금, 11:출금)
                                    String sGubun = "";
                                    // Field 0 is parsed as the status code; non-numeric text
                                    // throws NumberFormatException.
                                    int  iLastGubun      =  Integer.valueOf(rResArr[0]);
                                    // Example: fields 1, 5000 and d yield label " 입금" and mark an
                                    // unprocessed request. Code 11 yields " 출금". An unlisted code
                                    // gives a label of just a space.
                                    if( iLastGubun == 1 ) {                                  //입금요청
                                        sGubun = "입금";
                                        NotProcessOutFlag = true;
                                    }
                                    else if( iLastGubun == 5 ) sGubun = "매칭";

                                    else if( iLastGubun == 2 ) sGubun = "완료";
                                    else if( iLastGubun == 3 ) sGubun = "수당";
                                    else if( iLastGubun == 11 ) sGubun = "출금";
                                    else if( iLastGubun == 12 ) sGubun = "완료";
                                    else if( iLastGubun == 7 ) sGubun = "입금";


                                    sGubun = " " + sGubun;
                                    // At least three fields are required; a shorter row throws
                                    // ArrayIndexOutOfBoundsException.
                                    String sAmount = rResArr[1];
                                    String sGubunDate = rResArr[2];

                                    if( rResArr.length >= 4 ) {
                                        String mDV = "";
                                        if( rResArr[3] != null ) mDV =  rResArr[3];

                                        if( mDV.equals(WEBDefine.DATA_PACK_03_NAME) ) {
                                            mDV = WEBDefine.DATA_PACK_03_SHORT_NAME;
                                        }
                                    }

                                    adapter.addItem(sGubun,sAmount,sGubunDate,0);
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
            mAuthTask = null;
            webProc = null;
        }
    }


}
