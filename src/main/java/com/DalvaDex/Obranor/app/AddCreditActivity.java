/*
 * Lets the user top up credit by entering an amount, choosing one of four payment gateway images
 * and pressing send, which is handled by SendClickListener. When online, onCreate starts
 * AddCreditTask; when offline, it shows a no-connection toast and finishes. The gateway image
 * listeners and resetGatewayBorders share the gateway field and the four image views held here.
 */
package com.DalvaDex.Obranor.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.DalvaDex.Obranor.R;
import com.DalvaDex.Obranor.util.NetworkUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class AddCreditActivity extends BaseActivity {

	ProgressDialog progressDialog;
	EditText priceEdit;
	String priceText;
	String gateway;
	ImageView mellatView;
	ImageView sb24View;
	ImageView pec24View;
	ImageView asanPardakhtView;
	private Button sendButton;
	String errorMessage = null;
	private Tracker tracker;
	String referenceText;
	List<String> gatewayOptions;
	int selectedIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_credit);
		tracker = ((AppController)getApplication()).getTracker();

		// Check network connection
		if (NetworkUtils.isConnected(this)) {
			// progressDialog must already be non-null when execute returns, because the next line
			// attaches a cancel listener to it.
			new AddCreditTask(AddCreditActivity.this).execute();
			progressDialog.setOnCancelListener(new AddCreditCancelListener(this));
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.err_toast_InternetConnection),
					Toast.LENGTH_SHORT).show();
			finish();
		}

		priceEdit = (EditText) findViewById(R.id.edit_price);
		sendButton = (Button) findViewById(R.id.btn_Send);

		// Mellat stays the default gateway unless a gateway listener changes this field.
		gateway = "mellat";
		mellatView = (ImageView) findViewById(R.id.mellat);
		sb24View = (ImageView) findViewById(R.id.sb24);
		pec24View = (ImageView) findViewById(R.id.pec24);
		asanPardakhtView = (ImageView) findViewById(R.id.asanpardakht);

		mellatView.setOnClickListener(new MellatClickListener(this));
		pec24View.setOnClickListener(new PecClickListener(this));
		sb24View.setOnClickListener(new SbClickListener(this));
		asanPardakhtView.setOnClickListener(new AsanClickListener(this));
		sendButton.setOnClickListener(new SendClickListener(this));
	}

	@Override
	protected void onResume() {
		tracker.setScreenName(getString(R.string.title_activity_add_credit));
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		super.onResume();
	}

	/**
	 * Puts the same plain border back on all four gateway images, so none of them looks different
	 * from the others.
	 */
	final void resetGatewayBorders() {
		mellatView.setBackgroundResource(R.drawable.gateway_border);
		pec24View.setBackgroundResource(R.drawable.gateway_border);
		sb24View.setBackgroundResource(R.drawable.gateway_border);
		asanPardakhtView.setBackgroundResource(R.drawable.gateway_border);
	}
}
