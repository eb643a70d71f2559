/*
 * Lets the user choose between two sign-up paths. Each button opens its registration screen and
 * finishes this one, so pressing back from registration skips this chooser. The back image behaves
 * like the system back key, and the two alert helpers show messages under a fixed sign-up title.
 */
package com.elmemex.starfil;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class SelectActivity extends AppCompatActivity {

    ImageView img_back;
    private TextView txtTitleCaption;
    /**
     * Application context, used only to build the intents that start the registration screens.
     */
    private static Context context;

    // UI references.
    private Button btnRegMarketingMemBtn;
    private Button btnRegMiningMemBtn;

    //header
    private String loActName = "회원가입선택";

    //Web COntrol
    private WebProc webProc;

    private static final int REQUEST_READ_CONTACTS = 0;

    //[동기화 체크]
    private final int CHK_ID = 1;
    private final int CHK_CHUID = 2;
    private final int CHK_HUWONID = 3;
    private final int CHK_CENTERID = 4;
    private final int SEND_HP_CODE = 5;
    private final int REG_MEM = 9;
    private int ProcChkNum = 0;

    private boolean ChkIDFlag = false;
    private boolean ChkHPFlag = false;
    private boolean ChkChuIDFlag = false;
    private boolean ChkHuwonIDFlag = false;
    private boolean ChkCenFlag = false;

    private String CmpChuID = "";
    private String CmpHuwonID = "";
    private String GetRandomCode  = "";
    private boolean ViewHPFlag = false;

    private ArrayList<String> FindDataList = new ArrayList<String>();  //저장된 전체리스트를 얻어온다.
    private int FndSelIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        txtTitleCaption = findViewById(R.id.txt_title);
        txtTitleCaption.setText(loActName);

        context = getApplicationContext();

        btnRegMarketingMemBtn = findViewById(R.id.btnRegMarketingMem);
        btnRegMarketingMemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call to finish() right after startActivity removes this chooser from the
                // back stack, so the registration screen returns to whatever came before it.
                Intent intentReg = new Intent(context, RegMemberActivity.class);
                startActivity(intentReg);
                finish();
            }
        });
        btnRegMiningMemBtn = findViewById(R.id.btnRegMiningMem);
        btnRegMiningMemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This path is the same as the other button except for the target screen. Both
                // clear this chooser in the same way.
                Intent intentReg = new Intent(context, RegMinerMemberActivity.class);
                startActivity(intentReg);
                finish();
            }
        });
    }

    /**
     * Shows a message under the fixed sign-up title, with an OK button that only closes the dialog
     * and leaves the chooser open.
     */
    private void AlarmMsg(String Msg) {
        String strTmpTitle = "회원가입";
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(SelectActivity.this);
        alert_confirm.setTitle(strTmpTitle).setMessage(Msg);
        alert_confirm.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alert = alert_confirm.create();
        alert.show();
    }
    /**
     * Like AlarmMsg, except that OK also finishes the activity, closing the chooser after the
     * message has been seen.
     */
    private void AlarmProcMsg(String Msg) {
        String strTmpTitle = "회원가입";
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(SelectActivity.this);
        alert_confirm.setTitle(strTmpTitle).setMessage(Msg);
        alert_confirm.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog alert = alert_confirm.create();
        alert.show();
    }
}
