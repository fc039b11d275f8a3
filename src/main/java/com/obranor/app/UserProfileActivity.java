/*
 * Profile hub with the user's name, avatar and a balance load, plus links to charging, logout,
 * subscription, purchased deals, addresses and profile editing. Each link is handled by a listener
 * that receives this activity. onCreate loads the avatar from the "datas" preferences once.
 * onResume refreshes the name from AppUtils and, when connected, starts LoadBalanceTask, so both
 * update each time the screen comes back to the foreground.
 */
package com.obranor.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.DalvaDex.Obranor.R;
import com.obranor.base.AnalyticsActivity;
import com.obranor.util.AppUtils;
import com.obranor.util.NetworkChecker;

public class UserProfileActivity extends AnalyticsActivity{

    private android.support.v7.a.a actionBar;
    private Button editProfileButton;
    private TextView userNameText;
    private Button chargeButton;

    private LinearLayout logoutLayout;
    private LinearLayout subscribeLayout;
    private LinearLayout myNetbargsLayout;
    private LinearLayout addressesLayout;

    private boolean connected;

    private ImageView avatarImage;
    String avatarUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Support action bar held by the base activity
        actionBar = a.b();
        actionBar.a(true);

        setContentView(R.layout.activity_userprofile);
        editProfileButton = (Button) findViewById(R.id.btn_editProfile);
        chargeButton = (Button) findViewById(R.id.btn_Charge);
        userNameText = (TextView) findViewById(R.id.txtUserName);

        logoutLayout = (LinearLayout) findViewById(R.id.lyt_logout);
        subscribeLayout = (LinearLayout) findViewById(R.id.lyt_subscribe);
        myNetbargsLayout = (LinearLayout) findViewById(R.id.lyt_mynetbargs);
        addressesLayout = (LinearLayout) findViewById(R.id.lyt_my_addresses);

        avatarImage = (ImageView) findViewById(R.id.avatar);

        String prefName = "datas";
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sp = getSharedPreferences(prefName, 0);

        // A missing key gives an empty string, which skips the image load and leaves the layout's
        // own image.
        String avatar = sp.getString("avatar", "");

        // Load the stored avatar, with the default picture as placeholder and on error
        if(!avatar.isEmpty()) {
            com.c.a.ag.a(this)
                    .a(avatar)
                    .a(R.drawable.useravatar)
                    .b(R.drawable.useravatar)
                    .a(avatarImage);
        }

        chargeButton.setOnClickListener(new ProfileChargeClickListener(this));

        logoutLayout.setOnClickListener(new ProfileLogoutClickListener(this));

        subscribeLayout.setOnClickListener(new ProfileSubscribeClickListener(this));

        myNetbargsLayout.setOnClickListener(new ProfileMyNetbargsClickListener(this));

        addressesLayout.setOnClickListener(new ProfileAddressesClickListener(this));

        editProfileButton.setOnClickListener(new ProfileEditClickListener(this));
    }

    @Override
    protected void onResume() {

        super.onResume();

        // The name is read here rather than in onCreate, so a change made on another screen shows
        // up on return.
        userNameText.setText(AppUtils.getUserName(this));

        NetworkChecker nc = new NetworkChecker(this);
        // Connectivity is rechecked on every resume.
        connected = nc.isConnected();

        if (connected) {
            new LoadBalanceTask(UserProfileActivity.this, (byte) 0).execute();
        } else {
            // Only a toast is shown; unlike other screens, the activity stays open without the
            // balance.
            Toast.makeText(this, getResources().getString(R.string.err_toast_InternetConnectionBalance), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // Notify the analytics tracker that this activity started
        com.google.a.a.a.p.a((Context) this).a(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        com.google.a.a.a.p.a((Context) this).a();
    }

}
