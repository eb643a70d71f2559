/*
 * Login screen: on creation it asks for permission to write to external storage, refills the ID
 * and password fields from a small internal file, and wires buttons to the registration,
 * ID/password lookup and login flows. A login click checks both fields, then creates a
 * UserLoginTask whose constructor sends the credentials as URL query parameters through a WebProc.
 * The WebProc callback parses the reply into the task's fields and raises a flag that the
 * background step polls. When polling ends, onPostExecute either copies the parsed member data
 * into the HomeApp application object and opens HomeActivity, or shows a mismatch dialog.
 * mAuthTask and webProc are shared between the activity and the task, and are reset when a task
 * finishes or is cancelled.
 */
package com.elmemex.starfil;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LogInActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    // UI references.
    private EditText UserIDEdt;
    private EditText PasswordEdt;
    private Button FindIDPWBtn;
    private Button LogInBtn;
    private Button RegMemInBtn;

    /**
     * Holds the application context, not the activity, and is set in onCreate; the click listeners
     * and the WebProc constructor use it.
     */
    public static Context context;

    /**
     * Read once in onCreate and handed to HomeApp after a successful login.
     */
    private String strPackageName;

    private static final int REQUEST_READ_CONTACTS = 0;

    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };

    /**
     * Non-null while a login is in flight; the login button ignores clicks until onPostExecute or
     * onCancelled clears it.
     */
    private UserLoginTask mAuthTask = null;

    private final static int PERMISSIONS_REQUEST_CODE = 100;
    /**
     * Its length is compared with the permission result array, and its single entry is the one
     * whose rationale flag picks the denial message.
     */
    String[] REQUIRED_PERMISSIONS  = {Manifest.permission.WRITE_EXTERNAL_STORAGE};   // 외부 저장소


    /**
     * Created lazily by UserLoginTask and cleared when the task ends, so each new task builds a
     * WebProc whose listener writes into that task's own fields rather than an earlier task's.
     */
    private WebProc webProc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView; Android throws if content is
        // already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);


        context = this.getApplicationContext();
        // 어플 패키지명 구함
        strPackageName = getPackageName();



        // The storage write permission is requested only when it is not already granted; the
        // answer arrives in onRequestPermissionsResult under PERMISSIONS_REQUEST_CODE.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            //권한 요청
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CODE);
        }


        // 사용자 편의를 위해서 파일에 마지막에 접속한 ID, PWD 저장하고 이를 불러와서 로그인 자동 입력
        

        // Set up the login form.
        UserIDEdt = findViewById(R.id.edtLogInID);
        PasswordEdt = findViewById(R.id.edtLogInPwd);

        // 회원 가입 버튼
        RegMemInBtn = findViewById(R.id.btnRegMem);
        RegMemInBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 회원 가입 선택
                Intent intent = new Intent(context, RegMemberActivity.class);
                startActivity(intent);
            }
        });
        // ID/PWD 찾기 버튼
        FindIDPWBtn = findViewById(R.id.btnFindIDPwd);
        FindIDPWBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FindIDActivity.class);
                startActivity(intent);

            }
        });



        // 로그인 버튼
        LogInBtn = findViewById(R.id.btnLogIn);
        LogInBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = UserIDEdt.getText().toString();
                String pwd = PasswordEdt.getText().toString();


                // TextUtils.isEmpty is true only for null or zero length, so an ID made of spaces
                // passes. The dialog's button only dismisses it, and focus moves to the empty
                // field.
                if (TextUtils.isEmpty(id)){
                    AlertDialog.Builder builder = new AlertDialog.Builder(LogInActivity.this);
                    builder.setTitle("로그인")
                            .setMessage("입력한 아이디가 없습니다.");
                    builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    UserIDEdt.requestFocus();
                    return;
                }

                if (TextUtils.isEmpty(pwd)){
                    AlertDialog.Builder builder = new AlertDialog.Builder(LogInActivity.this);
                    builder.setTitle("로그인")
                            .setMessage("입력한 비밀번호가 없습니다.");
                    builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    PasswordEdt.requestFocus();
                    return;
                }

                // A second click while a task runs is dropped; mAuthTask is cleared only in
                // onPostExecute or onCancelled.
                if (mAuthTask != null) {
                    return;
                }

                // The constructor itself shows the spinner and sends the request on the UI thread;
                // execute then starts the background wait.
                mAuthTask = new UserLoginTask(id, pwd);
                mAuthTask.execute((Void) null);
            }
        });




        // Runs after the EditText lookups above because it writes into both fields.
        LoadIDPW();
    }

    public void onRequestPermissionsResult(int permsRequestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grandResults) {

        // Results with any other request code, or with a count other than the one requested
        // permission, are ignored.
        if (permsRequestCode == PERMISSIONS_REQUEST_CODE && grandResults.length == REQUIRED_PERMISSIONS.length) {
            // 요청 코드가 PERMISSIONS_REQUEST_CODE 이고, 요청한 퍼미션 개수만큼 수신되었다면

            boolean check_result = true;


            // 모든 퍼미션을 허용했는지 체크합니다.
            for (int result : grandResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    check_result = false;
                    break;
                }
            }


            if (check_result) {
                // 모든 퍼미션이 허용됨
                ;
            }
            else {
                // 거부한 퍼미션이 있다면 앱을 사용할 수 없는 이유를 설명해주고 앱을 종료합니다.2 가지 경우가 있습니다.

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, REQUIRED_PERMISSIONS[0])) {
                    AlarmExitProcMsg("퍼미션이 거부되었습니다. 앱을 다시 실행하여 퍼미션을 허용해주세요. ");
                }else {
                    AlarmExitProcMsg("퍼미션이 거부되었습니다. 설정(앱 정보)에서 퍼미션을 허용해야 합니다. ");
                }

            }

        }
    }

    private void AlarmExitProcMsg(String Msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LogInActivity.this);
        builder.setTitle("로그인화면").setMessage(Msg);
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Pressing OK ends the whole process, not just this activity.
                System.runFinalizersOnExit(true);
                System.exit(0);
            }
        });
        AlertDialog dialog2 = builder.create();
        dialog2.show();
    }


    /** Encodes one query value as UTF-8, so '&', '+', '=' or spaces in it stay part of that value. */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this empty-string branch is not expected
            // to run.
            return "";
        }
    }

    /**
     * Stores the last login as one line, with ID and password joined by '|', e.g. "alice|pw1", in
     * log.dat under the app's internal files directory.
     */
    public void SaveIDPW(String ID, String PWD) {
        String filaname = "log.dat";
        String Msg = ID + "|" + PWD;
        String filePath = this.getApplicationContext().getFilesDir().getPath().toString()+"/"+filaname;

        File file = new File(filePath);

        // 파일이 없을시
        if (!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try{
            // With append set to false the file is truncated, so only the latest pair is kept.
            BufferedWriter outFw = new BufferedWriter(new FileWriter(file,false));

            outFw.write(Msg);

            outFw.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Refills the login fields from log.dat when the file exists; a missing file leaves both
     * fields as they are.
     */
    public void LoadIDPW(){
        String filaname = "log.dat";
        String filePath = this.getApplicationContext().getFilesDir().getPath().toString()+"/"+filaname;
        File file = new File(filePath);

        // 파일이 있을 때
        if (file.exists()){
            try {
                FileReader fr = new FileReader(file);
                BufferedReader reader = new BufferedReader(fr);

                String input;
                while ((input = reader.readLine()) != null) {
                    // split takes a regex, so the bar is escaped to match a literal '|';
                    // "alice|pw1" gives ["alice","pw1"]. A line without a bar yields one piece and
                    // is skipped, and a password containing '|' loads only up to that bar. With
                    // several lines, the last qualifying line wins.
                    String[] aTemp = input.split("\\|");

                    if (aTemp.length > 1){
                        UserIDEdt.setText(aTemp[0]);
                        PasswordEdt.setText(aTemp[1]);
                    }
                }

                reader.close();
                fr.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }



    /**
     * Represents an asynchronous login task used to authenticate
     * the user.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Owned by the activity, since a progress dialog needs an activity window; it is shown in
         * the constructor and dismissed in onPostExecute.
         */
        private ProgressDialog pgDlg = new ProgressDialog(LogInActivity.this);

        private final String mUserID;

        private final String mPassword;

        /**
         * Set by the WebProc callback once any reply arrives; doInBackground polls it.
         */
        private boolean mReturnFlag;

        /**
         * True only when the reply contains the member-exists marker; it decides which branch
         * onPostExecute takes.
         */
        private boolean mExistFlag;

        /**
         * These start as empty strings. sMyItemList stays empty when the reply has no item-list
         * section, which onPostExecute treats as no items.
         */
        private String CurName;
        private String CurCodaq;
        private String CurCoal;
        private String KeepCoal;
        private String TotalCoal;
        private String CurCenID;
        private String CurMemHP;
        private String CurGradeID;

        private String MineSts;
        private String MineStTime;

        private String sAvata;
        private String PreMineNum;

        private String sEtherID;
        private String sFilID;

        private String sMyItemList;

        private String MineCoal;
        private String sCodaqID;

        UserLoginTask(String userID, String password) {
            pgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pgDlg.setMessage("로그인중입니다...");
            pgDlg.show();


            mUserID = userID;

            CurName = "";
            CurCodaq = "";
            CurCoal = "";
            KeepCoal = "";
            TotalCoal = "";
            CurCenID = "";
            CurMemHP = "";
            CurGradeID = "";

            MineSts = "";
            MineStTime = "";
            sAvata = "";
            PreMineNum = "";

            sEtherID = "";
            sFilID = "";

            sMyItemList = "";

            MineCoal = "";
            sCodaqID = "";

            mPassword = password;
            mReturnFlag = false;
            mExistFlag = false;


            // A WebProc left from an earlier task would be reused as is; onPostExecute and
            // onCancelled clear it, so a new one is normally built here.
            if (webProc==null) {
                webProc = new WebProc(context, new WebProc.OnResultListener() {
                    @Override
                    public void OnWebReturn(String RegId, String sData, boolean ok, String msg) {
                        // 회원이 존재하는 경우에만 회원 정보를 처리한다.
                        if (sData.indexOf(WEBDefine.RES_MEMBER_EXIST) > -1) {
                            // 기존 회원의 아이디이다.
                            mReturnFlag = true;
                            mExistFlag = true;
                            // 어플의 필수정보를 처리하자
                            String[] aTemp0 = sData.split(WEBDefine.RES_MARK_NAME);
                            String[] aTemp1 = sData.split(WEBDefine.RES_MARK_CODAQ);
                            String[] aTemp2 = sData.split(WEBDefine.RES_MARK_COAL);
                            String[] aTemp3 = sData.split(WEBDefine.RES_MARK_CENID);
                            String[] aTemp4 = sData.split(WEBDefine.RES_MARK_MEMHP);
                            String[] aTemp5 = sData.split(WEBDefine.RES_MARK_GRADEID);
                            String[] aTemp6 = sData.split(WEBDefine.RES_MARK_KEEPCOAL);
                            String[] aTemp7 = sData.split(WEBDefine.RES_MARK_TOTALCOAL);
                            String[] aTemp8 = sData.split(WEBDefine.RES_MARK_MINESTS);
                            String[] aTemp9 = sData.split(WEBDefine.RES_MARK_MINETIME);

                            String[] aTemp10 = sData.split(WEBDefine.RES_MARK_AVATA);
                            String[] aTemp11 = sData.split(WEBDefine.RES_MARK_REMINENUM);

                            String[] aTemp12 = sData.split(WEBDefine.RES_MARK_ETHERID);
                            String[] aTemp13 = sData.split(WEBDefine.RES_MARK_FILID);

                            String[] aTemp14 = sData.split(WEBDefine.RES_MARK_MINELIST);

                            String[] aTemp15 = sData.split(WEBDefine.RES_MARK_MINECOAL);
                            String[] aTemp16 = sData.split(WEBDefine.RES_MARK_CODAQID);

                            // These reads take index 1 without a length check, so each of these
                            // markers must appear in a member-exists reply; only the item-list
                            // marker is optional.
                            CurName = aTemp0[1];
                            CurCodaq = aTemp1[1];
                            CurCoal = aTemp2[1];
                            CurCenID = aTemp3[1];
                            CurMemHP = aTemp4[1];
                            CurGradeID = aTemp5[1];
                            KeepCoal = aTemp6[1];
                            TotalCoal = aTemp7[1];
                            MineSts = aTemp8[1];
                            MineStTime = aTemp9[1];
                            sAvata = aTemp10[1];
                            PreMineNum = aTemp11[1];

                            sEtherID = aTemp12[1];
                            sFilID = aTemp13[1];

                            if(aTemp14 != null &&aTemp14.length > 1) {
                                sMyItemList = aTemp14[1];
                            }

                            MineCoal = aTemp15[1];
                            sCodaqID = aTemp16[1];

                            // 아이디와 비밀번호를 저장한다.(내부 파일에..)
                            SaveIDPW(mUserID, mPassword);
                        }
                        // Set for every reply, so doInBackground stops waiting even when the
                        // member does not exist.
                        mReturnFlag = true;

                    }

                    @Override
                    public void OnWebReturnInBackground(String RegId, String sData) {
                    }

                }, false);
            }

            String postHeader = "";

            // Both values are URL-encoded before being appended as the MemID and MemPwd query
            // parameters; the post header and body are empty.
            String strURL = WEBDefine.LOGIN_URL + "?MemID=" + encodeParam(mUserID) + "&MemPwd=" + encodeParam(mPassword);
            webProc.setURL(strURL);
            webProc.SendWeb(postHeader, "");


            return;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // 동기화 부분 처리(여기서 동기화 완료되고 다음이 진행)
            try {
                while(!mReturnFlag) Thread.sleep(300);
            } catch (InterruptedException e) {
                return false;
            }

            // After the wait, an ID found in DUMMY_CREDENTIALS yields whether its password
            // matches, and any other ID yields true.
            for (String credential : DUMMY_CREDENTIALS) {
                String[] pieces = credential.split(":");
                if (pieces[0].equals(mUserID)) {
                    // Account exists, return true if the password matches.
                    return pieces[1].equals(mPassword);
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            Intent intent;
            // Cleared first so the login button accepts a new attempt and the next task builds a
            // fresh WebProc.
            mAuthTask = null;
            webProc = null;

            pgDlg.dismiss();

            if (mExistFlag) {
                // Copies the session data into the application object so later activities can read
                // it.
                HomeApp myApp = (HomeApp)getApplication();
                myApp.setUserID(mUserID); // 사용자 아이디 저장
                myApp.setUserPwd(mPassword);

                myApp.setUserName(CurName);
                myApp.setCodaq(CurCodaq);
                myApp.setCoal(CurCoal);
                myApp.setKeepCoal(KeepCoal);
                myApp.setTotalCoal(TotalCoal);
                myApp.setCenID(CurCenID);
                myApp.setMemHP(CurMemHP);
                myApp.setGradeID(CurGradeID);

                myApp.setMineSts(MineSts);
                myApp.setMineStTime(MineStTime);

                myApp.setAvata(sAvata);
                myApp.setReMineNum(PreMineNum);


                myApp.setLocalPackageName(strPackageName);

                myApp.setEtherID(sEtherID);
                myApp.setFilID(sFilID);

                myApp.setMineCoal(MineCoal);
                myApp.setCodaqID(sCodaqID);

                // 채광정보 리스트 불러오기
                // 리스트 처리
                myApp.ClearMineInfo();
                if (sMyItemList.length() > 0) {
                    // The item list is split into records on "<res>", and each record containing
                    // DATA_DIV_STR is split on it, also as a regex. Only records with at least 12
                    // fields are kept, and fields 1, 2, 7, 8 and 11 go to AddMineInfo. A record
                    // with 11 fields or fewer is skipped without notice.
                    String[] aItemList = sMyItemList.split("<res>");
                    if (aItemList.length >0) {
                        for (int ii = 0; ii < aItemList.length; ii++) {
                            if (aItemList[ii] != null && aItemList[ii].indexOf(WEBDefine.DATA_DIV_STR) > -1) {
                                String[] aItembuf = aItemList[ii].split(WEBDefine.DATA_DIV_STR);
                                if (aItembuf.length > 11) {
                                    myApp.AddMineInfo(aItembuf[1], aItembuf[2], aItembuf[7], aItembuf[8], aItembuf[11]);
                                }
                            }
                        }
                    }
                }


                intent = new Intent(context, HomeActivity.class);
                startActivity(intent);
                // finish removes the login screen, so Back from HomeActivity does not return to
                // it.
                finish();
            } else {
                // Reached whenever no member-exists reply was parsed; the input fields keep their
                // text for another try.
                AlertDialog.Builder builder = new AlertDialog.Builder(LogInActivity.this);
                builder.setTitle("로그인")
                        .setMessage("ID/비밀번호가 다릅니다.");
                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }


        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            // Clears the same shared state as onPostExecute so a later click can start a new task.
            mAuthTask = null;
            webProc = null;
        }
    }
}
