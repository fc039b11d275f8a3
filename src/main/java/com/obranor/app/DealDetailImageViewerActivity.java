/*
 * Displays one deal image. onCreate reads the image URL from the "image" extra. Online, it passes
 * the URL, the deal placeholder drawable and the ImageView to an image-loading call; offline, it
 * shows a short toast and finishes.
 */
package com.obranor.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.DalvaDex.Obranor.R;
import com.obranor.util.NetworkChecker;

public class DealDetailImageViewerActivity extends Activity {

	private boolean online;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dealdetailimageviewer);

		NetworkChecker connectionChecker = new NetworkChecker(
				DealDetailImageViewerActivity.this);
		online = connectionChecker.isOnline();

		// The starting intent must carry extras with an "image" string; without extras getExtras
		// returns null.
		Bundle mBundle = getIntent().getExtras();
		String imageUrl = mBundle.getString("image");
		ImageView imgMap = (ImageView) findViewById(R.id.image);
		if (online) {
			com.c.a.ag.a(this).a(imageUrl).a(R.drawable.deal_placeholder)
			.b(R.drawable.deal_placeholder).a(imgMap);;
		} else {
			Toast.makeText(
					DealDetailImageViewerActivity.this,
					getResources().getString(R.string.err_toast_InternetConnection),
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
