/*
 * Lets the user turn push notifications on or off. onCreate reflects the stored preference in the
 * checkbox and in notificationsEnabled. On save, saveSettings compares the checkbox with that
 * starting value and registers or unregisters with PushManager only when they differ. It leaves
 * the outcome in notifTarget, which the click handler then stores before finishing.
 */
package com.DalvaDex.Obranor.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.DalvaDex.Obranor.R;
import com.DalvaDex.Obranor.utils.AppPrefs;
import com.DalvaDex.Obranor.utils.NetworkUtils;
import com.pushwoosh.PushManager;

public class SettingActivity extends BaseActivity {
	private CheckBox notifCheckBox;
	/**
	 * Preference value read at startup; it is the baseline for deciding whether anything changed.
	 */
	private boolean notificationsEnabled;
	private Button saveButton;
	boolean saveFailed;
	boolean notifOnCheck;
	boolean notifOnSaved;
	boolean notifTarget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);
		saveButton = (Button) findViewById(R.id.btn_Save);

		notifCheckBox = (CheckBox) findViewById(R.id.chk_notif);

		if (AppPrefs.isNotificationsEnabled(this)) {
			notifCheckBox.setChecked(true);
			notificationsEnabled = true;
		}

		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				saveSettings();
				// With no network, saveSettings has already shown one toast, and this shows a
				// second.
				if (saveFailed == true) {
					Toast.makeText(SettingActivity.this,
							R.string.err_toast_invalid_notifications,
							Toast.LENGTH_SHORT).show();
					saveFailed = false;
				}
				// The result is RESULT_OK even after a failed save.
				setResult(RESULT_OK, new Intent());
				AppPrefs
						.setNotificationsEnabled(SettingActivity.this, notifTarget);
				finish();
			}
		});

	}

	final void saveSettings() {

		// NOTIFICATION
		if (NetworkUtils.isNetworkAvailable(SettingActivity.this)) {
			// Set when the PushManager call throws. notifTarget then falls back to the starting
			// value, so a failed change is not stored as made. Example: notifications start off,
			// the box is checked, and registration throws, so notifTarget becomes false and
			// saveFailed true.
			boolean e = false;
			if (!notificationsEnabled && notifCheckBox.isChecked()) {
				notifTarget = true;
				try {
					PushManager.getInstance(SettingActivity.this)
							.registerForPushNotifications();
				} catch (Exception ex) {
					ex.printStackTrace();
					e = true;

				}
			} else if (notificationsEnabled && !notifCheckBox.isChecked()) {
				notifTarget = false;
				try {
					PushManager.getInstance(SettingActivity.this)
							.unregisterForPushNotifications();

				} catch (Exception ex) {
					ex.printStackTrace();
					e = true;

				}
			} else {
				notifTarget = notificationsEnabled;
			}

			if (e == true) {
				notifTarget = notificationsEnabled;
				saveFailed = true;
			}
		} else {
			saveFailed = true;

			// Internet problem
			Toast.makeText(SettingActivity.this,
					R.string.err_snack_notifications_setting,
					Toast.LENGTH_SHORT).show();
			notifTarget = notificationsEnabled;
		}

	}
}
