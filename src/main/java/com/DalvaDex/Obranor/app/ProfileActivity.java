/*
 * Shows the signed-in user's name and avatar, and links to the account screens. onCreate binds the
 * views and loads the avatar from the stored URL when one is saved. It also gives each button or
 * row a handler that starts its own activity. onResume re-reads the user name from AppPrefs and,
 * when a network is available, starts a LoadBalanceTask. Both are therefore refreshed each time
 * the screen returns to the foreground; without a network only a toast appears.
 */
package com.DalvaDex.Obranor.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.DalvaDex.Obranor.R;
import com.DalvaDex.Obranor.utils.AppPrefs;
import com.DalvaDex.Obranor.utils.NetworkUtils;
import com.DalvaDex.Obranor.utils.PersianFormatter;
import com.squareup.a.ak;

public class ProfileActivity extends BaseActivity {

	PersianFormatter dbHelper;
	String userId;
	private ImageView avatar;
	private TextView userName;
	private Button chargeButton;
	private Button chargeGiftButton;
	private Button editProfileButton;
	private LinearLayout logoutLayout;
	private LinearLayout myNetbargsLayout;
	private LinearLayout myAddressesLayout;
	private LinearLayout subscribeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);

		editProfileButton = (Button)findViewById(R.id.btn_editProfile);
		chargeButton = (Button) findViewById(R.id.btn_charge);
		chargeGiftButton = (Button) findViewById(R.id.btn_charge_gift);
		userName = (TextView) findViewById(R.id.txtUserName);
		logoutLayout = (LinearLayout) findViewById(R.id.lyt_logout);
		subscribeLayout = (LinearLayout) findViewById(R.id.lyt_subscribe);
		myNetbargsLayout = (LinearLayout) findViewById(R.id.lyt_mynetbargs);
		myAddressesLayout = (LinearLayout) findViewById(R.id.lyt_my_addresses);
		avatar = (ImageView) findViewById(R.id.avatar);

		dbHelper = new PersianFormatter(this);

		String avatarPath=AppPrefs.getAvatarUrl(this);
		// An empty stored path skips loading, so the ImageView keeps whatever the layout gives it.
		if(!avatarPath.isEmpty()){
			ak.a(this).a(avatarPath)
					.a(R.drawable.useravatar)
					.b(R.drawable.useravatar)
					.a(avatar);

		}

		chargeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(ProfileActivity.this,
						IncreaseCreditActivity.class);
				startActivity(intent);

			}
		});

		chargeGiftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(ProfileActivity.this,
						GiftActivity.class);
				startActivity(intent);

			}
		});

		logoutLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Logging out only sets the stored token to null. finish() drops this screen from
				// the back stack once the sign-in screen has been started.
				AppPrefs.saveUserToken(ProfileActivity.this, null);

				Intent signIntent = new Intent(ProfileActivity.this,
						SigninActivity.class);
				startActivity(signIntent);
				finish();
			}
		});
        
		subscribeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(ProfileActivity.this,
						SubscribeActivity.class);
				startActivity(intent);
			}
		});

		myNetbargsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ProfileActivity.this,
						MyNetbargsActivity.class);
				startActivity(intent);
			}
		});

		myAddressesLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ProfileActivity.this,
						MyAddressesActivity.class);
				startActivity(intent);
			}
		});

		editProfileButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ProfileActivity.this,
						EditProfileActivity.class);
				startActivity(intent);
			}
		});

	}


	@Override
	protected void onResume() {

		super.onResume();
		// Read here rather than in onCreate, so a name changed elsewhere and saved to AppPrefs
		// shows when the user comes back.
		userName.setText(AppPrefs.getUserName(
				ProfileActivity.this));

		if (NetworkUtils
				.isNetworkAvailable(ProfileActivity.this)) {
			new LoadBalanceTask(this).execute();
		} else {
			Toast.makeText(
					ProfileActivity.this,
					getResources().getString(
							R.string.err_toast_InternetConnectionBalance),
					Toast.LENGTH_SHORT).show();
		}

	}

}
