/*
 * Shows the member's home screen. onCreateView reads member and mine data from the application
 * object, fills two index-aligned lists with each mine's start time and daily amount, wires the
 * tiles to methods of the hosting activity, and sends one summary request whose reply fills the
 * balance and total views. Every server call goes through WebUrlTask, which sends its request from
 * its constructor and then waits in the background for the WebProc callback. The shared ProcChkNum
 * field picks the URL, how the reply is judged and what onPostExecute does with it, so it must be
 * set before a task is built. DisplayThread loops once a second, summing what each mine has
 * produced since it started, until onPause clears DispRunFlag.
 */
package com.elmemex.starfil.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elmemex.starfil.HomeActivity;
import com.elmemex.starfil.HomeApp;
import com.elmemex.starfil.R;
import com.elmemex.starfil.WEBDefine;
import com.elmemex.starfil.WebProc;
import com.elmemex.starfil.adapter.CountrySelectAdapter;
import com.elmemex.starfil.adapter.NewHomeAdapter;
import com.elmemex.starfil.clsItem;
import com.elmemex.starfil.model.CountryNameModel;
import com.elmemex.starfil.model.NewItemModel;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HomeFragment extends Fragment {

    NewHomeAdapter NewHomeAdt;
    CountrySelectAdapter countryNameAdapter;
    View view;
    private Context context;
    public String smMemID, smCenID, smMemName, smGradeID;
    public String smTotalCoal;
    /**
     * After onCreateView this holds the mine count from getMineMax, and DisplayThread publishes
     * its sum only while it is above zero.
     */
    public int imMineSts;
    public double CurGetCoal;
    public String smMineStTime;
    public String smAvata;
    /**
     * Filled from fields 5 and 6 of the headdata part of the summary reply.
     */
    private double CurSudangNum;
    private double SudangMax;
    private boolean StartResumeFlag;
    /**
     * Position in clsItmList picked by AlarmProcMsg(msg, Index) and read back when its cancel
     * button is pressed.
     */
    private int CancelItemPos;
    private DisplayThread DispRun;
    /**
     * Loop condition of DisplayThread: set true by its constructor and false by onPause.
     */
    private boolean DispRunFlag;

    RecyclerView recyclerView;
    ArrayList<NewItemModel> nItemModels;
    ArrayList<CountryNameModel> countryNameModels;
    Date stTime, edTime;

    /**
     * Its pattern must match both the output of ChangeDateTimeStr and the stored smMineStTime
     * string, or parsing throws ParseException.
     */
    SimpleDateFormat spDF;
    long stTimeSecNum;
    double PreMineNum;

    /**
     * Start time of each mine in milliseconds since the epoch, kept as a double; entry i pairs
     * with entry i of dItemDayFil, that mine's amount per day.
     */
    private ArrayList<Double> dItemStTime;
    private ArrayList<Double> dItemDayFil;



    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello",
            "bar@example.com:world"
    };

    private static final int REQUEST_READ_CONTACTS = 0;

    /**
     * The most recent WebUrlTask, cleared when it finishes or is cancelled.
     */
    private WebUrlTask mAuthTask = null;

    /**
     * Replaced by each new WebUrlTask, which builds its own WebProc.
     */
    private WebProc webProc;

    private ListView listview = null;

    ImageView img_arrow,img_menu;

    LinearLayout spinneFlag ;
    public Dialog slideDialog;
    public TextView country_Name;

    private LinearLayout lnlSendCodaq;
    private LinearLayout lnlFirstTree;
    private LinearLayout lnlSecondTree;
    private LinearLayout lnlReqFilBank;
    private LinearLayout lnlReqOutFil;
    private LinearLayout lnlPayList;
    private LinearLayout lnlBuyStorage;

    private int ListCurPos = -1;

    /**
     * Request codes held in ProcChkNum; WebUrlTask chooses its URL and how it reads the reply from
     * them.
     */
    private final int GET_ITEM_DATA = 1;
    private final int GET_ITEM_TOTAL_DATA = 2;
    private final int CANCEL_ITEM = 99;

    /**
     * Shared between the fragment and every WebUrlTask, and read again when a reply arrives, so
     * its value at that moment decides how the reply is treated.
     */
    private int ProcChkNum = 0;

    /**
     * Cleared in every WebUrlTask.onPostExecute; AlarmProcMsg(msg, Index) reads it by position.
     */
    ArrayList<clsItem> clsItmList = new ArrayList<clsItem>();

    private String strPackageName;

    private VideoView videoView;

    private TextView txtTotalMineTxt , txtCosdaqCodaq , txtBalanceTxt , txtSellItemsTxt,
                txtSudangTxt,txt2ndTxt,txt3rdTxt;

    /**
     * Sets every field to an empty or zero default and creates the date format and the per-mine
     * lists once, so those lists outlive later onCreateView calls on the same instance.
     */
    public HomeFragment() {
        // Required empty public constructor
        // 내 소유아이템정보를 보여주기위해 배열을 가진다
        smMemID = "";
        smCenID = "";
        smMemName = "";
        smGradeID = "";
        smTotalCoal = "0";
        imMineSts = 0;
        CurGetCoal = 0.0;
        smMineStTime = "";
        smAvata = "";
        StartResumeFlag = false;

        CancelItemPos = 0;
        DispRun = null;
        DispRunFlag = false;

        spDF = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        stTimeSecNum= 0;
        PreMineNum = 0.0;

        dItemStTime = new ArrayList<>();
        dItemDayFil = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_home, container, false);
        // Needs a non-null container; dialogs and every WebUrlTask use this context afterwards.
        context = container.getContext();

        // The cast only works when the application class is HomeApp.
        HomeApp homeApp = (HomeApp) getActivity().getApplicationContext();

        smMemID = homeApp.getUserID();
        smCenID = homeApp.getCenID();
        smMemName = homeApp.getUserName();
        smGradeID = homeApp.getGradeID();

        // Integer.valueOf and Double.valueOf throw NumberFormatException on non-numeric strings;
        // the value read here is replaced a few lines below by getMineMax.
        imMineSts = Integer.valueOf(homeApp.getMineSts());
        smTotalCoal = moneyFormatToWon(homeApp.getMineCoal());
        CurGetCoal = Double.valueOf( homeApp.getCoal());
        smMineStTime = homeApp.getMineStTime();
        smAvata = homeApp.getAvata();
        PreMineNum = Double.valueOf(homeApp.getReMineNum());

        strPackageName = homeApp.getLocalPackageName();

        // 광산의 수 알아오기
        imMineSts = homeApp.getMineMax();

        // Runs only while the lists are empty, so a view recreated on the same instance does not
        // add a second copy of each mine.
        if( dItemStTime.size() == 0 ) {
            // 광산의 수 만큼 광산의 시작시간과 채굴량 Data를 생성한다.
            int i;
            double dMsTime;
            double dDayFil;
            for ( i = 0; i < homeApp.getMineMax(); i++ ) {
                dMsTime = 0;
                dDayFil = 0;
                try {
                    // The stored time is reordered into the dd-MM-yyyy HH:mm:ss form spDF expects.
                    String strTime = ChangeDateTimeStr(homeApp.getMineStTime(i));   //  내가 구매한 Item 시간정보
                    dDayFil = Double.valueOf( homeApp.getMineDayFil(i));     //  아이템 하루 채굴량
                    stTime = spDF.parse(strTime);
                    dMsTime = stTime.getTime();   //  milliseconds
                } catch (ParseException e) {
                    // Only ParseException is caught; the daily amount read before the failure is
                    // kept, while that mine's start time stays 0.
                    e.printStackTrace();
                }
                // Both lists grow in the same step, which keeps their indexes aligned for
                // DisplayThread.
                dItemStTime.add( dMsTime );
                dItemDayFil.add( dDayFil );
            }
        }

        spinneFlag =  view.findViewById(R.id.spinneFlag);
        country_Name =  view.findViewById(R.id.country_Name);
        img_menu=view.findViewById(R.id.img_menu);

        txtTotalMineTxt = view.findViewById(R.id.txtTotalCodaq);
        txtCosdaqCodaq = view.findViewById(R.id.txtCosdaqCodaq);
        txtBalanceTxt = view.findViewById(R.id.txtMyItems);
        txtSellItemsTxt = view.findViewById(R.id.txtSellItems);
        txtSudangTxt = view.findViewById(R.id.txt1st);
        txt2ndTxt = view.findViewById(R.id.txt2nd);
        txt3rdTxt = view.findViewById(R.id.txt3rd);

        String[] sPrAvata = smAvata.split(",");

        videoView = view.findViewById(R.id.videoView);

        // The android.resource URI takes the package name and the raw resource id, so
        // strPackageName must be this app's package.
        videoView.setVideoURI(Uri.parse("android.resource://"+strPackageName+"/"+R.raw.home));
        // Once ready, the player is muted and set to loop.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setVolume(0, 0);         /* 플레이어 음량 무음으로 설정 */
                mediaPlayer.setLooping(true);        /* 비디오 반복 재생 */
            }
        });
        videoView.start();        /* 비디오 뷰 재생 시작 */

        // Restarts playback whenever the player reports completion.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.start();                    /* 비디오 뷰 반복(replay) 재생 */
            }
        });

        //충전하기
        lnlSendCodaq = view.findViewById(R.id.lnlTotalCoal);
        // Each tile handler casts the host to HomeActivity and hands the action to it, so this
        // fragment only works inside that activity.
        lnlSendCodaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity act = (HomeActivity) getActivity();
                act.SendMyPrice();
            }
        });

        //내아이템
        lnlPayList = view.findViewById(R.id.lnlMyItem);
        lnlPayList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity act = (HomeActivity) getActivity();
                act.MyUSDList();
            }
        });

        //내보관함
        lnlBuyStorage = view.findViewById(R.id.lnlBuyStorage);
        lnlBuyStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity act = (HomeActivity) getActivity();
                act.MyStorage();
            }
        });

        lnlFirstTree = view.findViewById(R.id.lnlFirstTree);
        lnlFirstTree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        lnlSecondTree = view.findViewById(R.id.lnlSecondTree);
        lnlSecondTree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity act = (HomeActivity) getActivity();
                act.MyTreeList();
            }
        });

        lnlReqFilBank = view.findViewById(R.id.lnlThirdTree);
        lnlReqFilBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity act = (HomeActivity) getActivity();
                act.FILMyReqBank();
            }
        });

        lnlReqOutFil = view.findViewById(R.id.lnlMyWallet);
        lnlReqOutFil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity act = (HomeActivity) getActivity();
                act.ReqOutFilBank();
            }
        });

        recyclerView = view.findViewById(R.id.recyclerView_Sanitizer);
        nItemModels = new ArrayList<>();

        // Two columns, orientation 1 being vertical.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        img_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity act = (HomeActivity) getActivity();
                act.MenuOpen();
            }
        });


        //광산을 구매한 정보를 표시해주는 부분

        try {
            // Unlike the per-mine times, smMineStTime is parsed as stored, so it must already be
            // in dd-MM-yyyy HH:mm:ss form; on failure stTimeSecNum stays at its previous value.
            stTime = spDF.parse(smMineStTime);
            stTimeSecNum = stTime.getTime();   //  밀리초
        } catch (ParseException e) {
            e.printStackTrace();
        }

        StartResumeFlag = false;
        // Must be set before the task is built, because the WebUrlTask constructor reads it to
        // pick the URL and sends the request at once.
        ProcChkNum = GET_ITEM_TOTAL_DATA;

        if (ProcChkNum == GET_ITEM_TOTAL_DATA) {
            String data = "MemID=" + smMemID + "&StsType=2" ;
            // Building the task shows the progress dialog and sends the request; execute then
            // starts the background wait for the reply.
            mAuthTask = new WebUrlTask(data , "");
            mAuthTask.execute((Void) null);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        HomeActivity act = (HomeActivity) getActivity();
        // Runs each time the fragment comes back to the front and also when the cancel-success
        // dialog is confirmed.
        act.GoMyHome();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the DisplayThread loop after its current one-second sleep.
        DispRunFlag = false;
    }

    /**
     * Single-button notice; pressing the button only closes the dialog.
     */
    private void AlarmMsg( String msg ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Add the buttons
        builder.setTitle("My아이템")
                .setMessage( msg );
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Pressing the button calls onResume, which sends the host back through GoMyHome.
     */
    private void AlarmCancelMsg( String msg ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Add the buttons
        builder.setTitle("My매칭아이템")
                .setMessage( msg );
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // 확인버튼입력시
                onResume();
            }
        });

        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void AlarmProcMsg( String msg ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Add the buttons
        builder.setTitle("My아이템")
                .setMessage( msg );
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Offers to cancel the item at Index; Index must be a valid position in clsItmList when the
     * button is pressed, or get throws IndexOutOfBoundsException.
     */
    private void AlarmProcMsg( String msg , int Index ) {
        CancelItemPos = Index;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Add the buttons
        builder.setTitle("My매칭아이템")
                .setMessage( msg );
        builder.setPositiveButton("취소요청", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // 취소요청버튼입력시
                clsItem clsItm = clsItmList.get(CancelItemPos);

                // Set before the task is built, so its constructor posts to the cancel URL and its
                // listener tests for RES_RUN_OK.
                ProcChkNum = CANCEL_ITEM;

                String data = "ItIdx=" + clsItm.ItIdx.toString() ;      // Item Index 송신해서 처리

                mAuthTask = new WebUrlTask(data ,"");
                mAuthTask.execute((Void) null);

            }
        });
        builder.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Parses the string and groups thousands, keeping up to four decimals: "1234567.123456"
     * becomes "1,234,567.1235" and "0" stays "0"; a non-numeric string throws
     * NumberFormatException.
     */
    public static String moneyFormatToWon(String money){
        double moneyInt = Double.valueOf(money);
        DecimalFormat df = new DecimalFormat("#,##0.####"); // format that coverts double to string with ','
        String moneyString = df.format(moneyInt);                  // call format method with double to return formated string
        return moneyString;
    }
    /**
     * Same grouping and four-decimal limit as moneyFormatToWon, for a value that is already a
     * double.
     */
    public static String DoubleFormatToWon(double money){
        DecimalFormat df = new DecimalFormat("#,##0.####"); // format that coverts double to string with ','
        String moneyString = df.format(money);                  // call format method with double to return formated string
        return moneyString;
    }

    /**
     * Expects a date and a time separated by one space, with the date split by two dashes; a
     * string without them throws ArrayIndexOutOfBoundsException, which onCreateView does not
     * catch.
     */
    private String ChangeDateTimeStr( String oldDate )
    {
        // 2020-01-03 11:23  ->  03-01-2020 11:23:00
        String[] sDate = oldDate.split(" ");

        String[] sDate1 = sDate[0].split("-");
        // The time part carries no seconds, so ":00" is appended to fit the pattern.
        String sTime = sDate[1] + ":00";

        String newDate = sDate1[2] + "-" + sDate1[1] + "-" + sDate1[0] + " " + sTime;     //  dd-MM-yyyy HH:mm:ss

        return newDate;
    }

    /**
     * Background loop that sums each mine's output since its start time and publishes the sum once
     * a second until DispRunFlag turns false.
     */
    public class DisplayThread extends AsyncTask<Void, Void, Boolean> {

        double LoopDispNum = 0.0 ;

        DisplayThread( double nDispNum ) {

            LoopDispNum = nDispNum ;
            // The flag is raised when the task is constructed, before execute is called.
            DispRunFlag = true ;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            while( DispRunFlag == true ) {

                long stMillSec = System.currentTimeMillis() ;    //  밀리초 단위

                LoopDispNum = 0.0;
                //  - 아이템별 시작시간(밀리초)과 현재 시간값 차이를 초 단위로 구한다
                //  - 하루 채굴량을 기준으로 경과시간만큼의 채굴량을 합산하여 표시되도록 한다
                //  - 하루에 채굴되는 양은 아이템 마다 다르다 유의할 것
                double dMinedFil = 0;
                for( int i = 0; i < dItemStTime.size(); i++ ) {

                    // Elapsed seconds times the daily amount over 86400 seconds per day: a mine
                    // started 7,200,000 ms ago yielding 1.2 per day adds 7200 × 1.2 / 86400 = 0.1.
                    dMinedFil += (stMillSec - dItemStTime.get(i)) / 1000.0 * dItemDayFil.get(i) / 86400.0;

                }
                // Truncates to five decimals through an int cast, so 0.1234567 becomes 12345.67,
                // then 12345, then 0.12345; sums above about 21474.8 exceed the int range and the
                // cast stops at Integer.MAX_VALUE.
                dMinedFil = ((int) (dMinedFil * 100000.0)) / 100000.0;
                if( imMineSts > 0 ) {
                    LoopDispNum = dMinedFil ;    //   초단위/하루 * 아이템 하루 채굴량
                }

                // onProgressUpdate runs on the UI thread and reads LoopDispNum as this thread last
                // wrote it.
                publishProgress();
                try {
                    Thread.sleep(1000);
                } catch (Exception e) { }

            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // Clearing the field once the loop has ended lets a new DisplayThread take its place.
            DispRun = null;
        }

        @Override
        protected void onProgressUpdate(Void... values){
            super.onProgressUpdate(values);

            // Rounds the sum to four decimals, one fewer than doInBackground keeps.
            String sMiningText = String.format("%.4f" , LoopDispNum);

        }
    }

    /**
     * Sends one request to the server and turns its reply into screen updates or dialogs, with
     * ProcChkNum selecting which request it is.
     */
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {

        private final String mUrlParam1;
        private final String mUrlParam2;

        private boolean mReturnFlag = false;
        private boolean mExistFlag = false;
        private String mWebResStr = "";

        /**
         * Built in a field initializer, so context must already be set when the task is created.
         */
        private ProgressDialog pgDlg = new ProgressDialog(context);

        WebUrlTask(String param1, String param2 ) {

            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pgDlg.setMessage("웹서버연동중입니다...");
            // Shown when the task is built and dismissed in onPostExecute.
            pgDlg.show();

            mUrlParam1 = param1;
            mWebResStr = "";
            mUrlParam2 = param2;
            mReturnFlag = false;
            mExistFlag = false;

            // The listener captures this task's own flags. Each task builds its own WebProc, so the
            // reply reaches the task that is waiting on it even while an earlier one is pending.
            webProc = new WebProc(context, new WebProc.OnResultListener() {
                @Override
                public void OnWebReturn(String URLKey, String sReturn, boolean ok, String msg) {
                    // GET_ITEM_TOTAL_DATA and GET_ITEM_DATA judge replies the same way:
                    // RES_DATA_OK keeps the reply, RES_DATA_NONE marks it empty.
                    if( ProcChkNum == GET_ITEM_TOTAL_DATA ) {
                        if (sReturn.indexOf(WEBDefine.RES_DATA_OK) > -1 ) {   //   .. 정상응답
                            mWebResStr = sReturn ;
                            mReturnFlag = true;
                            mExistFlag = true;
                        } else if (sReturn.indexOf( WEBDefine.RES_DATA_NONE) > -1) {
                            mWebResStr = "";
                            mReturnFlag = true;
                            mExistFlag = false;
                        }
                    } else if ( ProcChkNum == GET_ITEM_DATA ) {
                        if (sReturn.indexOf( WEBDefine.RES_DATA_OK) > -1 ) {   //   .. 정상응답
                            mWebResStr = sReturn ;
                            mReturnFlag = true;
                            mExistFlag = true;
                        } else if (sReturn.indexOf( WEBDefine.RES_DATA_NONE) > -1) {
                            mWebResStr = "";
                            mReturnFlag = true;
                            mExistFlag = false;
                        }
                    } else if ( ProcChkNum == CANCEL_ITEM ) {
                        // For a cancel request, any reply without RES_RUN_OK counts as a failure.
                        if (sReturn.indexOf( WEBDefine.RES_RUN_OK) > -1 ) {   //   .. 정상응답
                            mWebResStr = sReturn ;
                            mReturnFlag = true;
                            mExistFlag = true;
                        } else {
                            mWebResStr = "";
                            mReturnFlag = true;
                            mExistFlag = false;
                        }
                    }
                    // Any reply, matched or not, releases the wait in doInBackground.
                    mReturnFlag = true;
                }

                @Override
                public void OnWebReturnInBackground(String URLKey, String sReturn) {
                }
            }, false);


            // The request goes out here, at construction; execute only waits for the answer.
            if( ProcChkNum == GET_ITEM_TOTAL_DATA ) {
                String url = WEBDefine.GET_MYITEMTOTAL_URL + "?" + mUrlParam1 ;

                // 위 실행로직 url은 URL string 변수
                webProc.setURL(url);
                webProc.SendWeb("", "");
            } else if ( ProcChkNum == GET_ITEM_DATA ) {
                String url = WEBDefine.GET_MYITEM_URL + "?" + mUrlParam1 ;

                // 위 실행로직 url은 URL string 변수
                webProc.setURL(url);
                webProc.SendWeb("", "");
            } else if ( ProcChkNum == CANCEL_ITEM ) {
                String url = WEBDefine.CANCEL_REQ_BUYITEM_URL + "?" + mUrlParam1 ;

                // 위 실행로직 url은 URL string 변수
                webProc.setURL(url);
                webProc.SendWeb("", "");
            }


        }

        @Override
        protected Boolean doInBackground(Void... params) {

             try {
                 // 웹 응답이 올때까지 대기
                 while( mReturnFlag == false ) Thread.sleep(300);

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
            // onPostExecute does not read success; the flags set by the listener decide what
            // happens.
            mAuthTask = null;
            webProc = null;
            // Emptied after every request, including the cancel request that read from it.
            clsItmList.clear();

            // The dialog is closed before the isAdded check, so it goes away even when the
            // fragment has left.
            pgDlg.dismiss();
            // A fragment left before the reply came has no activity to show it in.
            if (!isAdded()) return;

            if( ProcChkNum == GET_ITEM_TOTAL_DATA ) {
                nItemModels.clear();

                if( mExistFlag == true ) {
                    String sTmp = mWebResStr;
                    // The reply must contain a reswallet tag, or taking segment 1 throws
                    // ArrayIndexOutOfBoundsException.
                    String [] sTotArr = sTmp.split("<reswallet>");
                    sTmp = sTotArr[1];
                    String[] WalArray = sTmp.split(",");
                    int inCnt = WalArray.length;
                    // The total is shown only when the RES_TOTAL_SUM_MINE marker is present and
                    // has text after it.
                    sTotArr = mWebResStr.split(WEBDefine.RES_TOTAL_SUM_MINE);
                    if( sTotArr.length > 1 ) {

                        txtTotalMineTxt.setText(moneyFormatToWon(sTotArr[1]));
                    }


                    // The text after the first headdata tag is a comma-separated list, with the
                    // balance in field 0.
                    sTotArr = mWebResStr.split("<headdata>");
                    sTmp = sTotArr[1];
                    WalArray = sTmp.split(",");
                    if( WalArray.length > 0 ) {

                        txtBalanceTxt.setText(moneyFormatToWon(WalArray[0]));
                        HomeActivity act = (HomeActivity) getActivity();
                        // The balance string is also handed to the host activity as given.
                        act.UpdateRemPrice( WalArray[0]);
                        // Fields 5 and 6 must exist, so the list needs at least seven fields; for
                        // "1500,a,b,c,d,12.5,100" the balance shows "1,500" and the sudang text
                        // "12.5" plus the unit string.
                        CurSudangNum = Double.valueOf(WalArray[5]);
                        SudangMax = Double.valueOf(WalArray[6]);
                        if(SudangMax > 0){
                            double dd = CurSudangNum / SudangMax;

                        }
                        txtSudangTxt.setText(DoubleFormatToWon(CurSudangNum) + getString(R.string.price_unit_e) );
                    }

                }

            } else if( ProcChkNum == CANCEL_ITEM ) {
                // mExistFlag is true only when the cancel reply contained RES_RUN_OK.
                if( mExistFlag == true ) {

                    AlarmCancelMsg("취소요청하였습니다.");
                } else {
                    AlarmMsg("취소요청에 실패하였습니다.");
                }
            }

        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute when the task is cancelled.
            mAuthTask = null;
            // Cleared as in onPostExecute.
            webProc = null;

        }
    }

}
