/*
 * Shows the purchase-success screen. When the network is available it starts SyncWalletTask with
 * this activity, and the button's clicks go to OpenMyNetbargsListener. onResume sends a
 * screen-view hit to the analytics tracker.
 */
package com.DalvaDex.Obranor.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Button;

import com.DalvaDex.Obranor.R;
import com.DalvaDex.Obranor.d.NetworkUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class BuySuccessActivity extends BaseActivity {
    ProgressDialog progressDialog;
    String buyUrl;
    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        c().a(true);
        setContentView(R.layout.activity_buysuccess);
        tracker = ((AppController) getApplication()).getTracker();

        Button btn = (Button) findViewById(R.id.btn_Mynetbargs);
        // Offline, the sync is skipped with no message; the screen and its button still appear.
        if (NetworkUtils.isNetworkAvailable(this))
            new SyncWalletTask(BuySuccessActivity.this).execute();

        btn.setOnClickListener(new OpenMyNetbargsListener(this));
    }

    @Override
    protected void onResume() {
        tracker.setScreenName(getString(R.string.title_activity_buy_success));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }
}
