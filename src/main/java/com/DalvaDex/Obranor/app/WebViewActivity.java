/*
 * Opens one of three fixed web pages in a WebView, chosen by the page_name extra, and sets the
 * action bar title to match. With a network it shows a cancelable loading dialog, attaches a
 * WebViewPageClient and a LoadingCancelListener built with this activity, then loads the page.
 * Without a network it shows a toast and closes.
 */
package com.DalvaDex.Obranor.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.DalvaDex.Obranor.R;
import com.DalvaDex.Obranor.utils.NetworkUtils;

public class WebViewActivity extends BaseActivity {

    private String pageUrl = null, pageTitle = null;
    ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);


        String pageName = getIntent().getExtras().getString("page_name");

        android.support.v7.a.a_2 actionBar = c();

        // The keys contact, rules and about each set both the address and the title; any other key
        // leaves both at null.
        switch (pageName) {
            case "contact":
                pageUrl = "http://deals.example/tehran/contactus/from_android:1";
                pageTitle = "تماس با ما";
                break;
            case "rules":
                pageUrl = "http://deals.example/tehran/page/term-and-conditions/from_android:1";
                pageTitle = "قوانین و مقررات";
                break;
            case "about":
                pageUrl = "http://deals.example/tehran/page/about/from_android:1";
                pageTitle = "درباره کوپینو";
        }

        actionBar.a(pageTitle);


        if (NetworkUtils.isNetworkAvailable(this)) {

            WebView myWebView = (WebView) findViewById(R.id.webView);

            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.dialog_loading));
            loadingDialog.setCancelable(true);
            // The dialog is shown before loading starts and the user can dismiss it; its cancel
            // listener is attached just below, after loadUrl.
            loadingDialog.show();

            WebViewPageClient webViewPageClient = new WebViewPageClient(this);
            myWebView.setWebViewClient(webViewPageClient);

            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.loadUrl(pageUrl);

            LoadingCancelListener loadingCancelListener = new LoadingCancelListener(this);
            loadingDialog.setOnCancelListener(loadingCancelListener);

        } else {
            Toast.makeText(this, R.string.toast_no_internet_connection, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

}
