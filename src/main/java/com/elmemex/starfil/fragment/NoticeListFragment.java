/*
 * Lists notices in a single-choice ListView and opens the detail screen for a tapped row, with a
 * button that opens the coal-charge screen. onCreateView wires up the list and the button, then
 * starts a WebUrlTask whose constructor shows a spinner and sends a request to the notice URL
 * through a fresh WebProc. The listener stores the reply in the task's flags, doInBackground polls
 * them, and onPostExecute builds a new ListViewNoticeAdapter holding a header row plus one row per
 * record. strIdxList keeps each row's notice number in row order, which is how a tap finds the
 * notice to open.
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
import com.elmemex.starfil.NoticeDetActivity;
import com.elmemex.starfil.R;
import com.elmemex.starfil.WEBDefine;
import com.elmemex.starfil.WebProc;
import com.elmemex.starfil.adapter.ListViewNoticeAdapter;
import com.elmemex.starfil.clsItem;

import java.util.ArrayList;

public class NoticeListFragment extends Fragment  implements ListViewNoticeAdapter.ListBtnClickListener {

    private static final int REQUEST_READ_CONTACTS = 0;

    /**
     * A dummy authentication store containing known user names and passwords.
     */
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };

    View view;

    private Context context;

    private WebUrlTask mAuthTask = null;

    private WebProc webProc;

    private ListView listview = null;

    private int ListCurPos = -1;

    /**
     * Request kind for the notice fetch; ProcChkNum is compared against it in the task's
     * constructor, listener and onPostExecute.
     */
    private final int GET_ITEM_DATA = 1;

    private int ProcChkNum = 0;

    ArrayList<clsItem> clsItmList = new ArrayList<>();

    public String sgTitleName = "공지사항", smMemID = "", smCenID = "", smMemName = "";

    /**
     * Notice numbers in display order; entry k belongs to list row k+1, because row 0 is the
     * header.
     */
    ArrayList<String> strIdxList = new ArrayList<>();

    private Button btnRegCoalChargeBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_noticelist, container, false);
        context = container.getContext();


        HomeApp hApp = (HomeApp) getActivity().getApplicationContext();
        smMemID = hApp.getUserID();
        smCenID = hApp.getCenID();
        smMemName = hApp.getUserName();

        listview = view.findViewById(R.id.lstvmyitem);
        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listview.setItemChecked(0, true);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // Row 0 is the header row and has no notice behind it.
                if (position < 1 || position > strIdxList.size()) return;

                // Position 3 maps to strIdxList index 2, the third notice row.
                String strIdx = strIdxList.get(position - 1);

                Intent intent = new Intent(context, NoticeDetActivity.class);
                // The notice number is passed to NoticeDetActivity under the "i_idx" extra.
                intent.putExtra("i_idx", strIdx);
                startActivity(intent);
            }

        });

        btnRegCoalChargeBtn = view.findViewById(R.id.btnCoalCharge);
        btnRegCoalChargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the coal-charge screen; nothing is passed to it.
                Intent intent = new Intent(context, CoalChargeActivity.class);
                startActivity(intent);
            }
        });

        // Set before the task is built, since the constructor reads it to choose the request.
        ProcChkNum = GET_ITEM_DATA;
        // The member query is built here, but the notice request uses GETNOTICE_URL with nothing
        // appended.
        String postStr="MemID="+smMemID;
        mAuthTask = new WebUrlTask(postStr, "");
        mAuthTask.execute((Void) null);



        return view;
    }

    /**
     * The positive button's listener is empty, so tapping it only closes the alert.
     */
    private void AlarmMsg(String sMsg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("My아이템").setMessage(sMsg);
        alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int even) {
            }
        });
        alert.create().show();
    }

    @Override
    public void onListBtnClick(int btnPos) {

    }

    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {

        private final String mUrlParam1;
        private final String mUrlParam2;
        private String mWebResStr = "";
        private boolean mReturnFlag;
        private boolean mExistFlag;

        private ProgressDialog pgDlg = new ProgressDialog(context);

        WebUrlTask(String urlParam1, String urlParam2) {
            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pgDlg.setMessage("웹서버연동중입니다...");
            pgDlg.show();

            // The fields are reset before SendWeb below, so an early reply is not overwritten by
            // this initialisation.
            mUrlParam1 = urlParam1;
            mWebResStr = "";
            mUrlParam2 = urlParam2;
            mReturnFlag = false;
            mExistFlag = false;

            // Each task builds its own WebProc, so its listener is bound to this task's flags even
            // while an earlier task is still waiting.
            webProc = new WebProc(context, new WebProc.OnResultListener() {
                public void OnWebReturnInBackground(String strdata, String resStr) {
                }

                public void OnWebReturn(String strdata, String resStr,
                                        boolean ok, String msg) {
                    if (ProcChkNum == GET_ITEM_DATA) {
                        // RES_DATA_OK is checked first, so a reply that contains both markers is
                        // treated as data.
                        if (resStr.indexOf(WEBDefine.RES_DATA_OK) > -1) {
                            mWebResStr = resStr;
                            mReturnFlag = true;
                            mExistFlag = true;
                        } else if (resStr.indexOf(WEBDefine.RES_DATA_NONE) > -1) {
                            mWebResStr = "";
                            mReturnFlag = true;
                            mExistFlag = false;
                        }
                    }

                    // Set for any reply, even one with neither marker, so the wait ends once
                    // WebProc answers; mExistFlag then stays false and only the header row is
                    // shown.
                    mReturnFlag = true;
                }
            }, false);

            if (ProcChkNum == GET_ITEM_DATA) {
                // A fixed URL with no query; urlParam1 only reaches the credential loop in
                // doInBackground.
                String strUrl = WEBDefine.GETNOTICE_URL;
                webProc.setURL(strUrl);
                webProc.SendWeb("", "");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Wait until the web request has returned.
                while (mReturnFlag == false) {
                    // Checks every 300 ms with no timeout; only the listener or an interrupt ends
                    // the loop.
                    Thread.sleep(300);
                }

            } catch (InterruptedException e) {
                return false;
            }

            // mUrlParam1 always begins with "MemID=", so no entry matches and the method returns
            // true after the wait.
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
            mAuthTask = null;
            webProc = null;

            clsItmList.clear();

            // The spinner is dismissed before the list is rebuilt.
            pgDlg.dismiss();
            if (ProcChkNum == GET_ITEM_DATA) {
                ListViewNoticeAdapter adapter;
                // A new adapter is set on every finish, so earlier rows are dropped; the header
                // row is added first with flag 1, and data rows use flag 0.
                adapter = new ListViewNoticeAdapter(NoticeListFragment.this);
                listview.setAdapter(adapter);
                adapter.addItem("No", "제목", "날짜", 1);
                if (mExistFlag) {
                    // Records are separated by "<res>"; pieces without DATA_DIV_STR, such as any
                    // text before the first marker, are skipped.
                    String[] strArray = mWebResStr.split("<res>");
                    if (strArray.length > 0) {
                        // Rebuilt in step with the rows added below, which keeps the position-1
                        // lookup in onItemClick aligned with the rows.
                        strIdxList.clear();

                        for (int i = 0; i < strArray.length; i++) {
                            if (strArray[i] == null) continue;
                            if (strArray[i].indexOf(WEBDefine.DATA_DIV_STR) > -1) {
                                // Fields 0, 1 and 2 fill the three header columns, and a record
                                // with fewer than three fields throws
                                // ArrayIndexOutOfBoundsException; e.g. [12, T, D] adds the row 12,
                                // T, D and records "12".
                                String[] subArray = strArray[i].split(WEBDefine.DATA_DIV_STR);
                                String strNo = subArray[0];// 번호
                                adapter.addItem(strNo, subArray[1], subArray[2], 0);

                                strIdxList.add(strNo);
                            }
                        }
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Resets both references as onPostExecute does, without touching the list.
            mAuthTask = null;
            webProc = null;
        }

        @Override
        protected void onProgressUpdate(Void... pgs) {
            super.onProgressUpdate(pgs);
        }

    }

}
