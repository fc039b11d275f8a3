/*
 * Settings screen with two check boxes. Their initial state comes from AppUtils.isTimeEnabled and
 * AppUtils.isNotificationEnabled, and saving is handled by SettingSaveClickListener, which
 * receives this activity and so can read both boxes.
 */
package com.obranor.app;

import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;

import com.DalvaDex.Obranor.R;
import com.obranor.base.AnalyticsActivity;
import com.obranor.util.AppUtils;

public class SettingActivity extends AnalyticsActivity {

    private android.support.v7.a.a actionBar;
    private Button saveButton;

    CheckBox timeBox;
    CheckBox notifBox;

    boolean firstFlag;
    boolean secondFlag;
    boolean thirdFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Support action bar held by the base activity
        actionBar = a.b();
        actionBar.a(true);

        setContentView(R.layout.activity_setting);

        saveButton = (Button) findViewById (R.id.btn_Save);

        timeBox = (CheckBox) findViewById (R.id.chk_time);
        notifBox = (CheckBox) findViewById (R.id.chk_notif);

        // A box is only ever checked here, never unchecked, so its unchecked state comes from the
        // layout.
        if(AppUtils.isTimeEnabled(this)) {
            timeBox.setChecked(true);
        }

        if(AppUtils.isNotificationEnabled(this)) {
            notifBox.setChecked(true);
        }

        saveButton.setOnClickListener(new SettingSaveClickListener(this));

    }

}
