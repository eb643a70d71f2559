/*
 * Fetches the signed-in member's price history from the web server and shows it as list rows.
 * onCreateView reads the member IDs from the application object and starts a WebUrlTask. The
 * task's constructor shows a spinner and sends the request, and the WebProc reply callback fills
 * the task's fields. doInBackground then waits for that reply, and onPostExecute parses it into
 * adapter rows under a header row. The fragment field ProcChkNum is read by both the fragment and
 * the task to pick the request and the reply handling, so it must be set before the task is built.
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

public class CodaqListFragment extends Fragment implements ListViewPriceAdapter.ListBtnClickListener {

    private static final int REQUEST_READ_CONTACTS = 0;
    /**
     * Each entry is an id and a password joined by a colon, and is only checked in doInBackground.
     */
    private static final String[] DUMMY_CREDENTIALS = {"foo@example.com:hello", "bar@example.com:world"};

    View view;
    private Context context;

    public String smMemID;
    public String smCenID;
    public String smMemName;

    //AsyncTask 사용
    private WebUrlTask mAuthTask = null;

    /**
     * Replaced by each new WebUrlTask and set back to null when that task finishes or is
     * cancelled.
     */
    private WebProc webProc = null; //URL접속 처리
    private ListView listview = null;               //가격 List
    private int ListCurPos = -1;               //가격 리스트 선택 위치

    private final int GET_ITEM_DATA = 1;    //MyItem 처리
    /**
     * The WebUrlTask constructor reads this to decide whether to send anything, and its reply
     * listener and onPostExecute read it again. A value other than GET_ITEM_DATA sends no request,
     * so the task waits with no reply to end it.
     */
    private int  ProcChkNum = 0;                       //기본값 0

    ArrayList<clsItem> clsItmList = new ArrayList<clsItem>();

    public CodaqListFragment() {
        // Required empty public constructor
        smMemID = "";     //회원ID
        smCenID = "";        //상가ID
        smMemName = "";     //회원이름
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 레이아웃 설정
        view = inflater.inflate(R.layout.fragment_codaqlist, container, false);
        // Relies on the fragment being placed in a container view; this context is later used for
        // the spinner and the alert dialogs.
        context = container.getContext();

        // The cast needs the application class to be HomeApp, which holds the logged-in member's
        // ID, center ID and name.
        HomeApp appData = (HomeApp) getActivity().getApplicationContext();
        smMemID = appData.getUserID();
        smCenID = appData.getCenID();
        smMemName = appData.getUserName();

        listview = view.findViewById(R.id.lstvmyitem);
        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listview.setItemChecked(0, true);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            }
        });

        //회원 가격 내역 가져오기
        String smUrlParam1 = "MemID=" + smMemID;
        String smUrlParam2 = "";
        ProcChkNum = GET_ITEM_DATA; //Procnum을 미리 정해 주어야 한다.
        mAuthTask = new WebUrlTask(smUrlParam1, smUrlParam2);
        mAuthTask.execute((Void) null);

        return view;
    }

    //'확인'버튼을 가진 알람 메시지 처리
    private void AlarmMsg(String smMsg) {

        //알람창 생성
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(context);
        // Uses the context captured in onCreateView, so this may only be called after the view is
        // created.
        alert_confirm.setTitle("My아이템").setMessage(smMsg);

        //확인버튼을 누르면
        alert_confirm.setPositiveButton("확인",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog alert = alert_confirm.create();
        alert.show();
    }

    @Override
    public void onListBtnClick(int pos) {
        //ListViewPriceAdapter에서 클릭 오면 처리
    }

    /********************************************************
     AsyncTask를 사용하여 WEB에 접속함.
     Parameter: URL 파라미터
     ********************************************************/
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {

        private final String mUrlParam1;         //파라미터1
        private final String mUrlParam2;         //파라미터2
        private String mWebResStr;               //실행결과
        private ProgressDialog pgDlg;

        /**
         * The background thread polls this flag to know when the reply listener has run.
         */
        private boolean mReturnFlag;                      //return값
        /**
         * True only when the reply carried RES_DATA_OK; onPostExecute parses rows only in that
         * case.
         */
        private boolean mExistFlag;                      //데이터 존재 유무

        WebUrlTask(String UrlParam1, String UrlParam2) {
            // The constructor runs on the thread that creates the task, the UI thread here, so the
            // spinner appears before execute() is called.
            pgDlg = new ProgressDialog(context);
            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pgDlg.setMessage("웹서버연동중입니다...");
            pgDlg.show();

            mUrlParam1 = UrlParam1;
            mWebResStr = "";
            mUrlParam2 = UrlParam2;
            mReturnFlag = false;
            mExistFlag = false;

            // Each task builds its own WebProc, whose listener writes into that task's fields, so
            // a task started while an earlier one is pending still gets its own reply.
            webProc = new WebProc(context, new WebProc.OnResultListener() {
                @Override
                public void OnWebReturn(String outPara, String resBody, boolean ok, String msg) {
                    if (ProcChkNum == GET_ITEM_DATA) {  //데이터 열기
                        if (resBody.indexOf(WEBDefine.RES_DATA_OK) > -1) {
                            mWebResStr = resBody;
                            mReturnFlag = true;         //return값 건네줌
                            mExistFlag = true;          //찾은데이터 존재
                        } else if (resBody.indexOf(WEBDefine.RES_DATA_NONE) > -1) {
                            mWebResStr = "";
                            mReturnFlag = true;         //return값 건네줌
                            mExistFlag = false;          //찾은데이터 없음
                        }
                    }
                    // Set after any reply, so a body with neither marker still ends the wait, but
                    // leaves mExistFlag false and shows only the header row.
                    mReturnFlag = true;
                }

                @Override
                public void OnWebReturnInBackground(String outPara, String resBody) {
                }
            }, false);

            if (ProcChkNum == GET_ITEM_DATA)
            {
                // With member ID "abc" the request becomes GETMYPRICE_URL followed by
                // "?MemID=abc".
                String smWebURL = WEBDefine.GETMYPRICE_URL + "?" + mUrlParam1;
                webProc.setURL(smWebURL);
                webProc.SendWeb("", "");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // response data를 기다린다.
            try {
                // Checks the flag every 300 ms until the reply listener sets it. An interrupt ends
                // the wait and returns false.
                while(true) {

                    if(mReturnFlag) { break;}
                    Thread.sleep(300);
                }

            } catch (InterruptedException e) {
                return false;
            }

            // mUrlParam1 starts with "MemID=", so no entry's id part can equal it, and the method
            // falls through to return true.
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
            // Clears the task and WebProc references so they do not hold the finished task.
            mAuthTask = null;
            webProc = null;
            clsItmList.clear();

            // The spinner is closed before the isAdded check, so it does not stay open when the
            // fragment has already left its activity. getString and the list below need an
            // attached fragment.
            pgDlg.dismiss();
            if (!isAdded()) return;

            if (ProcChkNum == GET_ITEM_DATA)
            {
                // Each run builds a new adapter, so earlier rows are replaced rather than appended
                // to. The fragment is passed as the button listener.
                ListViewPriceAdapter adapter = new ListViewPriceAdapter(CodaqListFragment.this);
                listview.setAdapter(adapter);

                //헤더 행 추가
                adapter.addItem("항목", getString(R.string.price_unit_e), "날짜","아이템", 1);

                if (mExistFlag)
                {
                    //데이터가 있으면 표시하기

                    //data 내용 분석하기
                    String[] val1 = mWebResStr.split("<res>");
                    if (val1.length > 0)
                    {
                        for (int idx=0; idx < val1.length; idx++)
                        {
                            if (val1[idx] != null)
                            {
                                if (val1[idx].indexOf(WEBDefine.DATA_DIV_STR) > -1)
                                {
                                    // The fields are type code, amount, date and an optional item
                                    // name. A record needs at least three fields and a numeric
                                    // first field, or the parsing below throws.
                                    String[] val = val1[idx].split(WEBDefine.DATA_DIV_STR);

                                    // The first field is a numeric type code. Codes 1 and 4 both
                                    // show as 구매, and a code not listed leaves strType empty, so
                                    // the label is a single space.
                                    String strPTID = String.valueOf(val[0]);
                                    String strType = "";
                                    if ((Integer.valueOf(strPTID) == 1))
                                        strType = "구매";         //구매
                                    else if (Integer.valueOf(strPTID) == 5)
                                        strType = "판매";         //판매
                                    else if (Integer.valueOf(strPTID) == 2)
                                        strType = "충전";         //충전
                                    else if (Integer.valueOf(strPTID) == 3)
                                        strType = "수당";         //수당
                                    else if (Integer.valueOf(strPTID) == 4)
                                        strType = "구매";
                                    else if (Integer.valueOf(strPTID) == 6)
                                        strType = "송금";    //송금
                                    else if (Integer.valueOf(strPTID) == 7)
                                        strType = "입금";    //입금
                                    else if (Integer.valueOf(strPTID) == 11)
                                        strType = "채굴";    //채굴

                                    // Every label gets a leading space; for example, code 2
                                    // becomes " 충전" and code 11 becomes " 채굴".
                                    strType = " " + strType;

                                    String strAmount = val[1];       //물품 제목
                                    String strDate = val[2];        //언제
                                    String strItemF = "";           //아이템
                                    // A record with only three fields keeps the item name empty.
                                    if (val.length >= 4)
                                        strItemF = (val[3] != null) ? val[3] : "";
                                    String strItemN = "";
                                    // The long pack name is swapped for its short form so it fits
                                    // the column, and any other name is shown as received.
                                    if (strItemF.equals(WEBDefine.DATA_PACK_03_NAME)) {
                                        strItemN = WEBDefine.DATA_PACK_03_SHORT_NAME;
                                    } else {
                                        strItemN = strItemF;
                                    }

                                    // For fields "5", "1200", a date and "X", this adds a row
                                    // labelled " 판매" with amount "1200", that date and item "X".
                                    adapter.addItem(strType, strAmount, strDate, strItemN, 0);
                                }
                            }
                        }
                    }

                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onCancelled() {
            // Cancelling clears the same references as onPostExecute, but leaves the spinner open.
            mAuthTask = null;
            webProc = null;
        }
    }
}
