/*
 * Shows the purchase result screen. When online it starts LoadSuccessTask with this activity, and
 * in every case the button gets a BuySuccessClickListener. The class extends ActionBarActivity
 * directly and calls EasyTracker itself in onStart and onStop.
 */
package com.obranor.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.widget.Button;

import com.DalvaDex.Obranor.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.obranor.util.NetworkChecker;

public class BuySuccessActivity extends ActionBarActivity {
    private ActionBar actionBar;

    String successMessage;
    ProgressDialog progressDialog;

    // Check Connection
    private boolean hasInternet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = getSupportActionBar();
        actionBar.a(true);
        setContentView(R.layout.activity_buysuccess);

        Button btnMynetbargs = (Button) findViewById(R.id.btn_Mynetbargs);
        hasInternet = new NetworkChecker(this).isConnected();

        // When offline no task runs, so the screen keeps its layout defaults, while the button
        // listener is still attached below.
        if (hasInternet) {
            //Loading SuccessMessage
            new LoadSuccessTask(this).execute();
        }

        btnMynetbargs.setOnClickListener(new BuySuccessClickListener(this));
    }

    @Override
    public void onStart() {
        super.onStart();

        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EasyTracker.getInstance(this).a();
    }
}
