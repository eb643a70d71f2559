/*
 * Shows the current member's recommender tree as a web page in a WebView, with a button that steps
 * back through the page history. onCreateView reads the member fields from HomeApp and configures
 * the WebView with JavaScript and pinch zoom. It then loads CHUCHEON_TREEVIEW_URL with the member
 * ID appended, and WebViewClientClass keeps later links loading in the same view.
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

public class ChuTreeViewFragment extends Fragment implements ListViewCoalAdapter.ListBtnClickListener{

    View view;
    private WebView mWebView;

    private Context context;
    private final int GET_ITEM_DATA = 1;
    private int ProcChkNum = 0;
    private Button btnBackBtn;

    ArrayList<clsItem> clsItmList = new ArrayList<clsItem>();

    /**
     * Used as the title of the alert shown by AlarmMsg.
     */
    public String sgTitleName = "추천인계보도";
    public String smMemID = "";      //회원아이디
    public String smCenID = "";      //센터아이디
    public String smMemName = "";      //회원이름

    private boolean StartResumeFlag = false;
    private boolean NotProcessOutFlag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_chutreeview, container, false);

        context = container.getContext();

        // Read here because the URL built below appends smMemID.
        HomeApp appData = (HomeApp)getActivity().getApplicationContext();
        smMemID = appData.getUserID();            //전역변수 회원아이디
        smCenID = appData.getCenID();             //전역변수 센터아이디
        smMemName = appData.getUserName();       //전역변수 회원이름

        btnBackBtn = view.findViewById(R.id.btnCoalCharge);
        // The listener reads mWebView only when clicked, and by then it has been assigned a few
        // lines below.
        btnBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWebView.goBack();
            }
        });

        StartResumeFlag = false;

        mWebView = view.findViewById(R.id.wvView);
        WebSettings webSettings = mWebView.getSettings();

        // Overview mode fits the page to the screen and built-in pinch zoom lets it be enlarged,
        // while the on-screen zoom buttons stay hidden.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(true);  // 화면 확대 축소 허용
        webSettings.setBuiltInZoomControls(true); // 줌 가능하게
        webSettings.setDisplayZoomControls(false);  // 돋보기 모양은 제거

        mWebView.setVerticalScrollBarEnabled(false); // 세로 스크롤바 제거
        mWebView.setHorizontalScrollBarEnabled(false); // 가로 스크롤바 제거

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClientClass());

        // The member ID from HomeApp is appended as is, so CHUCHEON_TREEVIEW_URL must end where the
        // ID belongs. A null ID would append the text "null".
        String str = WEBDefine.CHUCHEON_TREEVIEW_URL + smMemID;
        mWebView.loadUrl(str);

        return view;

    }

    @Override
    public void onResume() {

        super.onResume();

        // Only the first resume after onCreateView changes the flag; later resumes find it already
        // true.
        if(StartResumeFlag == false){

            StartResumeFlag = true;

        }

    }

    private void AlarmMsg(String MsgStr)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(sgTitleName).setMessage(MsgStr);

        alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alert.create().show();

    }

    private class WebViewClientClass extends WebViewClient {
        /**
         * Loads every link in this same WebView, so navigation stays inside the fragment and the
         * back button can walk the history.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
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

    /**
     * The adapter's listener interface is implemented, but a button press has no effect here.
     */
    @Override
    public void onListBtnClick(int position) {

    }
}
