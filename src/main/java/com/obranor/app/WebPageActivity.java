/*
 * Displays one of three fixed pages in a WebView, chosen by the "page_name" extra; each name sets
 * pageUrl and pageTitle. The title is shown in the layout and reported as the screen name in
 * onStart. When online, a cancelable progress dialog is shown and PageWebViewClient receives this
 * activity. When offline, a toast is shown and the activity finishes.
 */
package com.obranor.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.DalvaDex.Obranor.R;
import com.obranor.base.AnalyticsActivity;
import com.obranor.util.NetworkChecker;

public class WebPageActivity extends AnalyticsActivity {

    private android.support.v7.a.a actionBar;
    String pageUrl = null;
    String pageTitle = null;

    private boolean connected;

    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Support action bar held by the base activity
        actionBar = a.b();
        actionBar.a(true);

        setContentView(R.layout.activity_webpage);

        // The launching intent must carry extras with "page_name": null extras throw here, and a
        // switch on a null String throws NullPointerException.
        String pageName = getIntent().getExtras().getString("page_name");

        // Any other name matches no case, which leaves both pageUrl and pageTitle null.
        switch (pageName){
            case "about":
                pageUrl = "http://shop.example/tehran/page/about/from_android:1";
                pageTitle = "درباره فروشگاه نمونه";
                break;

            case "rules":
                pageUrl = "http://shop.example/tehran/page/term-and-conditions/from_android:1";
                pageTitle = "قوانین و مقررات";
                break;

            case "contact":
                pageUrl = "http://shop.example/tehran/contactus/from_android:1";
                pageTitle = "تماس با ما";
                break;
        }

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(pageTitle);

        NetworkChecker nc = new NetworkChecker(this);
        connected = nc.isConnected();

        if (connected){

            WebView webView = (WebView) findViewById(R.id.webView);

            // The dialog is shown before loading starts, and its cancel listener is attached once
            // loading has been requested.
            progressDialog = new ProgressDialog(WebPageActivity.this);
            progressDialog.setMessage(getString(R.string.dialog_loading));
            progressDialog.setCancelable(true);
            progressDialog.show();

            webView.setWebViewClient(new PageWebViewClient(this));

            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(pageUrl);

            progressDialog.setOnCancelListener(new WebPageCancelListener(this));

        }else{

            Toast.makeText(this, getResources().getString(R.string.err_toast_InternetConnection), Toast.LENGTH_SHORT).show();
            finish();

        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Report the page title as the screen name to analytics
        com.google.a.a.a.bf mTracker = com.google.a.a.a.p.a((Context) this);
        // The screen name is set on the tracker before the hit is sent so the hit carries it; it
        // is null for unknown page names.
        mTracker.a("&cd", pageTitle);
        mTracker.a(com.google.a.a.a.au.b().a());
    }

    @Override
    public void onStop() {
        super.onStop();

        com.google.a.a.a.p.a((Context) this).a();
    }

}
