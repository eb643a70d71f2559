/*
 * Runs the startup screen. It requests several permissions, then starts a web task that fetches
 * item, detail and package lists and loads them into the HomeApp object. If the server reports a
 * version name different from the installed one, it asks the user to update; otherwise it opens
 * the login screen after a one-second delay. WebUrlTask's constructor sends the request through
 * the shared webProc, whose callback sets flags that doInBackground polls; onPostExecute then
 * parses the reply according to ProcChkNum, which must be set before the task is built. Separate
 * helpers download an APK to external storage, hand it to the system installer, or run a pm
 * install and watch for the version change.
 */
package com.elmemex.starfil;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class IntroActivity extends AppCompatActivity {
    private static final int REQUEST_READ_CONTACTS = 0;

    private UpdateLive upLive;
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };

    /**
     * The task currently in flight; onPostExecute and onCancelled set it back to null.
     */
    private WebUrlTask mAuthTask = null;
    private final int   GET_ITEM_DATA = 1;
    private final int   GET_ITEM_DET_DATA = 2;
    /**
     * Selects both the URL WebUrlTask requests and how its reply is parsed; holds one of
     * GET_ITEM_DATA (1), GET_ITEM_DET_DATA (2) or GET_PACKAGE_ALL_ITEM_DATA (3).
     */
    private int ProcChkNum = 0;

    /**
     * Application context kept statically so WebProc and the install helpers can start activities
     * without holding this activity; those calls therefore need FLAG_ACTIVITY_NEW_TASK.
     */
    private static Context context;

    /**
     * Created lazily by the first WebUrlTask constructor and cleared when that task ends, so each
     * new task builds a fresh one bound to itself.
     */
    private WebProc webProc;
    private Button   btnSkipBtn;

    private final int GET_PACKAGE_ALL_ITEM_DATA = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        context = getApplicationContext();

        // Records the running package name in HomeApp for the rest of the app.
        String temName = getPackageName();
        ((HomeApp) getApplication()).setLocalPackageName(temName);


        // Each permission is requested separately with request code 1; the flow below does not
        // wait for the answers, because the web task is started immediately.
        if ( ActivityCompat.checkSelfPermission( this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

        if ( ActivityCompat.checkSelfPermission( this, Manifest.permission.INTERNET ) != PackageManager.PERMISSION_GRANTED ) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET}, 1);
        }

        if ( ActivityCompat.checkSelfPermission( this, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS ) != PackageManager.PERMISSION_GRANTED ) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS}, 1);
        }
        if ( ActivityCompat.checkSelfPermission( this, Manifest.permission.INSTALL_PACKAGES ) != PackageManager.PERMISSION_GRANTED ) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INSTALL_PACKAGES}, 1);
        }


        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy( builder.build() );

        btnSkipBtn = findViewById(R.id.btnSkip);
        btnSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OPEN LOGIN PAGE
                Intent loginPage = new Intent(view.getContext(), LogInActivity.class);
                startActivity(loginPage);
                // Finishing the intro keeps Back on the login screen from returning here.
                finish();
            }
        });

        // ProcChkNum must be set before the constructor runs, because the constructor picks the
        // URL from it and sends the request at once.
        ProcChkNum = GET_PACKAGE_ALL_ITEM_DATA;
        mAuthTask = new WebUrlTask( "", "");
        // The null argument is ignored; doInBackground takes no input.
        mAuthTask.execute((Void) null);


    }

    @Override
    public void onPause(){
        super.onPause();
    }


    /**
     * Chains the item request into the detail request after 200 ms; it does nothing unless
     * ProcChkNum is GET_ITEM_DATA, and it sets the step before building the next task for the
     * reason noted in onCreate.
     */
    private void startLoading() {
        if ( ProcChkNum == GET_ITEM_DATA ) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ProcChkNum = GET_ITEM_DET_DATA;
                    mAuthTask = new WebUrlTask( "", "");
                    mAuthTask.execute((Void) null);
                }
            }, 200);
        }
    }

    /**
     * Shows a message with a single button whose press finishes the activity; used when the
     * package reply carries no data.
     */
    private void AlarmExitProcMsg(String sMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(IntroActivity.this);
        builder.setTitle("인트로화면").setMessage(sMsg);
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Update prompt: NO ends the process, and YES opens the store listing for this package and
     * then ends the process.
     */
    private void AlarmYNProcMsg(String sMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(IntroActivity.this);
        builder.setTitle("인트로화면").setMessage(sMsg);
        builder.setNegativeButton( "NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                System.runFinalizersOnExit(true);
                // System.exit kills the whole process rather than just finishing this activity.
                System.exit(0);
            }
        }   );
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String appPackageName = IntroActivity.this.getPackageName();
                try {
                    // The market: scheme needs a store app to handle it; when none exists,
                    // ActivityNotFoundException is thrown and the web listing is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                System.runFinalizersOnExit(true);
                System.exit(0);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Variant of the update prompt whose YES opens WEBDefine.APP_DOWNLOAD_URL in a viewer, pauses
     * 500 ms on the UI thread so the viewer can start, and then exits.
     */
    private void AlarmYNProcMsg_Old(String sMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(IntroActivity.this);
        builder.setTitle("인트로화면").setMessage(sMsg);
        builder.setNegativeButton( "NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                System.runFinalizersOnExit(true);
                System.exit(0);
            }
        }   );
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                goUrlPage( WEBDefine.APP_DOWNLOAD_URL );
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                System.runFinalizersOnExit(true);
                System.exit(0);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Writes sApkName to apkupdate.dat in the app's internal files directory, replacing any
     * earlier content because append is false; sBaseApkName is not written.
     */
    public void SaveApkName( String sApkName, String sBaseApkName ) {
        String sFileName = getApplicationContext().getFilesDir().getPath().toString() + "/apkupdate.dat";
        File sfFileName = new File(sFileName);
        if ( !sfFileName.exists() ) {
            try {
                sfFileName.createNewFile();
            } catch ( IOException e ) {
                e.printStackTrace();
            }
        }
        try {
            BufferedWriter buf = new BufferedWriter(new FileWriter(sfFileName, false));
            buf.write( sApkName );
            buf.close();
        }  catch ( IOException e ) {
            e.printStackTrace();
        }
    }

    private String  mCurApkName = "";
    /**
     * Reads apkupdate.dat line by line, splits each line on '|', and keeps the first field of the
     * last line; for lines "a.apk|x" and "b.apk" the result is "b.apk". A missing or empty file
     * leaves mCurApkName as "".
     */
    public void LoadApkName( ) {
        String sFileName = getApplicationContext().getFilesDir().getPath().toString() + "/apkupdate.dat";
        mCurApkName = "";
        File sfFileName = new File( sFileName );
        if ( sfFileName.exists() ) {
            try {
                FileReader readerFile = new FileReader(sfFileName);
                BufferedReader br = new BufferedReader( readerFile );
                String line = "";
                while ((line = br.readLine()) != null) {
                    String[] sCurRec = line.split("\\|");
                    mCurApkName = sCurRec[0];
                    if ( sCurRec.length > 1 ) mCurApkName = sCurRec[0];
                }
                br.close();
                readerFile.close();
            }  catch ( IOException e ) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Base download URL; onPostExecute replaces mDownFullUrl with this base plus the file name the
     * server reports.
     */
    private final String mDownMainUrl = "http://update.example/appupload/";
    private String mDownFullUrl = "http://update.example/appupload/2021_1_12_16_38_42.apk";

    String[] REQUIRED_PERMISSIONS = new String[] {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    private static final int PERMISSIONS_REQUEST_CODE = 100;
    private DownloadsFile   mDnFile = null;

    /**
     * Only one download can start per activity instance, because mDnFile is assigned here and
     * never cleared.
     */
    private void StartFileDownLoad( String sUrl ) {
        if ( mDnFile != null ) return;
        mDnFile = new DownloadsFile();
        mDnFile.execute(sUrl);
    }

    /**
     * Shows a non-cancelable progress dialog, copies the URL's content to fdapp.apk at the
     * external storage root on a background thread, then dismisses the dialog and launches the
     * installer.
     */
    public class DownloadsFile extends AsyncTask<String,Void,Void> {
        String LogOutTxt = "";
        private ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("Starting download");
            pDialog = new ProgressDialog(IntroActivity.this);
            pDialog.setMessage("App Downloading...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected Void doInBackground(String...sUrls) {
            try {
                String rootPath = Environment.getExternalStorageDirectory().toString();
                System.out.println("Downloading");
                URL url = new URL(sUrls[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                int lengthOfFile = conection.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // Written on the background thread and read in onPostExecute, which AsyncTask runs
                // on the main thread after doInBackground returns.
                mDownFullFileName = rootPath + "/fdapp.apk";
                File nfile=new File(mDownFullFileName );
                // Tries three deletions in turn: the plain path, the canonical path, and finally
                // deleteFile with the bare name, which refers to the app's internal files
                // directory.
                if ( nfile.exists() ) {
                    nfile.delete();
                    if ( nfile.exists() ) {
                        nfile.getCanonicalFile().delete();
                        if ( nfile.exists() ) {
                            getApplicationContext().deleteFile( nfile.getName() );
                        }
                    }
                }
                // Waits one second after the deletion attempts before the new file is opened for
                // writing.
                try { Thread.sleep(1000); } catch (Exception e) { e.printStackTrace(); }
                OutputStream output = new FileOutputStream( mDownFullFileName );
                byte[] data = new byte[1024];
                int count;
                // Copies in 1 KB chunks until read returns -1 at end of stream.
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            pDialog.dismiss();
            // IntentInstall3 also ends the process right after starting the installer.
            IntentInstall3( mDownFullFileName );
        }
    }

    private String  mDownFullFileName = "";

    /**
     * Thread that notes the installed version, runs pm install -r on the local APK, then polls
     * until the version changes and the app leaves the foreground, and finally finishes the
     * activity. The constructor sets RunLiveFlag to true, and setting it to false ends the loop at
     * its next check.
     */
    public class UpdateLive extends Thread {
        String  mLocalApkPath = "";
        public UpdateLive( String sLocalApkPath ) {
            RunLiveFlag = true;
            mLocalApkPath = sLocalApkPath;
        }
        @Override
        public void run() {
            String curVersion = "";
            long ctime = System.currentTimeMillis();
            long ctickTime = LIVE_CHECK_TIME;

            try {
                curVersion = appInstalledVersion( APP_PACKAGE_NAME );
                sleep(3000);
                // -r replaces the already installed package; waitFor blocks this thread until the
                // command exits.
                String sCmd = "pm install -r " + mLocalApkPath;
                Runtime.getRuntime().exec( sCmd, null).waitFor();
                sleep(1000);
            }   catch ( Exception e ) {
                try {
                    e.printStackTrace();
                } catch ( Exception e1 ) {
                    Log.e("Update Live", "Exception :" + e1.toString() );
                }
            }

            try { sleep(1000); } catch ( Exception e ) { Log.e("Update Live", "Exception :" + e.toString() ); }

            // The first detected change waits 2 s before the foreground check; later passes wait
            // 10 s each.
            int iniFlag = 1;

            // Wait until the installed version changes, then stop once the app is no longer in the foreground
            while ( RunLiveFlag ) {
                try {
                    // For example, if the version was "1.0" before the install and "1.1" now, this
                    // branch runs; while the version is unchanged the loop rechecks every 500 ms.
                    // If the package was not found before and still is not, both values are "" and
                    // the loop keeps waiting.
                    if ( !appInstalledVersion( APP_PACKAGE_NAME ).equals(curVersion) ) {
                        if ( iniFlag == 1 ) {
                            sleep( 2000 );
                            iniFlag = 0;
                        }
                        else sleep( 10000 );
                        if ( RunLiveFlag == true ) {
                            // While the app is still in the foreground the loop continues; once it
                            // is not, the loop ends.
                            if (isAppRunning(getApplicationContext()) == true) {

                            }
                            else {
                                break;
                            }
                        }
                        else {
                            break;
                        }
                    }
                    else { sleep( 500 ); }
                    ctime = System.currentTimeMillis();
                } catch (Exception e) {
                    Log.e("Update Live", "Exception :" + e.toString() );
                    break;
                }
            }
            // finish is called from this worker thread, not the main thread.
            finish();

        }
    }

    private boolean RunLiveFlag = false;
    private long LIVE_CHECK_TIME = 120000;
    /**
     * Used both for the version lookup and for matching process names, so it must equal the
     * installed package name.
     */
    private final String APP_PACKAGE_NAME = "com.elmemex.starfil";
    /**
     * Returns the package's versionName, or "" when the package is not installed; the
     * GET_ACTIVITIES flag also loads activity info, which this method does not use.
     */
    private String appInstalledVersion( String sPackageName) {
        String sVersion = "";
        PackageManager pm = getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo( sPackageName, PackageManager.GET_ACTIVITIES);
            sVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            sVersion = "";
        }
        return sVersion;
    }

    /**
     * True only when a process named APP_PACKAGE_NAME has importance 100, the value of
     * RunningAppProcessInfo.IMPORTANCE_FOREGROUND; background or absent processes give false.
     */
    private boolean isAppRunning( Context _context ){
        ActivityManager amm = (ActivityManager)  _context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = amm.getRunningAppProcesses();
        for ( int rep = 0; rep < list.size(); rep++ ) {
            if ( list.get(rep).processName.equals(APP_PACKAGE_NAME) == true ) {
                if ( list.get(rep).importance == 100 ) return true;
            }
        }
        return false;
    }

    /**
     * Opens the APK through ACTION_VIEW with the package-archive MIME type, started from the
     * static application context.
     */
    private void IntentInstall(String sFullFileName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(sFullFileName)),
                "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The package-name URI given to the constructor is replaced by setDataAndType; this is started
     * from the activity itself, so no NEW_TASK flag is set.
     */
    public void IntentInstall2(String sFullFileName) {
        Uri packageURI = Uri.parse(getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW,packageURI);
        intent.setDataAndType(Uri.fromFile(new File(sFullFileName)),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }


    /**
     * Picks the intent by API level: from N on it uses ACTION_INSTALL_PACKAGE with a read grant,
     * and before N it uses ACTION_VIEW with the APK MIME type and NEW_TASK. In both cases the
     * process exits right after the installer is started.
     */
    private void IntentInstall3( String sApkPath) {
        File file = new File(sApkPath);
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkURI = Uri.fromFile(file);
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(apkURI);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            Uri apkURI = Uri.fromFile(file);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(apkURI, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        System.runFinalizersOnExit(true);
        System.exit(0);
    }

    /**
     * One request/response cycle: the constructor sends the request, doInBackground waits for the
     * reply, and onPostExecute parses it into HomeApp according to ProcChkNum.
     */
    public class WebUrlTask extends AsyncTask<Void, Void, Boolean> {

        private final String mUrlParam1;
        private final String mUrlParam2;
        private       String mWebResStr;
        private       boolean mReturnFlag;
        private       boolean mExistFlag;
        private       boolean mOkResFlag;

        /**
         * The anonymous listener captures the task that created webProc, so webProc must be null
         * when a new task is built, or the reply would set the flags of an older task;
         * onPostExecute and onCancelled keep this true.
         */
        WebUrlTask( String sUrlParam1, String sUrlParam2) {
            mUrlParam1  = sUrlParam1;
            mWebResStr  = "";
            mUrlParam2  = sUrlParam2;
            mReturnFlag = false;
            mExistFlag  = false;
            mOkResFlag  = false;

            if ( webProc == null ) {
                webProc = new WebProc(context, new WebProc.OnResultListener() {
                    @Override
                    public void OnWebReturn(String s, String sData, boolean ok, String msg) {
                        if ( ProcChkNum == GET_ITEM_DATA ) {
                            if ( sData.indexOf(WEBDefine.RES_DATA_OK) > -1 ) {
                                mWebResStr = sData;
                                mReturnFlag = true;
                                mExistFlag  = true;
                            }
                            else if ( sData.indexOf(WEBDefine.RES_DATA_NONE) > -1 ) {
                                mWebResStr  = "";
                                mReturnFlag = true;
                                mExistFlag  = false;
                            }
                        }
                        else if ( ProcChkNum == GET_ITEM_DET_DATA ) {
                            if ( sData.indexOf(WEBDefine.RES_DATA_OK) > -1 ) {
                                mWebResStr = sData;
                                mReturnFlag = true;
                                mExistFlag  = true;
                            }
                            else if ( sData.indexOf(WEBDefine.RES_DATA_NONE) > -1 ) {
                                mWebResStr  = "";
                                mReturnFlag = true;
                                mExistFlag  = false;
                            }
                        }
                        else if ( ProcChkNum == GET_PACKAGE_ALL_ITEM_DATA ) {
                            if ( sData.indexOf(WEBDefine.RES_DATA_OK) > -1 ) {
                                mWebResStr = sData;
                                mReturnFlag = true;
                                mExistFlag  = true;
                                mOkResFlag  = true;
                            }
                            else if ( sData.indexOf(WEBDefine.RES_DATA_NONE) > -1 ) {
                                mWebResStr  = "";
                                mReturnFlag = true;
                                mExistFlag  = false;
                                mOkResFlag  = true;
                            }
                        }
                        // Set on every reply, so a reply with neither marker still ends the
                        // polling, leaving mExistFlag false.
                        mReturnFlag = true;
                    }

                    @Override
                    public void OnWebReturnInBackground(String s, String s1) {

                    }
                }, false);
            }

            // For any other ProcChkNum no request is sent, and mReturnFlag stays false, so
            // doInBackground keeps polling.
            String sGetWebUrl = "";
            if ( ProcChkNum == GET_ITEM_DATA ) {
                sGetWebUrl = WEBDefine.GETITEM_URL;
                webProc.setURL(sGetWebUrl);
                webProc.SendWeb( "", "" );
            }
            else if ( ProcChkNum == GET_ITEM_DET_DATA ) {
                sGetWebUrl = WEBDefine.GETITEM_DET_URL;
                webProc.setURL(sGetWebUrl);
                webProc.SendWeb( "", "" );
            }
            else if ( ProcChkNum == GET_PACKAGE_ALL_ITEM_DATA ) {
                sGetWebUrl = WEBDefine.GETPACKAGE_ALLITEM_URL;
                webProc.setURL(sGetWebUrl);
                webProc.SendWeb( "", "" );
            }
        }


        /**
         * Polls mReturnFlag every 300 ms and returns false if interrupted. With both params "", no
         * entry's first field matches, so the loop falls through and the task returns true;
         * onPostExecute does not read the result.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Wait for the web result callback
                while ( mReturnFlag == false ) {
                    Thread.sleep( 300 );
                }
            } catch (InterruptedException e) {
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
            // Clearing both references lets the next task build a fresh WebProc.
            mAuthTask = null;
            webProc   = null;

            // Each chunk between "<res>" separators that contains DATA_DIV_STR needs at least six
            // fields; with fields a,b,c,d,e,f the call is AddItemInfo(a,b,d,e,f,c). Chunks without
            // the separator are skipped.
            if ( ProcChkNum == GET_ITEM_DATA ) {
                if ( mExistFlag ) {
                    String[] sCurItmList = mWebResStr.split( "<res>" );
                    if ( sCurItmList.length > 0 ) {
                        HomeApp ihmApp = (HomeApp) getApplication();
                        for ( int rep = 0; rep < sCurItmList.length; rep++ ) {
                            if ( sCurItmList[rep] != null ) {
                                if ( sCurItmList[rep].indexOf( WEBDefine.DATA_DIV_STR ) > -1 ) {
                                    String[] sCurRec = sCurItmList[rep].split( WEBDefine.DATA_DIV_STR );
                                    ihmApp.AddItemInfo( sCurRec[0], sCurRec[1],
                                                        sCurRec[3], sCurRec[4], sCurRec[5], sCurRec[2] );
                                }

                            }
                        }
                    }
                }
            }
            else if ( ProcChkNum == GET_ITEM_DET_DATA ) {
                if ( mExistFlag ) {
                    String[] sCurItmList = mWebResStr.split( "<res>" );
                    if ( sCurItmList.length > 0 ) {
                        HomeApp ihmApp = (HomeApp) getApplication();
                        for ( int rep = 0; rep < sCurItmList.length; rep++ ) {
                            if ( sCurItmList[rep] != null ) {
                                if ( sCurItmList[rep].indexOf( WEBDefine.DATA_DIV_STR ) > -1 ) {
                                    String[] sCurRec = sCurItmList[rep].split( WEBDefine.DATA_DIV_STR );
                                    // Only fields 0, 2 and 3 are passed, so a detail record needs
                                    // at least four fields, and field 1 is ignored.
                                    ihmApp.AddDetItemInfo( sCurRec[0], sCurRec[2], sCurRec[3] );
                                }

                            }
                        }
                    }
                }
            }
            else if ( ProcChkNum == GET_PACKAGE_ALL_ITEM_DATA ) {
                if ( mExistFlag ) {
                    HomeApp ihmApp = (HomeApp) getApplication();

                    // The lists are emptied first so that reloading does not add duplicate
                    // entries.
                    ihmApp.ClearAllList();

                    // Index 1 is the text after the first RES_ITEMINFO_GROUP marker, up to its
                    // next occurrence if there is one; the reply must contain the marker, since
                    // otherwise the array has a single element and index 1 throws.
                    String[] sComList = mWebResStr.split( WEBDefine.RES_ITEMINFO_GROUP );
                    String[] sResRec = sComList[1].split( "<res>" );
                    if ( sResRec.length > 0 ) {
                        for ( int rep = 0; rep < sResRec.length; rep++ ) {
                            if ( sResRec[rep] != null ) {
                                if ( sResRec[rep].indexOf( WEBDefine.DATA_DIV_STR ) > -1 ) {
                                    String[] sCurRec = sResRec[rep].split( WEBDefine.DATA_DIV_STR );
                                    ihmApp.AddItemInfo( sCurRec[0], sCurRec[1],
                                                        sCurRec[3], sCurRec[4], sCurRec[5], sCurRec[2] );
                                }
                            }
                        }
                    }

                    // Same group parsing as above, with the detail marker and AddDetItemInfo's
                    // field order.
                    sComList = mWebResStr.split( WEBDefine.RES_ITEMDET_GROUP );
                    sResRec = sComList[1].split( "<res>" );
                    if ( sResRec.length > 0 ) {
                        for ( int rep = 0; rep < sResRec.length; rep++ ) {
                            if ( sResRec[rep] != null ) {
                                if ( sResRec[rep].indexOf( WEBDefine.DATA_DIV_STR ) > -1 ) {
                                    String[] sCurRec = sResRec[rep].split( WEBDefine.DATA_DIV_STR );
                                    ihmApp.AddDetItemInfo( sCurRec[0], sCurRec[2], sCurRec[3] );
                                }
                            }
                        }
                    }

                    sComList = mWebResStr.split( WEBDefine.RES_PACKAGE_GROUP );
                    sResRec = sComList[1].split( "<res>" );
                    if ( sResRec.length > 0 ) {
                        for ( int rep = 0; rep < sResRec.length; rep++ ) {
                            if ( sResRec[rep] != null ) {
                                if ( sResRec[rep].indexOf( WEBDefine.DATA_DIV_STR ) > -1 ) {
                                    String[] sCurRec = sResRec[rep].split( WEBDefine.DATA_DIV_STR );
                                    // Package records need at least ten fields; field 9 is passed
                                    // fourth, ahead of fields 3 to 8.
                                    ihmApp.AddPackageInfo( sCurRec[0], sCurRec[1],
                                                           sCurRec[2], sCurRec[9], sCurRec[3], sCurRec[4], sCurRec[5], sCurRec[6], sCurRec[7], sCurRec[8]
                                                            );


                                }
                            }
                        }
                    }

                    boolean  bOpenLogin = false;
                    // The text after RES_UPDATE_VERSION is taken as the server's version name. If
                    // the installed version is "1.0" and the server sends "1.1", the update prompt
                    // is shown; if they are equal, the installed version is "", or the marker is
                    // absent, login opens.
                    String[] sReqData = mWebResStr.split( WEBDefine.RES_UPDATE_VERSION );
                    if ( sReqData.length > 1 ) {
                        String curVersion = appInstalledVersion( APP_PACKAGE_NAME );

                        mCurApkName = sReqData[1];

                        if ( curVersion.length() > 0 && !mCurApkName.equals( curVersion )) {
                            String sMsg = "현재버전[" + curVersion + "]이 새버전[" + mCurApkName + "]으로 업데이트되었습니다.\n신규버전으로 업데이트하겠습니까?";

                            String[] sFNameList = mWebResStr.split( WEBDefine.RES_UPDATE_FILENAME );
                            // The download URL is built from the base and the text after
                            // RES_UPDATE_FILENAME, which the reply must contain whenever versions
                            // differ.
                            mDownFullUrl = mDownMainUrl + sFNameList[1];
                            AlarmYNProcMsg( sMsg );
                        }
                        else {
                            bOpenLogin = true;
                        }
                    }
                    else {
                        bOpenLogin = true;
                    }

                    // Login opens after a one-second delay, and the intro is then finished.
                    if ( bOpenLogin ) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // OPEN LOGIN PAGE
                                Intent loginPage = new Intent(getApplicationContext(), LogInActivity.class);
                                startActivity(loginPage);
                                // CLOSE INTRO PAGE
                                finish();
                            }
                        }, 1000);
                    }
                }
                else {
                    // No package data at all ends in a dialog whose OK button finishes the
                    // activity.
                    AlarmExitProcMsg( "서버접속이 지연되어 종료합니다.\n다시 실행해주세요." );
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Clears the same references as onPostExecute, so a task started later begins with a fresh
         * WebProc.
         */
        @Override
        protected void onCancelled() {
            mAuthTask = null;
            webProc   = null;
        }
    }

    /**
     * Hands the URL to whatever activity handles ACTION_VIEW; startActivity throws
     * ActivityNotFoundException if none does.
     */
    public void goUrlPage( String sCurUrl ) {
        startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse(sCurUrl) )  );
    }

}
