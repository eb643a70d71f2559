/*
 * Shows a member's history as a list. onCreateView reads the member, center and name from the
 * application object, then starts a WebUrlTask. The task shows a spinner, sends a request to
 * GETMYCOAL_URL with the member ID, and waits in the background until the WebProc listener flags a
 * response. When it finishes, it builds a ListViewCoalAdapter with a header row and one row per
 * data chunk. ProcChkNum, webProc and mAuthTask are fragment fields shared with the task, and
 * ProcChkNum must be set before the task is built, since both sending and parsing depend on it.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class AvataListFragment extends Fragment implements ListViewCoalAdapter.ListBtnClickListener {
    private static final int REQUEST_READ_CONTACTS = 0;

    private WebUrlTask mAuthTask = null;

    private ListView listview = null;

    private int ListCurPos = -1;

    View view;

    private Button btnRegCoalChargeBtn;

    private Context context;

    /**
     * Value stored in ProcChkNum to select the item-data request; the constructor, the listener
     * and onPostExecute act only when ProcChkNum equals it.
     */
    private final int GET_ITEM_DATA = 1;

    private WebProc webProc;
    /**
     * Selects which request the next task performs; it is 0 until onCreateView sets it.
     */
    private int ProcChkNum = 0;

    ArrayList<clsItem> clsItmList = new ArrayList<clsItem>();

    public String smMemID = "";
    public String smCenID = "";
    public String smMemName = "";

    public String sgTitleName = "아바타목록";

    /**
     * Each entry is "name:password"; doInBackground splits on ':' and compares the name part with
     * the task's first parameter.
     */
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_avatarlist, container, false);

        // container is nullable, so this needs the fragment to have a parent view. context must be
        // set here before any WebUrlTask is built, because the task's ProgressDialog field uses
        // it.
        context = container.getContext();

        HomeApp appData = (HomeApp) getActivity().getApplicationContext();
        smMemID = appData.getUserID();
        smCenID = appData.getCenID();
        smMemName = appData.getUserName();

        listview = view.findViewById(R.id.lstvmyitem);
        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listview.setItemChecked(0, true);
        listview.setOnItemClickListener(new ItemClickListener());

        //버튼 이벤트 처리 부분...
        btnRegCoalChargeBtn = view.findViewById(R.id.btnCoalCharge);
        btnRegCoalChargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, CoalChargeActivity.class));
            }
        });

        //조회 처리...
        ProcChkNum = GET_ITEM_DATA;
        // The query is the member ID, e.g. ID "abc" gives "MemID=abc", which the task appends
        // after '?' to GETMYCOAL_URL.
        String _param = "MemID=" + this.smMemID;
        mAuthTask = new WebUrlTask(_param, "");
        // The request was already sent by the constructor, so the background step only waits for
        // the answer.
        mAuthTask.execute((Void) null);

        return view;
    }

    @Override
    public void onListBtnClick(int idx) {
    }

    protected class ItemClickListener implements  AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        }
    }

    /**
     * Sends the web request and fills the list from the response.
     */
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {
        private final String mUrlParam1;
        private final String mUrlParam2;
        private String mWebResStr = "";
        private boolean mReturnFlag;
        private boolean mExistFlag;
        /**
         * Built along with the task, which is why context must already hold a value.
         */
        private ProgressDialog pgDlg = new ProgressDialog(context);

        /**
         * Runs on the calling thread. It shows the spinner, registers a listener that records the
         * outcome in this task's fields, and sends the request before execute starts the
         * background wait.
         */
        WebUrlTask(String urlParam1, String urlParam2) {
            this.pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.pgDlg.setMessage("웹서버연동중입니다...");
            this.pgDlg.show();

            mUrlParam1 = urlParam1;
            mWebResStr = "";
            mUrlParam2 = urlParam2;
            mReturnFlag = false;
            mExistFlag = false;

            // The listener writes into this task's fields, so each task builds its own WebProc.
            webProc = new WebProc(context, new WebProc.OnResultListener() {
                @Override
                public void OnWebReturn(final String _strURL, final String _RespMsg, boolean ok, final String msg) {
                    if (ProcChkNum == GET_ITEM_DATA) {
                        // RES_DATA_OK is checked first, so a response holding both markers counts
                        // as data; the whole response is kept for parsing.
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

                    // Set for every response, whatever ProcChkNum or the markers say, so
                    // doInBackground stops waiting; mExistFlag stays false unless the OK marker
                    // was found.
                    mReturnFlag = true;
                }

                @Override
                public void OnWebReturnInBackground(final String _strURL, final String _RespMsg) {
                }
            }, false);

            if (ProcChkNum == GET_ITEM_DATA) {
                String UrlWebProc = WEBDefine.GETMYCOAL_URL + "?" + mUrlParam1;
                webProc.setURL(UrlWebProc);
                webProc.SendWeb("", "");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Wait until the web response has arrived.
            try {
                // Polls every 300 ms with no timeout. The wait ends only when the listener sets
                // mReturnFlag, or when an interrupt makes the result false.
                while (!mReturnFlag) {
                    Thread.sleep(300);
                }
            } catch (InterruptedException e) {
                return false;
            }

            // The result becomes onPostExecute's success argument. It is true unless mUrlParam1
            // equals a name part, in which case it is whether mUrlParam2 equals that password. A
            // "MemID=..." value never equals a name part, so here it is true.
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
            // Runs on the main thread after the wait; clearing mAuthTask and webProc drops the
            // fragment's references to this finished task.
            mAuthTask = null;
            webProc = null;
            clsItmList.clear();
            pgDlg.dismiss();

            //리스트 생성처리 부분....
            if (ProcChkNum == GET_ITEM_DATA) {
                // Adapter 생성
                ListViewCoalAdapter adapter = new ListViewCoalAdapter(AvataListFragment.this);
                // 리스트뷰 참조 및 Adapter달기
                listview.setAdapter(adapter);

                // This row has flag 1, while data rows use 0, and it is added before the data
                // check, so it appears even when the response had no data.
                adapter.addItem("항목", "코알", "날짜", 1);

                if(mExistFlag){
                    int i;

                    int nSize;

                    // The response is cut at each "<res>". Chunks without DATA_DIV_STR, such as
                    // text before the first marker, are skipped, and String.split drops trailing
                    // empty chunks.
                    String[] _Items = mWebResStr.split("<res>");
                    nSize = _Items.length;
                    if(nSize > 0){
                        String dtDiv = "";
                        String szVal;
                        for(i = 0; i < _Items.length; i++){
                            if(_Items[i] != null){
                                if(_Items[i].indexOf(WEBDefine.DATA_DIV_STR) > -1){

                                    dtDiv = "";
                                    // split treats DATA_DIV_STR as a regular expression. Each
                                    // chunk needs at least three fields (type code, reference and
                                    // date), or the indexing below fails.
                                    String[] _DatInfo = _Items[i].split(WEBDefine.DATA_DIV_STR);

                                    // Integer.valueOf throws NumberFormatException if the first
                                    // field is not a whole number. A code outside 1 to 7 leaves
                                    // dtDiv empty, so the label is a single space.
                                    int DivSel = Integer.valueOf(_DatInfo[0]);
                                    switch(DivSel){
                                        case 1:
                                            dtDiv = "결제";
                                            break;

                                        case 5:
                                            dtDiv = "매칭";
                                            break;

                                        case 2:
                                            dtDiv = "충전";
                                            break;

                                        case 3:
                                            dtDiv = "수당";
                                            break;

                                        case 4:
                                            dtDiv = "출금";
                                            break;

                                        case 6:
                                            dtDiv = "송금";
                                            break;

                                        case 7:
                                            dtDiv = "입금";
                                            break;
                                    }

                                    // Example: a chunk whose first field is "2" gives the case-2
                                    // label with one leading space.
                                    szVal = " " + dtDiv;

                                    String dtRef = _DatInfo[1];

                                    String dtDate = _DatInfo[2];

                                    if(_DatInfo.length >= 4){
                                        String dtPacks = "";

                                        if(_DatInfo[3] != null) dtPacks = _DatInfo[3];
                                        if(dtPacks.equals(WEBDefine.DATA_PACK_03_NAME)){
                                            dtPacks = WEBDefine.DATA_PACK_03_SHORT_NAME;
                                        }
                                    }

                                    // One row per data chunk, in response order, after the header
                                    // row.
                                    adapter.addItem(szVal, dtRef, dtDate, 0);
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
            // Clears the same references as onPostExecute.
            mAuthTask = null;
            webProc = null;
        }
    }

    /**
     * Shows a one-button alert titled sgTitleName; the button only closes it.
     */
    private void AlarmMsg(String sMsg) {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(context);
        alert_confirm.setTitle(sgTitleName).setMessage(sMsg);
        alert_confirm.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = alert_confirm.create();
        alert.show();
    }
}
