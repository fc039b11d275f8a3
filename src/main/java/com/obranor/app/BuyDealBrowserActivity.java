/*
 * Reads an expiry date and a purchase URL from the intent and checks connectivity. If offline it
 * shows a toast and finishes; if online it starts LoadBuyUrlTask with this activity. The webView
 * and progressDialog fields are not assigned in this class.
 */
package com.obranor.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.DalvaDex.Obranor.R;
import com.obranor.base.AnalyticsActivity;
import com.obranor.util.NetworkChecker;

public class BuyDealBrowserActivity extends AnalyticsActivity {
    private ActionBar actionBar;
    WebView webView;
    ProgressDialog progressDialog;

    String expireDate;

    NetworkChecker networkChecker;
    /**
     * Boxed Boolean that starts false and is replaced by the checker's result in onCreate.
     */
    Boolean connected = false;

    String buyUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = getSupportActionBar();
        actionBar.a(true);
        setContentView(R.layout.activity_buydealbrowser);

        expireDate = getIntent().getExtras().getString("expire_date");
        buyUrl = getIntent().getExtras().getString("buyUrl");
        Log.d("expire_date", expireDate + "");

        networkChecker = new NetworkChecker(getApplicationContext());
        connected = networkChecker.isConnected();

        // The URL task runs only when connected; otherwise the screen closes straight after the
        // toast.
        if (!connected) {
            Toast.makeText(this, "عدم اتصال به اینترنت", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            new LoadBuyUrlTask(this).execute();
        }

    }
}
