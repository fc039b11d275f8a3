/*
 * Shows a fixed about screen whose text view holds the app name and a version string, and reports
 * the screen to EasyTracker by calling activityStart in onStart and the tracker's stop counterpart
 * in onStop.
 */
package com.obranor.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import com.DalvaDex.Obranor.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.obranor.base.AnalyticsActivity;

public class AboutAppActivity extends AnalyticsActivity {
    private ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = getSupportActionBar();
        actionBar.a(true);
        setContentView(R.layout.activity_aboutapp);

        TextView aboutText = (TextView) findViewById(R.id.abouttext);
        // The version is a literal joined to the name, not read from the package, so it has to be
        // edited by hand whenever the release number changes.
        aboutText.setText("کوپنو" + "، نسخه " + "1.1.2");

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
