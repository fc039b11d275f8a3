/*
 * Binds the gift-code field and send button and passes this activity to GiftSendClickListener. The
 * progress dialog, the code and its result are package-visible fields, so other classes in the
 * package can read and set them. A screen view is reported on each resume.
 */
package com.DalvaDex.Obranor.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.DalvaDex.Obranor.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AddGiftCreditActivity extends BaseActivity {

	private Tracker tracker;

	ProgressDialog progressDialog;
	EditText giftCodeEdit;
	String giftCode;
	String giftCodeResult;
	private Button sendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_gift_credit);
		tracker = ((AppController)getApplication()).getTracker();


		giftCodeEdit = (EditText) findViewById(R.id.edit_gift_code);
		sendButton = (Button) findViewById(R.id.btn_Send);
		sendButton.setOnClickListener(new GiftSendClickListener(this));
	}

	@Override
	protected void onResume() {
		tracker.setScreenName(getString(R.string.title_activity_add_gift_credit));
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		super.onResume();
	}

}
