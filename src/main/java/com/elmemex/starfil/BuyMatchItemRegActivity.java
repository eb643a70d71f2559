/*
 * Shows one purchasable item, read from the HomeApp application object, and lets the user pay for
 * it on a remote web server. onCreate copies the item and member values into public fields, picks
 * an image by item ID and fills the text views. The run button opens a YES/NO dialog. YES builds a
 * query string from those fields and starts a WebUrlTask. The task sends the request through
 * WebProc, waits in the background until the result listener sets a flag, then shows a result
 * dialog that closes the screen.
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

/**
 * Expects the application object to be a HomeApp that already holds the selected item and the
 * logged-in member before this screen starts.
 */
public class BuyMatchItemRegActivity extends AppCompatActivity {

    /**
     * Used both as the screen title caption and as the title of the YES/NO confirmation dialog.
     */
    private String loActName = "매칭목록";
    ImageView img_back;
    private TextView txtTitleCaption;
    private WebProc webProc;

    /**
     * Id to identity READ_CONTACTS permission request.
     */
    private static final int REQUEST_READ_CONTACTS = 0;

    /**
     * A dummy authentication store containing known user names and passwords.
     */
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };
    /**
     * Keep track of the running web task.
     */
    private WebUrlTask mAuthTask = null;
    /**
     * Stored in ProcChkNum by the YES handler just before the web task is created.
     */
    private final int BUY_OK=0x01;

    // UI references.
    private Button btnRunBtn;
    private ImageView img_productImg;

    private TextView txtSub1Txt;
    private TextView txtSub2Txt;
    private TextView txtSub3Txt;
    private TextView txtSub4Txt;
    private TextView txtSub5Txt;
    private TextView txtSub6Txt;
    /**
     * Set to the application context in onCreate and later used to reach HomeApp and to build
     * WebProc, so it must be assigned before either use.
     */
    private static Context context;
    private int ProcChkNum=0;
    private boolean ChkIDFlag=false;
    private boolean ChkChuIDFlag=false;

    // Item Parameter Data Define
    public String sItID="";
    /**
     * These item fields are filled once in onCreate; sItIdx and sItID also become request
     * parameters when the user confirms payment.
     */
    public String sItName="";
    public String sItLevel="";
    public String sItCodaq="";
    public String sItMinCodaq="";
    public String sItMaxCodaq="";
    public String sItCoal="";
    public String sItIdx="";

    /**
     * Member values copied from HomeApp in onCreate and sent with the purchase request.
     */
    public String smMemID="";
    public String smCenID="";
    public String smMemName="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buymatchitemreg);

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and the translucent flag cleared, or
            // the color set next has no effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.status_color));
        }

        // Define Event
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });
        txtTitleCaption = findViewById(R.id.txt_title);
        txtTitleCaption.setText(loActName);
        // Must run before the HomeApp cast below, which reads this static field.
        BuyMatchItemRegActivity.context = getApplicationContext();

        txtSub1Txt=findViewById(R.id.txtSub1);
        txtSub2Txt=findViewById(R.id.txtSub2);
        txtSub3Txt=findViewById(R.id.txtSub3);
        txtSub4Txt=findViewById(R.id.txtSub4);
        txtSub5Txt=findViewById(R.id.txtSub5);
        txtSub6Txt=findViewById(R.id.txtSub6);
        img_productImg=findViewById(R.id.img_product);

        btnRunBtn=findViewById(R.id.btnRun);
        btnRunBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlarmYNProcMsg("매칭된 스토리지를 결제하시겠습니까?");
            }

        });

        // Only the first four rows are filled in later, so txtSub5 and txtSub6 stay blank.
        txtSub1Txt.setText("");
        txtSub2Txt.setText("");
        txtSub3Txt.setText("");
        txtSub4Txt.setText("");
        txtSub5Txt.setText("");
        txtSub6Txt.setText("");

        Drawable dDrawable;

        // Throws ClassCastException if the manifest's application class is not HomeApp.
        HomeApp homeApp = (HomeApp) BuyMatchItemRegActivity.context;
        sItID=homeApp.getItemID();
        sItName=homeApp.getItemName();
        sItLevel=homeApp.getItemLevel();
        sItCodaq=homeApp.getItemCodaq();
        sItMaxCodaq=homeApp.getItemMaxCodaq();

        sItIdx=homeApp.getItemIdx();
        // The min Codaq and Coal values are looked up by the index that matches sItID, while the
        // other item values come straight from HomeApp getters.
        int ItemIndex=homeApp.getFindItemIndex(sItID);
        sItMinCodaq=homeApp.getItemMinCodaq(ItemIndex);
        sItCoal=homeApp.getItemCoal(ItemIndex);

        smMemID=homeApp.getUserID();
        smCenID=homeApp.getCenID();
        smMemName=homeApp.getUserName();

        // The image is chosen by exact ID match. Items 01 and 02 share icon92, and storages 05 and
        // 06 share icon36. An ID that matches none keeps the layout's default image.
        if(sItID.equals(WEBDefine.DATA_ITEM_00_ID)) {
            dDrawable=getResources().getDrawable(R.drawable.icon91);
            img_productImg.setImageDrawable(dDrawable);

        } else if(sItID.equals(WEBDefine.DATA_ITEM_01_ID)) {
            dDrawable=getResources().getDrawable(R.drawable.icon92);
            img_productImg.setImageDrawable(dDrawable);

        } else if(sItID.equals(WEBDefine.DATA_ITEM_02_ID)) {
            dDrawable=getResources().getDrawable(R.drawable.icon92);
            img_productImg.setImageDrawable(dDrawable);

        } else if(sItID.equals(WEBDefine.DATA_ITEM_03_ID)) {
            dDrawable=getResources().getDrawable(R.drawable.icon93);
            img_productImg.setImageDrawable(dDrawable);

        } else if(sItID.equals(WEBDefine.DATA_ITEM_04_ID)) {
            dDrawable=getResources().getDrawable(R.drawable.icon94);
            img_productImg.setImageDrawable(dDrawable);

        } else if(sItID.equals(WEBDefine.DATA_ITEM_05_ID)) {
            dDrawable=getResources().getDrawable(R.drawable.icon95);
            img_productImg.setImageDrawable(dDrawable);

        } else if(sItID.equals(WEBDefine.DATA_ITEM_06_ID)) {
            dDrawable=getResources().getDrawable(R.drawable.icon96);
            img_productImg.setImageDrawable(dDrawable);

        } else {  // Storage Buy Item Variable
            if(sItID.equals(WEBDefine.DATA_STORAGE_01_ID)) {
                dDrawable=getResources().getDrawable(R.drawable.icon32);
                img_productImg.setImageDrawable(dDrawable);

            } else if(sItID.equals(WEBDefine.DATA_STORAGE_02_ID)) {		// Storage 02
                dDrawable=getResources().getDrawable(R.drawable.icon33);
                img_productImg.setImageDrawable(dDrawable);

            } else if(sItID.equals(WEBDefine.DATA_STORAGE_03_ID)) {		// Storage 03
                dDrawable=getResources().getDrawable(R.drawable.icon34);
                img_productImg.setImageDrawable(dDrawable);

            } else if(sItID.equals(WEBDefine.DATA_STORAGE_04_ID)) {		// Storage 04
                dDrawable=getResources().getDrawable(R.drawable.icon35);
                img_productImg.setImageDrawable(dDrawable);

            } else if(sItID.equals(WEBDefine.DATA_STORAGE_05_ID)) {		// Storage 05
                dDrawable=getResources().getDrawable(R.drawable.icon36);
                img_productImg.setImageDrawable(dDrawable);

            }else if(sItID.equals(WEBDefine.DATA_STORAGE_06_ID)) {		// Storage 06
                dDrawable=getResources().getDrawable(R.drawable.icon36);
                img_productImg.setImageDrawable(dDrawable);
            }
        }


        // For example, name "A", level "3", min "10" and max "20" give "A(3레벨)" on the first row
        // and "코닥:10~20" on the second.
        txtSub1Txt.setText(sItName+"("+sItLevel+"레벨)");
        txtSub2Txt.setText("코닥:"+sItMinCodaq+"~"+sItMaxCodaq);
        txtSub3Txt.setText("코알:"+sItCoal);
        txtSub4Txt.setText("결제코닥:"+sItCodaq);
    }

    /**
     * Every outcome of the purchase ends here, and pressing the button finishes the activity, so
     * the user leaves this screen after any result.
     */
    private void AlarmProcMsg(String str1) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("매칭예약").setMessage(str1);
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * NO only dismisses the dialog. YES is the sole path that starts a web request.
     */
    private void AlarmYNProcMsg(String str1) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(loActName).setMessage(str1);
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // With sItIdx "5" and sItID "X", this gives "BuyIdx=5&ItemID=X&MemID=..." followed
                // by the member name and center ID, in that order.
                String urlParam1 = "BuyIdx="+sItIdx+"&ItemID="+sItID+
                        "&MemID="+smMemID+"&MemName="+smMemName+"&CenID="+smCenID;
                String urlParam2 = "";

                ProcChkNum=BUY_OK;
                // A new task is built for each YES press. Its constructor already shows the
                // spinner and sends the request before execute is called.
                mAuthTask = new WebUrlTask(urlParam1,urlParam2);
                mAuthTask.execute((Void) null);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

//---------------- User Web Task Class ---------------
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {

        private final String mUrlParam1;
        private final String mUrlParam2;
        /**
         * Set by the web result listener and polled by doInBackground on another thread. It ends
         * the wait for any response.
         */
        private boolean mReturnFlag;
        /**
         * True only when the response contains RES_RUN_OK. onPostExecute reads it to choose the
         * success message.
         */
        private boolean mExistFlag;
        private String mWebResStr="";
        /**
         * 0 means a generic failure, 1 a Codaq shortage and 2 a Coal shortage. onPostExecute maps
         * each value to a message.
         */
        private int ErrStsNum=0;
        /**
         * Created with the activity as owner when the task is constructed, so the task must be
         * built on the UI thread while the activity is alive.
         */
        private ProgressDialog pgDlg=new ProgressDialog(BuyMatchItemRegActivity.this);

        /**
         * Resets all result state, then creates WebProc with a listener and sends the request at
         * once. The listener can therefore fire before or while doInBackground runs.
         */
        WebUrlTask(String UrlParam1, String UrlParam2) {
            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);    //원형 프로그레스바
            pgDlg.setMessage("웹서버연동중입니다...");
            pgDlg.show();

            mUrlParam1=UrlParam1;
            mWebResStr="";
            mUrlParam2=UrlParam2;
            mReturnFlag=false;
            mExistFlag=false;
            ErrStsNum=0;

//			=====Create Web Instance &  Get Data=====
            webProc=new WebProc(context,new WebProc.OnResultListener() {
                //  ---------------- Web Result Event S---------------
                @Override
                public void OnWebReturn(String action, String strXml,boolean ok,String msg) {
                    // ---------------- return data parsing           S
                    if(strXml.indexOf(WEBDefine.RES_RUN_OK)>-1) {
                        // The checks run in order and the first match wins. Whether or not any
                        // check matches, mReturnFlag is set afterwards. A response matching none
                        // leaves mExistFlag false and ErrStsNum 0, which shows the generic failure
                        // message.
                        mWebResStr=strXml;
                        mReturnFlag=true;
                        mExistFlag=true;
                    }else if(strXml.indexOf(WEBDefine.RES_NOT_CODAQ_OK)>-1) {
                        mWebResStr="";
                        mReturnFlag=true;
                        mExistFlag=false;
                        // A Codaq shortage is reported as a completed response with ErrStsNum 1,
                        // not as a success.
                        ErrStsNum=1;
                    }else if(strXml.indexOf(WEBDefine.RES_NOT_COAL_OK)>-1) {
                        mWebResStr="";
                        mReturnFlag=true;
                        mExistFlag=false;
                        ErrStsNum=2;
                    }
                    // ---------------- return data parsing           E
                    mReturnFlag=true;
                }
                //  ---------------- Web Result Event E---------------
                @Override
                public void OnWebReturnInBackground(String action, String strXml) {

                }
            },false);
            // Only mUrlParam1 goes into the URL, appended after "?" to OK_MYMATCHITEM_URL. The
            // empty mUrlParam2 is not sent.
            String sURLString=WEBDefine.OK_MYMATCHITEM_URL+"?"+mUrlParam1;
            webProc.setURL(sURLString);
            webProc.SendWeb("", "");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Wait for the web result.
                while (!mReturnFlag) {
                    // Polls every 300 ms until the listener answers. An interrupt ends the wait
                    // early and returns false.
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
            // Clearing these references lets the next YES press create a fresh task and WebProc.
            mAuthTask = null;
            webProc=null;
            pgDlg.dismiss();
            // The Boolean from doInBackground is not consulted. The message depends only on
            // mExistFlag and ErrStsNum set by the listener.
            if (mExistFlag){
                AlarmProcMsg("결제를 완료하였습니다!");
            } else { // 결제처리 실패
                if (ErrStsNum==1) {
                    AlarmProcMsg("보유코닥이 부족합니다.");
                }else if (ErrStsNum==2) {
                    AlarmProcMsg("코알금액이 부족합니다.");
                }else {
                    AlarmProcMsg("매칭결제에 실패하였습니다.");
                }
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            // On cancellation, only the references are cleared and no result dialog is shown, so
            // the activity stays open.
            mAuthTask = null;
            webProc=null;
        }

    }
//---------------- User Web Task Class ---------------





}
