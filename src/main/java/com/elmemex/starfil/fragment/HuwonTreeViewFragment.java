/*
 * Shows the signed-in member's recommendation tree as a web page. onCreateView reads the member ID
 * from the HomeApp application object, sets up a WebView with JavaScript and pinch zoom, and loads
 * the tree URL with that ID appended. The back button steps the WebView back through its own
 * history. The nested WebViewClient keeps followed links inside the same WebView. AlarmMsg shows a
 * one-button dialog titled with sgTitleName.
 */
package com.elmemex.starfil.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.elmemex.starfil.HomeApp;
import com.elmemex.starfil.R;
import com.elmemex.starfil.WEBDefine;
import com.elmemex.starfil.adapter.ListViewCoalAdapter;
import com.elmemex.starfil.clsItem;

import java.util.ArrayList;

public class HuwonTreeViewFragment extends Fragment implements ListViewCoalAdapter.ListBtnClickListener  {
    View  view;

    private Context context;
    private WebView mWebView;
    private Button btnBackBtn;

    private final int GET_ITEM_DATA = 1;
    private int ProcChkNum = 0;
    ArrayList<clsItem> clsItmList = new ArrayList<clsItem>(); 

    public String sgTitleName = "추천인계보도";
    public String smMemID = "";
    public String smCenID = "";
    public String smMemName = "";
    private boolean StartResumeFlag = false;
    private boolean NotProcessOutFlag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_huwontreeview, container, false);
        // container must be non-null here; AlarmMsg later builds its dialog from this context.
        context = container.getContext();

        // The cast holds only when the application class is HomeApp; the member ID, center ID and
        // name are read from it once per view creation.
        HomeApp appData = (HomeApp) getActivity().getApplicationContext();
        smMemID = appData.getUserID();
        smCenID = appData.getCenID();
        smMemName = appData.getUserName();

        btnBackBtn = view.findViewById(R.id.btnCoalCharge);
        btnBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mWebView is assigned further down in onCreateView, which finishes before any
                // click can arrive, so the listener sees the configured view.
                mWebView.goBack(); 
            }
        });
        
        StartResumeFlag = false;

        mWebView = view.findViewById(R.id.wvView);

        WebSettings wSet = mWebView.getSettings();
        wSet.setLoadWithOverviewMode(true);
        wSet.setJavaScriptEnabled(true); 
        wSet.setLoadsImagesAutomatically(true); 
        wSet.setSupportZoom(true); 
        wSet.setBuiltInZoomControls(true);
        // Built-in zoom turns on pinch zooming, and hiding the display controls keeps the
        // on-screen zoom buttons off.
        wSet.setDisplayZoomControls(false);

        mWebView.setVerticalScrollBarEnabled(false); 
        mWebView.setHorizontalScrollBarEnabled(false); 

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClientClass());

        // The member ID is concatenated as is, so for an ID of abc the page requested is
        // HUWON_TREEVIEW_URL followed directly by abc.
        mWebView.loadUrl(WEBDefine.HUWON_TREEVIEW_URL + smMemID); 

        return view;
    }

    @Override
    public void onResume(){
        super.onResume();

        // StartResumeFlag is false from onCreateView until the first onResume after it.
        if(StartResumeFlag == false){
            StartResumeFlag = true;
        }

    }

    /**
     * Shows txt in a dialog whose only button closes it; it needs context, so it works only after
     * onCreateView.
     */
    private void AlarmMsg(String txt)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

        builder.setTitle(sgTitleName).setMessage(txt);
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private class WebViewClientClass extends WebViewClient {
        @Override

        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Links followed in the page are loaded into this same WebView rather than handed to
            // another app.
            view.loadUrl(url); 

            return false;

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon); 

        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);

        }

    }

    @Override
    public void onListBtnClick(int position) {

    }

}
