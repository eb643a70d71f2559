/*
 * Shows a confirmation screen for reserving a storage purchase, filled from item and member values
 * held by the application object, and sends the reservation to a web server when the user agrees.
 * onCreate copies those values into the activity's string fields, picks a product icon and writes
 * the item summary into the text views. The run button opens a yes/no dialog; YES builds a query
 * string and creates a WebUrlTask, whose constructor shows a spinner and sends the request through
 * WebProc. The WebProc callback turns the reply into flags that doInBackground polls, and
 * onPostExecute maps those flags to a result dialog whose confirm button closes the activity.
 */
package com.elmemex.starfil;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class BuyPreItemRegActivity extends AppCompatActivity   {

    /**
     * Caption used both for the title bar and for the yes/no purchase dialog.
     */
    private String loActName="스토리지구매예약";
    private static final int REQUEST_READ_CONTACTS = 0;
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };
    /**
     * Static; set in onCreate to the application context, which is then cast to HomeApp and handed
     * to every WebProc.
     */
    private static Context context;
    /**
     * Holds the running task from the YES click until onPostExecute or onCancelled sets it back to
     * null.
     */
    private WebUrlTask mAuthTask = null;
    private WebProc webProc;
    private final int BUY_OK=1;
    private Button btnRunBtn;
    private TextView txtTitleCaption,txtSub1Txt,txtSub2Txt,txtSub3Txt,txtSub4Txt,txtSub5Txt,txtSub6Txt;
    private int ProcChkNum=0;
    ImageView img_back;
    private ImageView img_productImg;
    private boolean ChkIDFlag=false,ChkChuIDFlag=false;
    /**
     * Item values copied from HomeApp in onCreate; sItID chooses the icon and is sent as ItemID.
     */
    public String sItID="",sItName="",sItLevel="",sItCodaq="",sItMaxCodaq="",sItCoal="";
    /**
     * Member values sent with the reservation request.
     */
    public String smMemID="",smCenID="",smMemName="";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buypreitemreg);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_color));
        }

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        txtTitleCaption = findViewById(R.id.txt_title);
        txtTitleCaption.setText(loActName);
        // Must run before the HomeApp cast below and before any WebUrlTask is built, since both
        // read this static field.
        BuyPreItemRegActivity.context=getApplicationContext();
        txtSub1Txt = findViewById(R.id.txtSub1);
        txtSub2Txt = findViewById(R.id.txtSub2);
        txtSub3Txt = findViewById(R.id.txtSub3);
        txtSub4Txt = findViewById(R.id.txtSub4);
        txtSub5Txt = findViewById(R.id.txtSub5);
        txtSub6Txt = findViewById(R.id.txtSub6);
        img_productImg=findViewById(R.id.img_product);

        btnRunBtn = findViewById(R.id.btnRun);
        btnRunBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlarmYNProcMsg("스토리지를 구매하시겠습니까?");
            }});

        txtSub1Txt.setText("");
        txtSub2Txt.setText("");
        txtSub3Txt.setText("");
        txtSub4Txt.setText("");
        txtSub5Txt.setText("");
        txtSub6Txt.setText("");

        // The cast succeeds only if the application object is a HomeApp; otherwise a
        // ClassCastException ends onCreate.
        HomeApp Homeclass=(HomeApp) BuyPreItemRegActivity.context;
        sItID=Homeclass.getItemID();
        sItName=Homeclass.getItemName();
        sItLevel=Homeclass.getItemLevel();
        sItCodaq=Homeclass.getItemCodaq();
        sItMaxCodaq=Homeclass.getItemMaxCodaq();
        sItCoal=Homeclass.getItemCoal();
        //사용자 아이디 설정
        smMemID=Homeclass.getUserID();
        smCenID=Homeclass.getCenID();
        smMemName=Homeclass.getUserName();
        // Compares the item ID with the WEBDefine IDs in order, and the first equal one sets the
        // icon; some IDs share a drawable, and an ID matching none leaves the image view as the
        // layout set it.
        if(sItID.equals(WEBDefine.DATA_ITEM_00_ID))
        {
            Drawable resImg = getResources().getDrawable(R.drawable.icon91);
            img_productImg.setImageDrawable(resImg);
        }else if(sItID.equals(WEBDefine.DATA_ITEM_01_ID))
        {
            Drawable resImg = getResources().getDrawable(R.drawable.icon92);
            img_productImg.setImageDrawable(resImg);
        }else if(sItID.equals(WEBDefine.DATA_ITEM_02_ID))
        {
            Drawable resImg = getResources().getDrawable(R.drawable.icon92);
            img_productImg.setImageDrawable(resImg);
        }else if(sItID.equals(WEBDefine.DATA_ITEM_03_ID))
        {
            Drawable resImg = getResources().getDrawable(R.drawable.icon93);
            img_productImg.setImageDrawable(resImg);
        }else if(sItID.equals(WEBDefine.DATA_ITEM_04_ID))
        {
            Drawable resImg = getResources().getDrawable(R.drawable.icon94);
            img_productImg.setImageDrawable(resImg);
        }else if(sItID.equals(WEBDefine.DATA_ITEM_05_ID))
        {
            Drawable resImg = getResources().getDrawable(R.drawable.icon95);
            img_productImg.setImageDrawable(resImg);
        }else if(sItID.equals(WEBDefine.DATA_ITEM_06_ID))
        {
            Drawable resImg = getResources().getDrawable(R.drawable.icon96);
            img_productImg.setImageDrawable(resImg);
        }else if(sItID.equals(WEBDefine.DATA_STORAGE_01_ID))
        {
            Drawable resImg = getResources().getDrawable(R.drawable.icon32);
            img_productImg.setImageDrawable(resImg);
        }else if(sItID.equals(WEBDefine.DATA_STORAGE_02_ID))
        {
            Drawable resImg = getResources().getDrawable(R.drawable.icon33);
            img_productImg.setImageDrawable(resImg);
        }else if(sItID.equals(WEBDefine.DATA_STORAGE_03_ID))
        {
            Drawable resImg = getResources().getDrawable(R.drawable.icon34);
            img_productImg.setImageDrawable(resImg);
        }else if(sItID.equals(WEBDefine.DATA_STORAGE_04_ID))
        {
            Drawable resImg = getResources().getDrawable(R.drawable.icon35);
            img_productImg.setImageDrawable(resImg);
        }else if(sItID.equals(WEBDefine.DATA_STORAGE_05_ID))
        {
            Drawable resImg = getResources().getDrawable(R.drawable.icon36);
            img_productImg.setImageDrawable(resImg);
        }else if(sItID.equals(WEBDefine.DATA_STORAGE_06_ID))
        {
            Drawable resImg = getResources().getDrawable(R.drawable.icon36);
            img_productImg.setImageDrawable(resImg);
        }

        // Example: name X, level 3, Codaq 10 and max 50 give "X(3레벨)" and "코닥:10~50"; the reserve
        // line reuses the max value, and txtSub5 and txtSub6 stay blank from the clearing above.
        txtSub1Txt.setText(sItName+"("+ sItLevel+"레벨)");
        txtSub2Txt.setText("코닥:"+ sItCodaq+"~"+ sItMaxCodaq);
        txtSub3Txt.setText("코알:"+sItCoal);
        txtSub4Txt.setText("예약코닥:"+ sItMaxCodaq);
    }

    /****************************
     * 처리 결과 알림메시지
     ******************************/
    private void AlarmProcMsg(String sMsg){
        // Its confirm button calls finish(), so acknowledging any outcome closes this screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("매칭예약").setMessage(sMsg);
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener()
        {public void onClick(DialogInterface dlg, int which)
        {finish();}});
        AlertDialog ad = builder.create();
        ad.show();
    }
    /*
     * 구매 확인 메세지 보이기
     */
    private void AlarmYNProcMsg(String sMsg) {
        // NO only closes the dialog; YES starts the web request.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(loActName).setMessage(sMsg);
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {
            }});
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {
                // Example: item A1, member m7 named N, center c2 give
                // "ItemID=A1&MemID=m7&MemName=N&CenID=c2".
                String sMUrlParam1="ItemID=" + sItID
                        + "&MemID=" + smMemID + "&MemName=" + smMemName
                        + "&CenID=" + smCenID;
                ProcChkNum=BUY_OK;
                // Construction already shows the spinner and sends the request; execute only
                // starts the background wait for the reply.
                mAuthTask = new WebUrlTask(sMUrlParam1, "");
                mAuthTask.execute((Void) null);
            }
        });
        AlertDialog ad = builder.create();
        ad.show();
    }
    /**
     * 구매예약 요청을 웹서버로 보내고 응답을 기다리는 비동기 작업
     */
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean>
    {
        private final String mUrlParam1;
        private final String mUrlParam2;
        private String mWebResStr="";
        /**
         * Volatile because OnWebReturn writes them while doInBackground reads them on a background
         * thread; mReturnFlag means a reply arrived, mExistFlag means it was a success.
         */
        private volatile boolean mReturnFlag,mExistFlag;
        /**
         * 0 for an unrecognised failure, 1 for a Codaq shortage, 2 for a coal shortage; read only
         * when mExistFlag is false.
         */
        private int ErrStsNum=0;
        /**
         * Created as the task is constructed, so the task must be built on the UI thread, as the
         * YES handler does.
         */
        private ProgressDialog pgDlg = new ProgressDialog(BuyPreItemRegActivity.this);
        WebUrlTask(String sParam1, String sParam2)
        {
            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pgDlg.setMessage("웹서버연동중입니다...");
            pgDlg.show();

            mUrlParam1 = sParam1;
            mWebResStr="";
            mUrlParam2 = sParam2;
            mReturnFlag=false;mExistFlag=false;ErrStsNum=0;
            webProc = new WebProc(BuyPreItemRegActivity.context, new WebProc.OnResultListener()
            {
                // Left empty; only OnWebReturn sets the flags the wait loop reads.
                public void OnWebReturnInBackground(String url, String sWebResStr) {
                                      }
                public void OnWebReturn(String url, String sWebResStr, boolean ok, String msg)
                {
                    // Checks run in this order, so a reply containing the success marker counts as
                    // success even if it also holds an error marker.
                    if(sWebResStr.indexOf(WEBDefine.RES_RUN_OK)>-1)
                    {
                        mWebResStr=sWebResStr;
                        mReturnFlag=true;mExistFlag=true;
                    }
                    else if(sWebResStr.indexOf(WEBDefine.RES_NOT_CODAQ_OK)>-1)
                    {
                        mWebResStr="";
                        mReturnFlag=true;mExistFlag=false;ErrStsNum=1;
                    }
                    else if(sWebResStr.indexOf(WEBDefine.RES_NOT_COAL_OK)>-1)
                    {
                        mWebResStr="";
                        mReturnFlag=true;mExistFlag=false;ErrStsNum=2;
                    }
                    else
                    {
                        // Any other reply ends the wait with mExistFlag false and ErrStsNum 0,
                        // which leads to the generic failure message.
                        mReturnFlag=true;}
                }
            }, false);
            // The query string follows "?" on the fixed URL; mUrlParam2 is not part of the
            // request.
            String sURL = WEBDefine.BUYPREITEM_URL + "?" + mUrlParam1;
            webProc.setURL(sURL);
            webProc.SendWeb("", ""); // 변수 설정시 사용 ( 필요하다면... )
        }
        @Override
        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            // 웹 응답이 올 때까지 대기
            try {
                // Polls every 300 ms until a reply sets mReturnFlag; because the request went out
                // in the constructor, a reply that arrived before this loop starts ends it at
                // once, and with no reply the loop keeps waiting.
                while (mReturnFlag==false) {
                    Thread.sleep(300);
                }
            } catch (InterruptedException e) {
                // Interruption returns false, but the dialog chosen in onPostExecute still depends
                // only on the flags.
                return false;
            }
            for (String credential : DUMMY_CREDENTIALS) {
                String[] pieces = credential.split(":");
                if (pieces[0].equals(mUrlParam1)) {
                    return pieces[1].equals(mUrlParam2);
                }
            }
            return true;
        }
        @Override
        protected void onPostExecute(final Boolean success)
        {
            // This task is done, so the references to it and its WebProc are cleared.
            mAuthTask = null;
            webProc=null;
            // The spinner is dismissed before the result dialog opens.
            pgDlg.dismiss();
            // Example: a reply holding RES_NOT_COAL_OK leaves mExistFlag false and ErrStsNum 2, so
            // the coal shortage message shows; the Boolean passed in is not consulted.
            if(mExistFlag==true)
            {
                AlarmProcMsg("구매예약완료하였습니다!");
            }
            else
            {
                if(ErrStsNum==1)
                {
                    AlarmProcMsg("보유코닥이 부족합니다.");
                }else
                if(ErrStsNum==2)
                {
                    AlarmProcMsg("코알금액이 부족합니다.");
                }
                else
                {
                    AlarmProcMsg("매칭예약에 실패하였습니다.");
                }
            }
        }
        @Override
        protected void onCancelled() {
            // Clears the same references as onPostExecute, but no result dialog is shown on this
            // path.
            mAuthTask = null;
            webProc = null;
        }
    }
}
