/*
 * Starting screen that initializes app state, checks the server for an update, then moves on.
 * onCreate runs the AppInitializer steps, stores a default selected category and picks the next
 * screen. That screen is MainActivity when a saved city id above 0 exists, otherwise CityActivity.
 * checkForUpdate sends an update request through VolleyController when online, and goes straight
 * to goToNextScreen when offline. The request's response and error listeners receive this
 * activity.
 */
package com.DalvaDex.Obranor.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.widget.TextView;

import com.DalvaDex.Obranor.R;
import com.DalvaDex.Obranor.model.Update;
import com.DalvaDex.Obranor.model.UpdateResult;
import com.DalvaDex.Obranor.network.VolleyController;
import com.DalvaDex.Obranor.utils.AppInitializer;
import com.DalvaDex.Obranor.utils.AppPrefs;
import com.DalvaDex.Obranor.utils.CustomFontSpan;
import com.DalvaDex.Obranor.utils.NetworkUtils;

public class SplashActivity extends BaseActivity2 {

	private int splashDelay = 1000;
	private int savedCityId;
	private Intent nextIntent;
	boolean forceUpdate, updateAvailable;
	UpdateResult updateResult;
	private android.support.v7.a.ae updateDialog;

	private com.android.a.r requestQueue;
	private boolean backPressed = false;
	private static final String TAG = MainActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		AppInitializer.initialize(this);
        AppInitializer.configure(this);
        AppInitializer.prepare(this);

		AppPrefs.setSelectedCategory(this, 1, "\u06a9\u0644 \u067e\u06cc\u0634\u0646\u0647\u0627\u062f\u0627\u062a");
		AppPrefs.applyDefaults(SplashActivity.this);
		savedCityId = AppPrefs.getCityId(this);

		// A saved city id of 0 or below is treated as no city chosen, so the user is sent to pick
		// one first.
		if (savedCityId > 0)
			nextIntent = new Intent(SplashActivity.this, MainActivity.class);
		else
			nextIntent = new Intent(SplashActivity.this, CityActivity.class);

		checkForUpdate();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the splash outright and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backPressed = true;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void checkForUpdate() {

		if (NetworkUtils.isNetworkAvailable(SplashActivity.this)) {
			com.android.a.a.o req = new UpdateRequest(this, 1,
					"https://deals.example/mobapp2/applications/update",
					new UpdateResponseListener(this),
					new UpdateErrorListener(this));
			req.a(new com.android.a.f(5000, 1, 1.0F));

			requestQueue = VolleyController.getInstance(getApplicationContext())
					.getRequestQueue();
			VolleyController.getInstance(SplashActivity.this).addToRequestQueue(req, TAG);

		} else {
			goToNextScreen();
		}
	}

	/**
	 * forceUpdate selects which Update from updateResult is shown. A forced update gets no
	 * postpone button, and the dialog is made non-cancellable either way.
	 */
	final void showUpdateDialog() {
		Update update;
		if (forceUpdate) update = updateResult.getForceUpdate();
		else update = updateResult.getUpdate();
		Typeface iranSans = Typeface.createFromAsset(this.getAssets(),
				"fonts/IRANSans.ttf");
		SpannableString title = new SpannableString(update.getTitle());
		title.setSpan(new CustomFontSpan(this, "IRANSans"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		android.support.v7.a.af dialogBuilder = new android.support.v7.a.af(SplashActivity.this)
        .a(title)
		.b(update.getMessage())
        .a("\u062f\u0631\u06cc\u0627\u0641\u062a \u0648 \u0646\u0635\u0628", new InstallUpdateClickListener(this, update));

		if(!forceUpdate)
        dialogBuilder.b("\u0628\u0639\u062f\u0627", new PostponeUpdateClickListener(this));
 
        android.support.v7.a.ae alertDialog = dialogBuilder.b();
        // Kept so onResume can tell whether the dialog is still on screen.
        updateDialog = alertDialog;
         alertDialog.setCancelable(false);
        alertDialog.show();
        ((TextView)alertDialog.findViewById(android.R.id.message)).setTypeface(iranSans);
        ((TextView)alertDialog.findViewById(android.R.id.message)).setTextSize(13);
        alertDialog.a(DialogInterface.BUTTON_POSITIVE).setTypeface(iranSans);
        alertDialog.a(DialogInterface.BUTTON_NEGATIVE).setTypeface(iranSans);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// While an update is pending, the dialog is shown again on resume if it is not already
		// showing, for example after returning from another app.
		if(updateAvailable && (updateDialog == null || !updateDialog.isShowing()))showUpdateDialog();
	}

	/**
	 * finish() removes the splash, so Back from the next screen does not return here.
	 */
	final void goToNextScreen() {
		startActivity(nextIntent);
		finish();
	}

}
