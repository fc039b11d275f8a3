/*
 * Shows six social-network icons. Each click opens WebViewActivity with a Social extra naming the
 * network: fb, tw, ig, plus, linkedin or youtube. Each click also plays the same custom
 * transition. The extra's value is the only thing that differs between the six handlers.
 */
package com.DalvaDex.Obranor.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.DalvaDex.Obranor.R;

public class SocialsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_socials);

		findViewById(R.id.icn_fb).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent socialIntent = new Intent(SocialsActivity.this,
						WebViewActivity.class);
				socialIntent.putExtra("Social", "fb");
				startActivity(socialIntent);
				// overridePendingTransition must run right after startActivity to apply to this
				// launch; every icon uses the same pair of animations.
				overridePendingTransition(R.anim.hold, R.anim.zoom_out_exit);

			}
		});

		findViewById(R.id.icn_twitter).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent socialIntent = new Intent(SocialsActivity.this,
								WebViewActivity.class);
						socialIntent.putExtra("Social", "tw");
						startActivity(socialIntent);
						overridePendingTransition(R.anim.hold,
								R.anim.zoom_out_exit);
					}

				});

		findViewById(R.id.icn_instagram).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent socialIntent = new Intent(SocialsActivity.this,
								WebViewActivity.class);
						socialIntent.putExtra("Social", "ig");
						startActivity(socialIntent);
						overridePendingTransition(R.anim.hold,
								R.anim.zoom_out_exit);
					}
				});

		findViewById(R.id.icn_plus).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent socialIntent = new Intent(SocialsActivity.this,
						WebViewActivity.class);
				socialIntent.putExtra("Social", "plus");
				startActivity(socialIntent);
				overridePendingTransition(R.anim.hold, R.anim.zoom_out_exit);
			}

		});
		findViewById(R.id.icn_linkedin).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent socialIntent = new Intent(SocialsActivity.this,
								WebViewActivity.class);
						socialIntent.putExtra("Social", "linkedin");
						startActivity(socialIntent);
						overridePendingTransition(R.anim.hold,
								R.anim.zoom_out_exit);
					}
				});
		findViewById(R.id.icn_youtube).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent socialIntent = new Intent(SocialsActivity.this,
								WebViewActivity.class);
						socialIntent.putExtra("Social", "youtube");
						startActivity(socialIntent);
						overridePendingTransition(R.anim.hold,
								R.anim.zoom_out_exit);
					}
				});
	}
}
