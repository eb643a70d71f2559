/*
 * Shows one item or package purchase screen and sends the purchase request to a web server once
 * the user confirms. onCreate reads the selected item, its price and the member from the HomeApp
 * application object, then fills the image and price texts. The run button opens a yes/no dialog;
 * YES sets ProcChkNum and builds a WebUrlTask, whose constructor shows a spinner, picks the item
 * or package URL from ProcChkNum and sends the request at once. The task's background thread waits
 * for the reply listener to set mReturnFlag, and onPostExecute shows a result dialog that closes
 * the activity.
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

public class BuyItemRegActivity extends AppCompatActivity {
    ImageView img_back;
    private TextView txtTitleCaption;
    /**
     * Title text, also reused as the title of both dialogs.
     */
    private String loActName = "스토리지구매";

    private WebUrlTask mAuthTask = null;
    /**
     * Shared by the activity and the running task: the task constructor replaces it, and
     * onPostExecute or onCancelled set it back to null.
     */
    private WebProc webProc;

    /**
     * Static so the dialog listener and the task can reach the HomeApp application object; set in
     * onCreate before any lookup, and cast to HomeApp, which throws ClassCastException if the
     * application is of another class.
     */
    private static Context context;

    /**
     * Values for ProcChkNum; 0, the start value, matches neither, so the task constructor sends
     * nothing and the reply listener sets only mReturnFlag.
     */
    private final int BUY_OK=1;
    private final int BUY_PACK_OK=2;

    /**
     * Must be set before a WebUrlTask is built, since its constructor chooses the URL from it.
     */
    private int ProcChkNum=0;

    private boolean ChkIDFlag=false;
    private boolean ChkChuIDFlag=false;

    private static final int REQUEST_READ_CONTACTS = 0;

    // Dummy credential store checked after the web reply arrives.
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };

    private ImageView img_productImg;
    private TextView txtSub1Txt;
    private TextView txtSub2Txt;
    private TextView txtSub3Txt;
    private TextView txtSub4Txt;
    private TextView txtSub5Txt;
    private TextView txtSub6Txt;
    private Button btnRunBtn;
    private Button btnYESBtn;
    private Button btnNOBtn;

    /**
     * Item data copied from HomeApp in onCreate; sItCodaq is the price shown and sItID both picks
     * the image and goes into the request.
     */
    public String sItID = "";
    public String sItName = "";
    public String sItLevel = "";
    public String sItCodaq = "";
    public String sItSellCodaq = "";
    public String sItMaxCodaq = "";
    public String sItCoal = "";
    public String sItRemark = "";

    /**
     * Member data sent as query parameters with the purchase request.
     */
    public String smMemID = "";
    public String smCenID = "";
    public String smMemName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyregitem);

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

        BuyItemRegActivity.context = getApplicationContext();
        txtSub1Txt = findViewById(R.id.txtSub1);
        txtSub2Txt = findViewById(R.id.txtSub2);
        txtSub3Txt = findViewById(R.id.txtSub3);
        txtSub4Txt = findViewById(R.id.txtSub4);
        txtSub5Txt = findViewById(R.id.txtSub5);
        txtSub6Txt = findViewById(R.id.txtSub6);

        img_productImg = findViewById(R.id.img_product);

        btnRunBtn = findViewById(R.id.btnRun);
        btnRunBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmYNProcMsg("아이템을 구매하시겠습니까?");
            }
        });

        // Clears every text first, so txtSub5 and txtSub6, which nothing later fills, stay empty.
        txtSub1Txt.setText("");
        txtSub2Txt.setText("");
        txtSub3Txt.setText("");
        txtSub4Txt.setText("");
        txtSub5Txt.setText("");
        txtSub6Txt.setText("");

        // The application object holds the item the previous screen selected, so it must be set
        // before this activity opens.
        HomeApp appData = (HomeApp) BuyItemRegActivity.context;

        sItID = appData.getItemID();
        sItName = appData.getItemName();
        sItLevel = appData.getItemLevel();
        sItSellCodaq = appData.getItemCodaq();
        sItMaxCodaq = appData.getItemMaxCodaq();
        sItCoal = appData.getItemCoal();

        smMemID = appData.getUserID();
        smCenID = appData.getCenID();
        smMemName = appData.getUserName();

        int lnFindIndex = appData.getFindItemIndex(sItID);
        appData.getFindPackageIndex(sItID);

        // getPackSts() equal to 1 means a package: its remark and getItemCodaq price are used;
        // otherwise min and max prices are looked up by the index found for sItID.
        if(appData.getPackSts()==1){
            sItRemark = appData.getPackRemark();
            sItCodaq = appData.getItemCodaq();// 패키지 코닥
        }else {
            sItCodaq = appData.getItemMinCodaq(lnFindIndex);// 아이템 코닥
            sItMaxCodaq = appData.getItemMaxCodaq(lnFindIndex);// 아이템 코닥
        }

        // Maps the ID to a drawable; several IDs share an icon, for example items 00, 01 and 02
        // all show icon101, and an ID matching no branch keeps the layout's own image.
        if(appData.getPackSts() == 1){
            if(sItID.equals(WEBDefine.DATA_PACK_01_ID)) {
                Drawable lovar_drb = getResources().getDrawable(R.drawable.pack91);
                img_productImg.setImageDrawable(lovar_drb);
            }else if(sItID.equals(WEBDefine.DATA_PACK_02_ID)){
                Drawable lovar_drb = getResources().getDrawable(R.drawable.pack92);
                img_productImg.setImageDrawable(lovar_drb);
            }else if(sItID.equals(WEBDefine.DATA_PACK_03_ID)){
                Drawable lovar_drb = getResources().getDrawable(R.drawable.pack93);
                img_productImg.setImageDrawable(lovar_drb);
            }
        }else {
            if(sItID.equals(WEBDefine.DATA_ITEM_00_ID)) {
                Drawable lovar_drb = getResources().getDrawable(R.drawable.icon101);
                img_productImg.setImageDrawable(lovar_drb);
            }else if(sItID.equals(WEBDefine.DATA_ITEM_01_ID)){
                Drawable lovar_drb = getResources().getDrawable(R.drawable.icon101);
                img_productImg.setImageDrawable(lovar_drb);
            }else if(sItID.equals(WEBDefine.DATA_ITEM_02_ID)) {
                Drawable lovar_drb = getResources().getDrawable(R.drawable.icon101);
                img_productImg.setImageDrawable(lovar_drb);
            }else if(sItID.equals(WEBDefine.DATA_ITEM_03_ID)) {
                Drawable lovar_drb = getResources().getDrawable(R.drawable.icon102);
                img_productImg.setImageDrawable(lovar_drb);
            }else if(sItID.equals(WEBDefine.DATA_ITEM_04_ID)){
                Drawable lovar_drb = getResources().getDrawable(R.drawable.icon103);
                img_productImg.setImageDrawable(lovar_drb);
            }else if(sItID.equals(WEBDefine.DATA_ITEM_05_ID)){
                Drawable lovar_drb = getResources().getDrawable(R.drawable.icon103);
                img_productImg.setImageDrawable(lovar_drb);
            }else if(sItID.equals(WEBDefine.DATA_ITEM_06_ID)){
                Drawable lovar_drb = getResources().getDrawable(R.drawable.icon103);
                img_productImg.setImageDrawable(lovar_drb);
            }else if(sItID.equals(WEBDefine.DATA_STORAGE_01_ID)){
                Drawable lovar_drb = getResources().getDrawable(R.drawable.icon32);
                img_productImg.setImageDrawable(lovar_drb);
            }else if(sItID.equals(WEBDefine.DATA_STORAGE_02_ID)){
                Drawable lovar_drb = getResources().getDrawable(R.drawable.icon33);
                img_productImg.setImageDrawable(lovar_drb);
            }else if(sItID.equals(WEBDefine.DATA_STORAGE_03_ID)){
                Drawable lovar_drb = getResources().getDrawable(R.drawable.icon34);
                img_productImg.setImageDrawable(lovar_drb);
            }else if(sItID.equals(WEBDefine.DATA_STORAGE_04_ID)){
                Drawable lovar_drb = getResources().getDrawable(R.drawable.icon35);
                img_productImg.setImageDrawable(lovar_drb);
            }else if(sItID.equals(WEBDefine.DATA_STORAGE_05_ID)){
                Drawable lovar_drb = getResources().getDrawable(R.drawable.icon36);
                img_productImg.setImageDrawable(lovar_drb);
            }else if(sItID.equals(WEBDefine.DATA_STORAGE_06_ID)){
                Drawable lovar_drb = getResources().getDrawable(R.drawable.icon36);
                img_productImg.setImageDrawable(lovar_drb);
            }
        }

        // Both branches fill the texts the same way: the name in txtSub1, the unit label plus
        // price in txtSub2 and txtSub4, and txtSub3 hidden.
        if(appData.getPackSts() == 1){
            txtSub1Txt.setText(sItName);
            txtSub2Txt.setText(getString(R.string.price_unit_e)+ ":" + sItCodaq);// 판매코닥

            txtSub3Txt.setVisibility(View.GONE);
            txtSub4Txt.setText(getString(R.string.price_unit_e)+ ":" + sItCodaq);// 판매코닥
        }else {
            txtSub1Txt.setText(sItName);
            txtSub2Txt.setText(getString(R.string.price_unit_e)+ ":" + sItCodaq);// 판매코닥

            txtSub3Txt.setVisibility(View.GONE);
            txtSub4Txt.setText(getString(R.string.price_unit_e)+ ":" + sItCodaq);// 판매코닥
        }

    }

    /**
     * Single-button dialog; tapping it finishes the activity, so every purchase result closes this
     * screen.
     */
    private void AlarmProcMsg(String strMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder( this );

        builder.setTitle(loActName).setMessage(strMsg);

        builder.setPositiveButton("확인",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Confirmation dialog: NO only dismisses it, YES builds and starts the request.
     */
    private void AlarmYNProcMsg(String strMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder( this );

        builder.setTitle(loActName).setMessage(strMsg);

        builder.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        builder.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String lsUrlParm = "";

                        // The query string is the same in both cases; only ProcChkNum differs,
                        // which later selects the item or package URL.
                        if(((HomeApp) context).getPackSts() == 1) {
                            lsUrlParm = "ItemID=" + sItID + "&MemID=" + smMemID + "&MemName=" + smMemName + "&CenID=" + smCenID;
                            ProcChkNum = BUY_PACK_OK;
                        }else {
                            lsUrlParm = "ItemID=" + sItID + "&MemID=" + smMemID + "&MemName=" + smMemName + "&CenID=" + smCenID;
                            ProcChkNum = BUY_OK;
                        }

                        // The constructor already sends the request, so execute only starts the
                        // wait for its reply.
                        mAuthTask = new WebUrlTask(lsUrlParm, "");
                        mAuthTask.execute((Void) null);
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sends the purchase request to the web server and waits for its reply.
     */
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {
        private String mWebResStr = "";
        private final String mUrlParam1;
        private final String mUrlParam2;
        /**
         * Volatile because the listener sets it while doInBackground polls it on another thread;
         * without that the loop might never see the change.
         */
        private volatile boolean mReturnFlag;
        private boolean mExistFlag;

        /**
         * 0 means no known error, 1 is set by RES_NOT_CODAQ_OK and 2 by RES_NOT_COAL_OK;
         * onPostExecute picks its message from it.
         */
        private int ErrStsNum=0;

        private ProgressDialog pgDlg;

        WebUrlTask(String lsURLP1, String lsURLP2) {

            // Built and shown here, on the thread that creates the task, and dismissed in
            // onPostExecute.
            pgDlg = new ProgressDialog(BuyItemRegActivity.this);
            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pgDlg.setMessage("웹서버연동중입니다...");
            pgDlg.show();

            mUrlParam1 = lsURLP1;
            mWebResStr = "";
            mUrlParam2 = lsURLP2;
            mReturnFlag = false;
            mExistFlag = false;
            ErrStsNum = 0;

            // Each task builds its own WebProc, whose listener writes into that task's own fields.
            webProc = new WebProc(BuyItemRegActivity.context,new WebProc.OnResultListener(){

                @Override
                public void OnWebReturn(String strCmd, String strReturn, boolean ok, String msg) {
                    // Replies are matched by substring, with RES_RUN_OK tested first, so a reply
                    // holding both the success and an error marker counts as success.
                    if(ProcChkNum == BUY_OK) {//아이템구매
                        if (strReturn.indexOf(WEBDefine.RES_RUN_OK) > -1) {//성공
                            mWebResStr = strReturn;
                            mReturnFlag = true;
                            mExistFlag = true;
                        }else if(strReturn.indexOf(WEBDefine.RES_NOT_CODAQ_OK) > -1) {//코닥부족
                            mWebResStr = "";
                            mReturnFlag = true;
                            mExistFlag = false;
                            ErrStsNum = 1;
                        }else if(strReturn.indexOf(WEBDefine.RES_NOT_COAL_OK) > -1) {//금액부족
                            mWebResStr = "";
                            mReturnFlag = true;
                            mExistFlag = false;
                            ErrStsNum = 2;
                        }
                    }else if(ProcChkNum == BUY_PACK_OK) {//패키지구매
                        if (strReturn.indexOf(WEBDefine.RES_RUN_OK) > -1) {//성공
                            mWebResStr = strReturn;
                            mReturnFlag = true;
                            mExistFlag = true;
                        }else if(strReturn.indexOf(WEBDefine.RES_NOT_CODAQ_OK) > -1) {//코닥부족
                            mWebResStr = "";
                            mReturnFlag = true;
                            mExistFlag = false;
                            ErrStsNum = 1;
                        }else if(strReturn.indexOf(WEBDefine.RES_NOT_COAL_OK) > -1) {//금액부족
                            mWebResStr = "";
                            mReturnFlag = true;
                            mExistFlag = false;
                            ErrStsNum = 2;
                        }
                    }
                    // Set for every reply, so a reply matching no marker still ends the wait;
                    // mExistFlag then stays false and ErrStsNum 0, giving the generic failure
                    // message.
                    mReturnFlag = true;
                }

                @Override
                public void OnWebReturnInBackground(String strCmd, String strReturn) {

                }
            },false);

            // Builds the URL as base plus "?" plus the query, for example
            // BUYITEM_URL?ItemID=..&MemID=..&MemName=..&CenID=.. for an item.
            if(ProcChkNum == BUY_OK) {
                String lsURLP = WEBDefine.BUYITEM_URL;
                lsURLP += "?" + lsURLP1;

                webProc.setURL(lsURLP);
                webProc.SendWeb("", "");
            }else if(ProcChkNum == BUY_PACK_OK) {
                String lsURLP = "";
                lsURLP = WEBDefine.BUYPACKAGE_URL;
                lsURLP += "?" + lsURLP1;

                webProc.setURL(lsURLP);
                webProc.SendWeb("", "");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Wait until the web reply has been received.
            try {
                // Polls every 300 ms; an interrupt returns false, and onPostExecute then reports
                // from whatever the flags hold.
                while (!mReturnFlag) {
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
            // This task is done, so the references to it and its WebProc are cleared.
            mAuthTask = null;
            webProc = null;
            pgDlg.dismiss();

            // The result comes from mExistFlag and ErrStsNum set by the listener, not from the
            // success value doInBackground returned.
            if (mExistFlag) {
                AlarmProcMsg("구매완료하였습니다!");
            } else {
                if(ErrStsNum == 1)
                    AlarmProcMsg("보유USD가 부족합니다.");
                else if(ErrStsNum == 2)
                    AlarmProcMsg("USD금액이 부족합니다.");
                else
                    AlarmProcMsg("구매에 실패하였습니다.");
            }
        }

        @Override
        protected void onProgressUpdate(final Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            // Clears the same references as onPostExecute but shows no result dialog.
            mAuthTask = null;
            webProc = null;
        }
    }
}
