/*
 * Shows the signed-in member's coal history in a ListView and offers a button that opens
 * CoalChargeActivity. onCreateView reads the member ID from HomeApp and starts WebUrlTask with a
 * MemID query. The task's constructor shows a progress dialog and sends GETMYCOAL_URL with that
 * query, and doInBackground polls until the WebProc listener raises a flag. onPostExecute then
 * builds a new ListViewCoalAdapter with a header row and one row per record. mAuthTask and webProc
 * are shared with the task and cleared when it ends.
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

import com.elmemex.starfil.CoalChargeActivity;
import com.elmemex.starfil.HomeApp;
import com.elmemex.starfil.R;
import com.elmemex.starfil.WEBDefine;
import com.elmemex.starfil.WebProc;
import com.elmemex.starfil.adapter.ListViewCoalAdapter;
import com.elmemex.starfil.clsItem;

import java.util.ArrayList;

public class CoalListFragment extends Fragment implements ListViewCoalAdapter.ListBtnClickListener {

    View view;

    private static final int REQUEST_READ_CONTACTS = 0;
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };
    /**
     * The running load, or null after onPostExecute or onCancelled.
     */
    private WebUrlTask mAuthTask = null;

    private WebProc webProc;
    private Context context;
    private ListView listview = null;
    private int ListCurPos = -1;
    private final int GET_ITEM_DATA = 1;
    /**
     * Request kind read by the task constructor, the listener and onPostExecute; only
     * GET_ITEM_DATA is handled.
     */
    private int ProcChkNum = 0;

    ArrayList<clsItem> clsItmList = new ArrayList<clsItem>();

    public String sgTitleName = "아이템충전관리";
    public String smMemID = "";      //회원아이디
    public String smCenID = "";      //센터아이디
    public String smMemName = "";      //회원이름

    private Button btnRegCoalChargeBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_coallist, container, false);

        // Needed before WebUrlTask is built, because the task creates its progress dialog from
        // this context.
        context = container.getContext();

        // The member ID must be read here, before UrlParam is built from it below.
        HomeApp appData = (HomeApp)getActivity().getApplicationContext();
        smMemID = appData.getUserID();            //전역변수 회원아이디
        smCenID = appData.getCenID();             //전역변수 센터아이디
        smMemName = appData.getUserName();       //전역변수 회원이름

        listview = view.findViewById(R.id.lstvmyitem);
        // Single-choice mode; the item click listener below is empty, so tapping a row triggers
        // nothing.
        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listview.setItemChecked(0, true);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        btnRegCoalChargeBtn = view.findViewById(R.id.btnCoalCharge);
        btnRegCoalChargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the charge screen with no extras.
                Intent intent = new Intent(context, CoalChargeActivity.class);

                startActivity(intent);
            }
        });

        ProcChkNum = GET_ITEM_DATA;

        // For example, member ID abc gives "MemID=abc", which the task appends to GETMYCOAL_URL
        // after a "?". The ID is inserted as is.
        String UrlParam = "MemID=" + smMemID;

        // fetch the member's coal history in the background
        mAuthTask = new WebUrlTask(UrlParam, "");
        mAuthTask.execute((Void) null);

        return  view;
    }


    /**
     * Shows a one-button alert with a fixed title; the button only closes the dialog.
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


    @Override
    public void onListBtnClick(int position) {

    }


    public class WebUrlTask extends AsyncTask<Void, Void, Boolean>{

        private final String mUrlParam1;
        private final String mUrlParam2;

        private String mWebResStr = "";
        /**
         * Set by the listener on any result and polled by doInBackground.
         */
        private boolean mReturnFlag;
        /**
         * True only when RES_DATA_OK was seen; only then is mWebResStr parsed.
         */
        private boolean mExistFlag;

        /**
         * Created together with the task from the fragment's context, which must already be set;
         * it is dismissed in onPostExecute.
         */
        private ProgressDialog pgDlg = new ProgressDialog(context);

        WebUrlTask(String param1, String param2){

            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pgDlg.setMessage("웹서버연동중입니다...");
            pgDlg.show();

            this.mUrlParam1 = param1;
            this.mWebResStr = "";
            this.mUrlParam2 = param2;
            this.mReturnFlag = false;
            this.mExistFlag = false;

            // Each task builds its own WebProc, because the listener sets this task's flags.
            webProc = new WebProc(context, new WebProc.OnResultListener() {
                @Override
                public void OnWebReturn(String CwSvcID, String CwResultStr, boolean ok, String msg) {

                    if(ProcChkNum == GET_ITEM_DATA){

                        if(CwResultStr.indexOf(WEBDefine.RES_DATA_OK)> -1) {
                            mWebResStr = CwResultStr;

                            mReturnFlag = true;
                            mExistFlag = true;
                        }
                        else{
                            if(CwResultStr.indexOf(WEBDefine.RES_DATA_NONE)> -1){
                                mWebResStr = "";

                                mReturnFlag = true;
                                mExistFlag = false;
                            }
                        }

                    }

                    // Raised unconditionally, so the wait ends even if neither marker appears; the
                    // list then shows only the header row.
                    mReturnFlag = true;

                }

                @Override
                public void OnWebReturnInBackground(String CwSvcID, String CwResultStr) {

                }
            },false);

            //URL, ITEM 정보 가져오기
            if(ProcChkNum == GET_ITEM_DATA){


                // The member ID travels in the URL's query string, while SendWeb itself is given
                // empty strings.
                String webUrl =  WEBDefine.GETMYCOAL_URL + "?" + mUrlParam1;
                webProc.setURL(webUrl);

                webProc.SendWeb("", "");

            }


        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Checks every 300 ms until the listener reports; if the thread is interrupted,
                // the task returns false instead.
                while(mReturnFlag == false){
                    Thread.sleep(300);
                }
            } catch (InterruptedException e) {
                return false;
            }

            // When mUrlParam1 equals no entry's first part, the loop ends and true is returned.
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

            // Clears the shared references first, so a finished task is no longer reachable from
            // the fragment.
            mAuthTask = null;
            webProc = null;

            clsItmList.clear();

            pgDlg.dismiss();

            if(ProcChkNum == GET_ITEM_DATA){

                //리스트값 표시
                ListViewCoalAdapter adt = new ListViewCoalAdapter(CoalListFragment.this);
                // A new adapter replaces any earlier one on every load, so old rows are dropped
                // without an explicit clear.
                listview.setAdapter(adt);


                // Header row holding the column captions, flagged 1; the data rows added below use
                // 0.
                adt.addItem("내역", "FIL", "날짜", 1);

                if(mExistFlag){

                    // The response is cut at each <res> tag, and only pieces that contain
                    // DATA_DIV_STR are treated as records.
                    String[] split_res = mWebResStr.split("<res>");
                    if (split_res.length > 0)
                    {
                        for(int i = 0; i < split_res.length; i++){

                            if(split_res[i] != null)
                            {
                                if(split_res[i].indexOf(WEBDefine.DATA_DIV_STR) > -1)
                                {
                                    String[] Divstr1 = split_res[i].split(WEBDefine.DATA_DIV_STR);
                                    // The first field must be a whole number, or Integer.valueOf
                                    // throws NumberFormatException. It picks the row label: for
                                    // example, 2 gives " 충전". Codes 3 and 77 share a label, and
                                    // any code not listed leaves the label as a single space.
                                    int GubunNum = Integer.valueOf(Divstr1[0]);

                                    String GubunStr = "";
                                    if (GubunNum == 1) {
                                        GubunStr = "결제";
                                    } else if (GubunNum == 5) {
                                        GubunStr = "매칭";
                                    } else if (GubunNum == 2) {
                                        GubunStr = "충전";
                                    } else if (GubunNum == 3) {
                                        GubunStr = "채굴";
                                    } else if (GubunNum == 4) {
                                        GubunStr = "출금";
                                    } else if (GubunNum == 6) {
                                        GubunStr = "송금";
                                    } else if (GubunNum == 7) {
                                        GubunStr = "입금";
                                    } else if (GubunNum == 77) {
                                        GubunStr = "채굴";
                                    } else if (GubunNum == 88) {
                                        GubunStr = "롤업";
                                    }
                                    String TitleName = " " + GubunStr;


                                    // The second and third fields are the amount and the date, so
                                    // each record needs at least three fields.
                                    String CoalStr = Divstr1[1];
                                    String DateStr = Divstr1[2];
                                    String PackName = "";
                                    // A fourth field is read only when present, so records with
                                    // three fields are accepted.
                                    if(Divstr1.length >= 4){

                                        if(Divstr1[3] != null)
                                            PackName = Divstr1[3];

                                        if(PackName.equals(WEBDefine.DATA_PACK_03_NAME) == true) {

                                            String WithPackShrName = WEBDefine.DATA_PACK_03_SHORT_NAME;
                                        }
                                    }
                                    // Rows are appended in response order, below the header.
                                    adt.addItem(TitleName, CoalStr, DateStr, 0);

                                }
                            }

                        }
                    }
                }



            }

        }

        @Override
        protected void onProgressUpdate(Void ... progress){
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute when the task is cancelled; it clears the shared
            // references and leaves the progress dialog as it is.
            mAuthTask = null;
            webProc = null;

        }
    }
}
