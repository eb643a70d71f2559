/*
 * Displays one item chosen earlier in the app and sends a sale request for it to a web endpoint.
 * onCreate copies the item and member values from the HomeApp application object into the public
 * string fields, picks an icon and fills the labels. The run button opens a YES/NO dialog; YES
 * builds a query string and starts WebUrlTask. The task's constructor sends the request through
 * WebProc, the listener sorts the reply into flags, doInBackground waits for those flags, and
 * onPostExecute shows a result dialog whose OK button closes the activity.
 */
package com.elmemex.starfil;

import android.annotation.SuppressLint;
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

public class SellItemRegActivity extends AppCompatActivity {
    private static final int REQUEST_READ_CONTACTS = 0;
    /**
     * Holds the application context set in onCreate; WebUrlTask passes it to WebProc, so onCreate
     * must run before any task is built.
     */
    private static Context context;

    /**
     * Shown both as the toolbar title and as the title of the confirmation dialog.
     */
    private String loActName = "스토리지판매예약";

    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };

    ImageView img_back;
    private TextView txtTitleCaption;
    private Button btnRunBtn;
    private TextView txtSub1Txt;
    private TextView txtSub2Txt;
    private TextView txtSub3Txt;
    private TextView txtSub4Txt;
    private TextView txtSub5Txt;
    private TextView txtSub6Txt;

    private ImageView img_productImg;
    private Button btnYESBtn;
    private Button btnNOBtn;

    private WebProc webProc;
    private WebUrlTask mAuthTask = null;
    private final int SELL_OK = 1;

    private int ProcChkNum = 0;
    private boolean ChkIDFlag = false;
    private boolean ChkChuIDFlag = false;

    /**
     * Item values copied from HomeApp in onCreate; sItIndex, sItID and sItLevel are later sent in
     * the request.
     */
    public String sItIndex = "";
    public String sItID = "";
    public String sItName = "";
    public String sItLevel = "";
    public String sItCodaq = "";
    public String sItMaxCodaq = "";
    public String sItCoal = "";
    public String sItBuyCodaq = "";
    public String sItSellCodaq = "";

    /**
     * Member values from HomeApp; only smMemID is sent in the request.
     */
    public String smMemID = "";
    public String smCenID = "";
    public String smMemName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sellitemreg);

        // setStatusBarColor exists only from API 21, and the status bar color takes effect only
        // with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and translucency cleared.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_color));
        }

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        txtTitleCaption = findViewById(R.id.txt_title);
        txtTitleCaption.setText(loActName);

        // The cast to HomeApp below needs the application class to be HomeApp, or onCreate throws
        // ClassCastException.
        context = getApplicationContext();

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
            public void onClick(View view) {
                AlarmYNProcMsg("스토리지를 판매예약하시겠습니까?");
            }
        });

        // Clears the six labels; the first four are refilled at the end of onCreate, while the
        // fifth and sixth stay empty.
        txtSub1Txt.setText("");
        txtSub2Txt.setText("");
        txtSub3Txt.setText("");
        txtSub4Txt.setText("");
        txtSub5Txt.setText("");
        txtSub6Txt.setText("");

        HomeApp HA = (HomeApp)context;

        sItIndex = HA.getItemIndex();
        sItID = HA.getItemID();
        sItName = HA.getItemName();
        sItLevel = HA.getItemLevel();
        sItCodaq = HA.getItemCodaq();
        sItMaxCodaq = HA.getItemMaxCodaq();
        sItCoal = HA.getItemCoal();

        smMemID = HA.getUserID();
        smCenID = HA.getCenID();
        smMemName = HA.getUserName();

        // Replaces the sItCoal read just above with the value stored under this item's index, so
        // the label shows the per-item entry.
        int iFindIndex = HA.getFindItemIndex(sItID);
        sItCoal = HA.getItemCoal(iFindIndex);

        // Chooses the product icon by comparing the item ID against each known constant in turn.
        // Some IDs share an icon, and an ID that matches none keeps the image set by the layout.
        if(sItID.equals(WEBDefine.DATA_ITEM_00_ID)) {
            Drawable FDrawable = getResources().getDrawable(R.drawable.icon91);
            img_productImg.setImageDrawable(FDrawable);
        }else if(sItID.equals(WEBDefine.DATA_ITEM_01_ID)) {
            Drawable FDrawable = getResources().getDrawable(R.drawable.icon92);
            img_productImg.setImageDrawable(FDrawable);
        }else if(sItID.equals(WEBDefine.DATA_ITEM_02_ID)) {
            Drawable FDrawable = getResources().getDrawable(R.drawable.icon92);
            img_productImg.setImageDrawable(FDrawable);
        }else if(sItID.equals(WEBDefine.DATA_ITEM_03_ID)) {
            Drawable FDrawable = getResources().getDrawable(R.drawable.icon93);
            img_productImg.setImageDrawable(FDrawable);
        }else if(sItID.equals(WEBDefine.DATA_ITEM_04_ID)) {
            Drawable FDrawable = getResources().getDrawable(R.drawable.icon94);
            img_productImg.setImageDrawable(FDrawable);
        }else if(sItID.equals(WEBDefine.DATA_ITEM_05_ID)) {
            Drawable FDrawable = getResources().getDrawable(R.drawable.icon95);
            img_productImg.setImageDrawable(FDrawable);
        }else if(sItID.equals(WEBDefine.DATA_ITEM_06_ID)) {
            Drawable FDrawable = getResources().getDrawable(R.drawable.icon96);
            img_productImg.setImageDrawable(FDrawable);
        }else if(sItID.equals(WEBDefine.DATA_STORAGE_01_ID)) {
            Drawable FDrawable = getResources().getDrawable(R.drawable.icon32);
            img_productImg.setImageDrawable(FDrawable);
        }else if(sItID.equals(WEBDefine.DATA_STORAGE_02_ID)) {
            Drawable FDrawable = getResources().getDrawable(R.drawable.icon33);
            img_productImg.setImageDrawable(FDrawable);
        }else if(sItID.equals(WEBDefine.DATA_STORAGE_03_ID)) {
            Drawable FDrawable = getResources().getDrawable(R.drawable.icon34);
            img_productImg.setImageDrawable(FDrawable);
        }else if(sItID.equals(WEBDefine.DATA_STORAGE_04_ID)) {
            Drawable FDrawable = getResources().getDrawable(R.drawable.icon35);
            img_productImg.setImageDrawable(FDrawable);
        }else if(sItID.equals(WEBDefine.DATA_STORAGE_05_ID)) {
            Drawable FDrawable = getResources().getDrawable(R.drawable.icon36);
            img_productImg.setImageDrawable(FDrawable);
        }else if(sItID.equals(WEBDefine.DATA_STORAGE_06_ID)) {
            Drawable FDrawable = getResources().getDrawable(R.drawable.icon36);
            img_productImg.setImageDrawable(FDrawable);
        }

        // Fills the labels from the copied fields, for example name "A" and level "2" give A(2레벨).
        txtSub1Txt.setText(sItName+"("+sItLevel+"레벨)");
        txtSub2Txt.setText("구입코닥:"+sItCodaq);
        txtSub3Txt.setText("판매코알:"+sItCoal);
        txtSub4Txt.setText("판매코닥:"+sItMaxCodaq);
    }

    /**
     * Shows the final result. The OK button calls finish(), so every outcome, success or failure,
     * closes this screen.
     */
    private void AlarmProcMsg(String sMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("아이템판매");
        builder.setMessage(sMsg);
        builder.setPositiveButton("확인",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.create().show();
    }

    /**
     * Asks for confirmation before any network call. NO has an empty handler, so the dialog just
     * closes and nothing is sent.
     */
    private void AlarmYNProcMsg(String sMsg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(loActName);
        builder.setMessage(sMsg);

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }

        });
        builder.setPositiveButton("YES",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String UrlParam;
                // Builds the query from the copied fields. For example, index "3", ID "A1", member
                // "m7" and level "2" give ItemIndex=3&ItemID=A1&MemID=m7&ItemLevel=2, which the
                // task appends to SELLITEM_URL.
                UrlParam = "ItemIndex="+sItIndex+"&ItemID="+sItID+"&MemID="+smMemID+"&ItemLevel="+sItLevel;
                ProcChkNum = SELL_OK;
                // The request starts in the task's constructor, on the UI thread. execute() then
                // runs the wait in the background.
                mAuthTask = new WebUrlTask(UrlParam,"");
                mAuthTask.execute((Void) null);
            }
        });

        builder.create().show();
    }

    /**
     * Waits for one WebProc reply and turns it into a user message. The WebProc listener and the
     * background thread share mReturnFlag, mExistFlag and ErrStsNum.
     */
    @SuppressLint("StaticFieldLeak")
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {


        /**
         * Created during field initialization, before the constructor body runs, so it is ready
         * when the constructor shows it.
         */
        private ProgressDialog pgDlg = new ProgressDialog(SellItemRegActivity.this);

        private final String mUrlParam1;
        private final String mUrlParam2;

        /**
         * Volatile because the listener sets it and doInBackground polls it on another thread.
         */
        private volatile boolean mReturnFlag;
        private String mWebResStr = "";
        private boolean mExistFlag=false;
        /**
         * 0 means no known error, 1 means the first shortage reply and 2 means the second;
         * onPostExecute picks its message from this value.
         */
        private int ErrStsNum =0;

        WebUrlTask(String Param1, String Param2) {
            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pgDlg.setMessage("웹서버연동중입니다...");
            pgDlg.show();

            mUrlParam1 = Param1;
            mWebResStr = "";
            mUrlParam2 = Param2;
            mReturnFlag = false;
            mExistFlag = false;
            ErrStsNum = 0;

            // Replaces the outer webProc with one bound to this task's flags. onPostExecute and
            // onCancelled set it back to null.
            webProc = new WebProc(context,new WebProc.OnResultListener() {
                @Override
                public void OnWebReturnInBackground(final String sURL, final String sResult) {
                }

                @SuppressLint({"NewApi", "LongLogTag"})
                @Override
                public void OnWebReturn(final String sURL, final String sResult, final boolean ok, final String msg) {
                    // The success marker is checked first, so a reply containing both a success
                    // and an error marker counts as success.
                    if(sResult.indexOf(WEBDefine.RES_RUN_OK)>-1) {
                        mWebResStr = sResult;
                        mReturnFlag = true;
                        mExistFlag = true;
                    }else if(sResult.indexOf(WEBDefine.RES_NOT_CODAQ_OK)>-1) {
                        mWebResStr = "";
                        mReturnFlag = true;
                        mExistFlag = false;
                        ErrStsNum = 1;
                    }else if(sResult.indexOf(WEBDefine.RES_NOT_COAL_OK)>-1) {
                        mWebResStr = "";
                        mReturnFlag = true;
                        mExistFlag = false;
                        ErrStsNum = 2;
                    }
                    // Set on every reply, so an unrecognized reply still ends the wait. mExistFlag
                    // stays false and ErrStsNum stays 0, which leads to the generic failure
                    // message.
                    mReturnFlag = true;
                }
            },false);
            String sFindURL = "";

            sFindURL = WEBDefine.SELLITEM_URL+"?"+mUrlParam1;
            webProc.setURL(sFindURL);
            webProc.SendWeb("", "");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Polls every 300 ms until the listener sets mReturnFlag. If no reply ever arrives,
            // the loop keeps waiting.
            try {
                while (true) {
                    if(mReturnFlag==true) break;
                    Thread.sleep(300);
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and leaves the flags as they were.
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
        protected void onPostExecute(final Boolean success) {
            // Releases the task and the WebProc built for it before dismissing the spinner and
            // showing the result.
            mAuthTask = null;
            webProc = null;

            pgDlg.dismiss();

            if(mExistFlag) {
                AlarmProcMsg("판매예약완료하였습니다!");
            }else{
                if(ErrStsNum==1) {
                    AlarmProcMsg("보유코닥이 부족합니다.");
                }else if(ErrStsNum==2) {
                    AlarmProcMsg("코알금액이 부족합니다.");
                }else{
                    AlarmProcMsg("구매에 실패하였습니다.");
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            // Releases the same references as onPostExecute but shows no result dialog.
            mAuthTask = null;
            webProc = null;
        }
    }

}
