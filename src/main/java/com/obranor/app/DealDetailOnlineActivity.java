/*
 * Shows the details of one deal, opened either from an intent with a deal_id extra or from a link
 * whose path holds the deal key. onCreate picks the source, stores dealId or dealKey, inflates the
 * layout and looks up the buttons and bookmark views. It then starts LoadDealTask when online, or
 * shows a toast and finishes. onResume refreshes the bookmark views through BookmarkHelper and
 * sets their click listener again each time the screen returns. The package-private fields hold
 * deal data for the task and listener classes that receive this activity.
 */
package com.obranor.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.DalvaDex.Obranor.R;
import com.obranor.base.AnalyticsActivity;
import com.obranor.util.BookmarkHelper;
import com.obranor.util.NetworkChecker;

import java.util.Locale;

import org.json.JSONObject;

public class DealDetailOnlineActivity extends AnalyticsActivity {
	private android.support.v7.a.a actionBar;	String token;
	String email;
	String response;
	JSONObject dealJson;
	JSONObject detailJson;
	int statusCode;
	int dealId;
	int price, discountPrice;
	String status;
	int loadCount;
	int bookmarkState;
	Intent shareIntent;

	String dealKey,title,phone,branchName,address,highlights,subtitle,conditions,description,categoryName,shareUrl,thumbnailUrl,website,shareMessage,buyLink,imageUrl,menuLink;

	String dealName;
	Button buyButton;
	Button menuButton;
	ImageView shareButton;
	ImageView commentsButton;
	ImageView mapButton;
	TextView phoneText;
	ImageView bookmarkButton;
	TextView bookmarkText;
	ViewFlipper viewFlipper;
	int categoryId,discountPercent,minCount,soldCount;
	ImageView dealImage;
	long endTime;
	private boolean online;

	com.google.a.a.a.bf tracker;

	/**
	 * Toggles a section: a VISIBLE child becomes GONE and the header gets the right arrow; any
	 * other state, INVISIBLE included, becomes VISIBLE with the down arrow. textView must really
	 * be a TextView, or the cast throws ClassCastException.
	 */
	public static void toggleVisibility(View childLayout, View textView){
		if(childLayout.getVisibility() == View.VISIBLE){
			childLayout.setVisibility(View.GONE);
			((TextView)textView).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_deal_right_arrow, 0, 0, 0);
		}else{
			childLayout.setVisibility(View.VISIBLE);
			((TextView)textView).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_deal_bottom_arrow, 0, 0, 0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getDataString is null when the activity was opened without a data URI, and that selects
		// the extras path below.
		String bannerUrl = getIntent().getDataString();
		Log.d("url", "url:" + bannerUrl);
		if (bannerUrl == "" || bannerUrl == null) {
			Bundle mBundle = getIntent().getExtras();
			dealId = mBundle.getInt("deal_id");

			// On this path dealKey is empty and the deal is identified by the dealId from the
			// extras.
			dealKey = "";
			Log.d("url", "keydeal_id: " + dealId);
			Log.d("deal_id", "posted: " + dealId);


		}
		else {

			Uri uri = Uri.parse(bannerUrl);
			Log.d("url", uri.getPathSegments() + "");


			Log.d("url", uri.getPathSegments().size() + "");

			// Looks for the first path segment equal to "deal", ignoring case. The key is the
			// segment after it, or two after it when the next one starts with "cat:". Example:
			// /deal/cat:15/abc gives abc and /deal/abc gives abc. A path that ends at "deal"
			// leaves dealKey null and dealId 0.
			for(int i =0; i< uri.getPathSegments().size(); i++) {
				Log.d("url", uri.getPathSegments().get(i) + "");

				if (uri.getPathSegments().get(i).toLowerCase(Locale.getDefault()).equals("deal")  ) {
					// next is cat or id
					// if cat: e.g. the next will be like cat:15
					if (i + 1 < uri.getPathSegments().size() && uri.getPathSegments().get(i + 1).toLowerCase(Locale.getDefault()).startsWith("cat:")) {
						if (i + 2 < uri.getPathSegments().size()) {
							dealKey = uri.getPathSegments().get(i + 2);
						}

					} else {
						//else it should have the deal key
						if (i + 1 < uri.getPathSegments().size()) {
							dealKey = uri.getPathSegments().get(i + 1);
						}
					}
					Log.d("url", "deal:yes");
					Log.d("url", "key: " + dealKey);

					// The loop stops at the first "deal" segment, so any later one is ignored.
					break;
				}


			}

		}

		actionBar = a_3.b();
		actionBar.a(true);
		setContentView(R.layout.activity_deal_detail);

		buyButton = (Button) findViewById(R.id.btn_Buy);
		menuButton = (Button) findViewById(R.id.btn_Menu);
		shareButton = (ImageView) findViewById(R.id.btn_Share);
		commentsButton = (ImageView) findViewById(R.id.btn_Comments);
		mapButton = ( ImageView)findViewById(R.id.imgMap);

		phoneText = (TextView) findViewById(R.id.txtphone);
		bookmarkButton = (ImageView) findViewById(R.id.bookmark);
		bookmarkText = (TextView) findViewById(R.id.bookmark_text);

		NetworkChecker connectionChecker = new NetworkChecker(
				DealDetailOnlineActivity.this);

		online = connectionChecker.isOnline();
		if (online) {
			new LoadDealTask(this, (byte) 0).execute();
		} else {
			Toast.makeText(
					DealDetailOnlineActivity.this,
					getResources().getString(R.string.err_toast_InternetConnection),
					Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Updates UI
		BookmarkHelper.updateBookmarkUi(this, bookmarkButton, bookmarkText, dealId);
		// The listener is set here, after updateBookmarkUi, so it is in place each time the
		// activity comes back to the foreground.
		bookmarkButton.setOnClickListener(new BookmarkClickListener(this));
	}

	@Override
	public void onStart() {
		super.onStart();
		tracker = com.google.a.a.a.p.a((Context) this);
	}

	@Override
	public void onStop() {
		super.onStop();
		com.google.a.a.a.p.a((Context) this).a();
	}
}
