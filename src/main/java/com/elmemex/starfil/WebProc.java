/*
 * Posts a command's parameters and optional file parameters to a stored URL on a background
 * AsyncTask, then hands the raw reply to a listener twice: first on the worker thread, then on the
 * main thread with a success flag. Each SendWeb overload builds a new WebTask per call. setURL has
 * to be called before any request runs, because every task reads the shared url field.
 */
package com.elmemex.starfil;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

public class WebProc   {
    private Context mContext;
    private String url ;
    private OnResultListener mResultListener;
    private boolean mShowErrMsgbox = false;

    public WebProc(Context context, OnResultListener listener, boolean bShowErrMsg) {
        mContext = context;
        mResultListener = listener;
        mShowErrMsgbox = bShowErrMsg;
    }

    /**
     * The url field is read only when a task's doInBackground runs. Calling this while a request
     * is still queued changes where that request is sent.
     */
    public void setURL(String strURL) {
        url = strURL;
    }

    public interface OnResultListener {
        /**
         * Runs on the main thread after parsing. ok is true only when the reply is non-empty and
         * ProcBase reports success.
         */
        void OnWebReturn(String strCmd, String strReturn, boolean ok, String msg);
        /**
         * Runs on the worker thread right after the HTTP call and before OnWebReturn, so an
         * implementation must not touch views here.
         */
        void OnWebReturnInBackground(String strCmd, String strReturn);
    }

    /**
     * An AsyncTask instance can be executed only once, so each SendWeb call creates a fresh task
     * with its own command and parameters.
     */
    private class WebTask extends AsyncTask<String, Void, String> {
        String mStrCmd = "";
        HashMap<String,String> mParm = null;
        HashMap<String,String> mParmFile = null;

        public void SetLoding(Context context, String aTitle) {

        }

        public void SetParam(HashMap<String,String> aParm,HashMap<String,String> aParmFile) {
            mParm = aParm;
            mParmFile = aParmFile;
        };

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String strRetValue;
            // The command is not passed to the HTTP call below. It only tags the reply for the
            // listener.
            mStrCmd = params[0];

            // Whatever this returns, null included, goes to both callbacks unchanged.
            strRetValue = new SendHttp().postHttpClientToString(url, mParm,mParmFile);

            OnWebReturnInBackground(mStrCmd, strRetValue);

            return strRetValue;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Runs on the main thread with the value that doInBackground returned.
            OnWebReturn(mStrCmd, result);
        }

    }

    protected void OnWebReturn(String strCmd, String strReturn)
    {
        boolean ok = false;
        String msg = "fail.";

        // A null or empty reply skips parsing, so ok stays false.
        if( (strReturn != null) && (strReturn.isEmpty()==false) ) {
            ProcBase base = new ProcBase();
            base.Parsing(strReturn);
            ok = base.IsSuccess();
        }

        // With no listener the result is discarded.
        if( mResultListener != null)
            mResultListener.OnWebReturn(strCmd, strReturn, ok, msg);
    }

    protected void OnWebReturnInBackground(String strCmd, String strReturn) {
        if( mResultListener != null)
            mResultListener.OnWebReturnInBackground(strCmd, strReturn);
    }

    public void SendWeb(String strCmd,String strLoding)
    {
        SendWeb(strCmd,null, null,strLoding);
    }

    public void SendWeb(String strCmd, HashMap<String,String> kv,String strLoding)
    {
        SendWeb(strCmd, kv,null, strLoding);
    }

    /**
     * Passing null for strLoding skips SetLoding.
     */
    public void SendWeb(String strCmd, HashMap<String,String> kv,HashMap<String,String> kvFile,String strLoding)
    {
        WebTask task = new WebTask();
        if( strLoding != null )
            task.SetLoding(mContext, strLoding);
        task.SetParam(kv, kvFile);

        // execute uses AsyncTask's default serial executor, so requests sent this way run one
        // after another.
        task.execute(strCmd);
    }

    public void SendWeb(String strCmd ,HashMap<String,String> kv,String strLoding, boolean isMulti)
    {
        SendWeb(strCmd,kv, null,strLoding,isMulti);
    }

    public void SendWeb(String strCmd , HashMap<String,String> kv,HashMap<String,String> kvFile,String strLoding, boolean isMulti)
    {
        WebTask task = new WebTask();
        if( strLoding != null )
            task.SetLoding(mContext, strLoding);
        task.SetParam(kv, kvFile);

        // When isMulti is true the request runs on the shared thread pool, in parallel with other
        // requests, instead of waiting in the serial queue.
        if( isMulti)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,strCmd);
        else
            task.execute(strCmd);
    }
}
