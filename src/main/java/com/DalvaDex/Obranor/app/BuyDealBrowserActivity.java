/*
 * Opens a deal's purchase page. It reads the buyUrl extra and, when the network is reachable,
 * starts LoadDealTask with this activity; otherwise it shows a no-connection toast and closes.
 */
package com.DalvaDex.Obranor.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.a.a_2;
import android.webkit.WebView;
import android.widget.Toast;

import com.DalvaDex.Obranor.R;
import com.DalvaDex.Obranor.d.NetworkUtils;

public class BuyDealBrowserActivity extends BaseActivity {
    private a_2 actionBar;
    WebView webView;
    ProgressDialog progressDialog;
    String buyUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = c();
        actionBar.a(true);
        setContentView(R.layout.activity_buydealbrowser);
        Bundle bundle = this.getIntent().getExtras();
        // The intent must carry extras; if the bundle is null, getString throws a
        // NullPointerException before any network check.
        buyUrl = bundle.getString("buyUrl");

        if (NetworkUtils.isNetworkAvailable(this))
            new LoadDealTask(this).execute();
        else {
            Toast.makeText(this, "عدم اتصال به اینترنت", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
