/*
 * Shows a page in a full-screen WebView inside the parent BKGameUIActivity, loading the URL from
 * the "helpFilePath" extra. When a "backstring" extra is present, the title bar gets a back button
 * whose icon comes from "backid", and it returns to the last view; otherwise the title bar is
 * empty. The parent's loading screen is removed on start and shown again on pause.
 */
package com.dorrefen.lordsandknights.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.dorrefen.lkclientbeta.R;

/**
 * Shows a WebView.
 */
public class BKHelpViewActivity extends BKTabTitleBarActivity {

    public WebView webview;
    private BKGameUIActivity act;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        act = (BKGameUIActivity)getParentActivity();

        webview = new WebView(this);
        setContentView(webview);
        initTitleBar();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onStart() {
        super.onStart();
        act.destroyLoadingScreen();
    }

    protected void onPause() {
        super.onPause();
        act.showLoadingScreen(this);
    }

    public void initTitleBar() {
        String title = "";
        // Stays empty when the intent has no extras.
        String url = "";
        String backToActivity = null;
        int backButtonResource = 0;
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            extras.getString(title);
            url = extras.getString("helpFilePath");
            backToActivity = extras.getString("backstring");
            backButtonResource = extras.getInt("backid");
        }

        webview.loadUrl(url);
        
        if (!(backToActivity == null)) {
            // getInt returns 0 for a missing "backid", which selects the barmap icon.
            if(backButtonResource == 0){
		act.initTitleBarWithLeftButton("", false, R.drawable.barmap);
	    } else {
		act.initTitleBarWithLeftButton("", false, backButtonResource);
	    }
            act.getTitleBarLeftButton().setOnClickListener(titleBarLeftButtonClickHandler);
        } else {
            act.initTitleBar("");
        }
    }

    private android.view.View.OnClickListener titleBarLeftButtonClickHandler = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v){
            act.switchBackToLastView();
        }
    };
}
