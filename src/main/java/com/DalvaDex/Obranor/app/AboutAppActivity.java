/*
 * Shows the installed version name after a fixed label in the about screen's text view, and
 * reports a screen view to the shared analytics tracker each time the screen resumes.
 */
package com.DalvaDex.Obranor.app;

import android.os.Bundle;
import android.widget.TextView;

import com.DalvaDex.Obranor.R;
import com.DalvaDex.Obranor.util.AppUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AboutAppActivity extends BaseActivity {

	private Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_app);
		tracker = ((AppController)getApplication()).getTracker();

		String appVersion = AppUtils.getVersionName(this);
		((TextView) findViewById(R.id.abouttext)).setText("کوپن‌یار، نسخه " + appVersion);

	}

	@Override
	protected void onResume() {
		// The screen view is sent on every return to the foreground, not just on creation, and the
		// hit goes out before super.onResume runs.
		tracker.setScreenName(getString(R.string.title_activity_about_app));
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		super.onResume();
	}
}
