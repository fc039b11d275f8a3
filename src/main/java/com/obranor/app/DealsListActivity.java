/*
 * Main list of deals for the chosen city and category. onCreate reads the city and category; the
 * id comes from the "datas" preferences with default 1. initView then builds the list screen and
 * starts LoadDealsTask with showProgress on, or shows a connection-error screen with Wi-Fi and
 * mobile-data buttons when offline. A RefreshListener and a LoadMoreScrollListener are attached to
 * the refresh layout and the list. At most once every ten days, initView also starts
 * CheckUpdateTask and SendStatsTask. When online and no registration id is stored, onCreate starts
 * GcmRegistrationTask.
 */
package com.obranor.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.DalvaDex.Obranor.R;
import com.obranor.adapter.DealsAdapter;
import com.obranor.base.AnalyticsActivity;
import com.obranor.gcm.GcmRegistrationTask;
import com.obranor.util.AppUtils;
import com.obranor.util.NetworkChecker;
import com.obranor.util.NoDataClickListener;
import com.obranor.util.NoWifiClickListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DealsListActivity extends AnalyticsActivity {

	private android.support.v7.a.a actionBar;

	ListView dealsList;
	List deals;
	List categories;
	String regId;

	int categoryId;
	String categoryName;
	int cityId;
	String cityName;
	int scrollState=0;
	Boolean isLoading;
	private Boolean online;
	LinearLayout loadingMoreLayout;
	/**
	 * Static, so the time is shared by every instance and survives recreation of the activity
	 * while the process lives.
	 */
	static long lastBackPressTime;
	DealsAdapter dealsAdapter;


	SwipeRefreshLayout refreshLayout;
	int lastVisibleItem;

	private LoadDealsTask task;
	private SendStatsTask task2;
	private CheckUpdateTask t;
    int refreshed=0;

	int totalPages;

	AtomicInteger pageCounter = new AtomicInteger();
	com.google.android.gms.b.a mTracker;

	/**
	 * Static setter that takes the activity as an argument; it only ever sets the flag to 1, and
	 * nothing in this class sets it back to 0.
	 */
	static void setRefreshed(DealsListActivity activity) {
		activity.refreshed = 1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		actionBar = a_3.b();
		actionBar.a(R.drawable.ab_logo);

		cityId = AppUtils.getCityId(this);
		cityName = AppUtils.getCityName(this);
		SharedPreferences prefs2 = getSharedPreferences(
				"datas", MODE_PRIVATE);
		// Falls back to category 1 when no category has been saved yet.
		categoryId = prefs2.getInt("CatId", 1);
		categoryName = AppUtils.getCategoryName(this);

		initView();

		NetworkChecker connectionChecker = new NetworkChecker(
				DealsListActivity.this);
		online = connectionChecker.isOnline();
		if (online)
		{
			mTracker = com.google.android.gms.b.a.a(getApplicationContext());

			regId = AppUtils.getRegId(this);

			Log.d("reg", regId + "");
			// regId must be non-null here, because isEmpty is called on it directly.
			if (regId.isEmpty()) {
				new GcmRegistrationTask(getApplicationContext(),mTracker).execute();
			}
		}
	}

	/**
	 * Called from onCreate and again by reloadActivity, so each call checks connectivity anew and
	 * replaces the whole content view. When online, it also starts a new LoadDealsTask.
	 */
	private void initView(){
		NetworkChecker connectionChecker = new NetworkChecker(DealsListActivity.this);
		online = connectionChecker.isOnline();
		if (online)
		{
			setContentView(R.layout.activity_dealslist);
			dealsList = (ListView) findViewById(R.id.list_deals);
			loadingMoreLayout = (LinearLayout) findViewById(R.id.lyt_loading_more);
			TextView title = (TextView) findViewById(R.id.bread_crumb_city_title);
			title.setText(cityName);
			TextView subTitle = (TextView) findViewById(R.id.bread_crumb_cat_title);
			subTitle.setText(categoryName);
			task = new LoadDealsTask(this, (byte) 0);
			// showProgress is set before execute, so it is already in place when the task starts.
			task.showProgress = true;
			task.execute();
			refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
			refreshLayout.a();
			refreshLayout.setOnRefreshListener(new RefreshListener(this));
			dealsList.setOnScrollListener(new LoadMoreScrollListener(this));

			//check update status once every 10 days
			if(getPreferences(0).getLong("lastUpdateCheckTime", 0) + 10*24*60*60*1000 < System.currentTimeMillis()){
				SharedPreferences.Editor editor = getPreferences(0).edit();
				// The time is saved before the tasks run, so even a failed check waits the full
				// ten days before the next try.
				editor.putLong("lastUpdateCheckTime", System.currentTimeMillis());
				editor.commit();
				t = new CheckUpdateTask(this, (byte) 0);
				t.execute();

				task2 = new SendStatsTask(this, (byte) 0);
				task2.execute();
			}
		}
		else{
			setContentView(R.layout.general_error_internet_connection);
			ImageView wifiBtn = (ImageView) findViewById(R.id.btn_net_error_wifi);
			ImageView dataBtn = (ImageView) findViewById(R.id.btn_net_error_data);
			wifiBtn.setOnClickListener(new NoWifiClickListener(this));
			dataBtn.setOnClickListener(new NoDataClickListener(this));
		}
	}

	@Override
	public void onBackPressed() {
		// The app exits only if back was pressed within 3000 ms of the previous press. Otherwise
		// it shows a toast and records the time, so two presses within three seconds are needed to
		// leave.
		if (lastBackPressTime + 3000 > System.currentTimeMillis()) {

			super.onBackPressed();

		} else {
			Toast.makeText(getBaseContext(), "\u0628\u0631\u0627\u06cc \u062e\u0631\u0648\u062c \u06cc\u06a9 \u0628\u0627\u0631 \u062f\u06cc\u06af\u0631 \u062f\u06a9\u0645\u0647 \u0628\u0627\u0632\u06af\u0634\u062a \u0631\u0627 \u0628\u0632\u0646\u06cc\u062f",
					Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		}
	}

	/**
	 * Its signature suits an XML onClick handler; it only repeats initView, which retries the
	 * connection check.
	 */
	public void reloadActivity(View v) {
		initView();
	}

	@Override
	public void onStart() {
		super.onStart();
		com.google.a.a.a.bf tracker = com.google.a.a.a.p.a((Context) this);

		tracker.a("&cd", "\u0646\u062a \u0628\u0631\u06af \u0647\u0627\u06cc \u06af\u0631\u0648\u0647 "+ categoryName +" \u062f\u0631 \u0634\u0647\u0631 " + cityName);
		tracker.a(com.google.a.a.a.au.b().a());
	}

	@Override
	public void onStop() {
		super.onStop();
		com.google.a.a.a.p.a((Context) this).a();
	}
}
