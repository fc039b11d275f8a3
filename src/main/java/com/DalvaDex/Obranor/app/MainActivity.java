/*
 * Shows a paged, pull-to-refresh list of deals filtered by one city and one category, with a
 * navigation drawer whose items depend on login state, a basket badge and a corporation banner.
 * onCreate first lets handleDeepLink take the city and category from a VIEW intent, fills in the
 * rest from AppPrefs, wires up views and listener objects, and calls loadContent, which resets the
 * paging state and calls fetchDeals to queue a tagged request. The refresh, scroll, click and
 * request listener objects are all built with this activity. The package-visible fields, such as
 * firstPage, showLoadingTitle, pageNumber and deals, are the state those objects can reach.
 * onResume rebuilds the drawer through buildNavItemIds, renderNavItems and createNavItemView,
 * refreshes the balance and basket count, reports the screen to the tracker and redraws the
 * banner.
 */
package com.DalvaDex.Obranor.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DalvaDex.Obranor.R;
import com.DalvaDex.Obranor.adapter.DealsAdapter;
import com.DalvaDex.Obranor.utils.AppPrefs;
import com.DalvaDex.Obranor.utils.AppUtils;
import com.DalvaDex.Obranor.utils.DatabaseHelper;
import com.DalvaDex.Obranor.utils.FontLoader;
import com.DalvaDex.Obranor.utils.NetworkUtils;
import com.DalvaDex.Obranor.utils.PersianFormatter;
import com.DalvaDex.Obranor.network.VolleyController;
import com.DalvaDex.Obranor.gcm.RegistrationIntentService;
import com.DalvaDex.Obranor.model.Category;
import com.DalvaDex.Obranor.model.City;
import com.DalvaDex.Obranor.model.Deal3;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pushwoosh.fragment.PushEventListener;
import com.pushwoosh.fragment.PushFragment;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The main activity of the app. Displays the deals list based on the user's
 * cityId and categoryId settings.
 *
 */
public class MainActivity extends BaseActivity2 implements PushEventListener {

	//Drawerlayout
	private DrawerLayout drawerLayout;
	/**
	 * Created in onCreate from the drawer layout and the toolbar, then registered as the drawer's
	 * listener. onPostCreate, onConfigurationChanged and onOptionsItemSelected pass their events
	 * to it, so all four places must keep using this one instance.
	 */
	private android.support.v7.a.e drawerToggle;
	/**
	 * Looked up again on each renderNavItems call. When the layout has no such view, it stays null
	 * and the drawer is left unfilled.
	 */
	ViewGroup navItemsContainer;
	//UI
	private ArrayList<Integer> navItemIds = new ArrayList<Integer>();
	/**
	 * Fields without a modifier, like this one and several below, are reachable from other classes
	 * in this package, including the listener objects that are constructed with this activity.
	 */
	SwipeRefreshLayout swipeRefresh;
	RecyclerView dealsList;
	DealsAdapter dealsAdapter;
	private RelativeLayout connectionErrorLayout;
	RelativeLayout loadingLayout;
	private TextView loadingTitle;
	TextView errorText, badgeCounter;
	LinearLayout loadingMoreLayout;
	View contentView;
	private RelativeLayout corporationLayout;
	private View basketContainer;
	/*Drawer item icons, indexed by item id*/
	private static final int[] drawerIcons = {
		R.drawable.sm_ic_home,//Home
		//Login, Register, Profile, Balance
		R.drawable.sm_ic_login,
		R.drawable.sm_ic_user,
		R.drawable.sm_ic_user,
		R.drawable.sm_ic_user,
		//Coupons
		R.drawable.sm_ic_mynetbarg,
		R.drawable.sm_ic_transactions,//transactions
		//Bookmarks, City, Category
		R.drawable.sm_ic_bookmark,
		R.drawable.sm_ic_city,
		R.drawable.sm_ic_category,
		//Map, Nearby
		R.drawable.sm_ic_map,
		R.drawable.sm_ic_gps,
		//Settings ,Logout (logout only if is in login)
		R.drawable.sm_ic_setting,
		R.drawable.sm_ic_logout,
		//Subscribe
		R.drawable.sm_ic_bullet,
		//About, Socials, Contact, Rules, About app, Bug report
		R.drawable.sm_ic_bullet,
		R.drawable.sm_ic_bullet,
		R.drawable.sm_ic_bullet,
		R.drawable.sm_ic_bullet,
		R.drawable.sm_ic_bullet,
		R.drawable.sm_ic_bullet
	};
	//logTag
	private static final String logTag = MainActivity.class.getSimpleName();
	//formatter
	PersianFormatter formatter;
	//drawer drawerTitles
	String[] drawerTitles;
	//Properties
	Boolean needsRetry;
	//Deals
	List<Deal3> deals = new ArrayList<Deal3>();
	/**
	 * Taken from a deep link when handleDeepLink matched one, otherwise from AppPrefs in onCreate.
	 * onResume can overwrite the category for guests.
	 */
	int categoryId, cityId;
	String categoryName, cityName;
	/**
	 * loadContent sets both to true before a fresh fetch. fetchDeals reads them to choose between
	 * the full loading layout with titles and the smaller loading-more row.
	 */
	boolean firstPage, showLoadingTitle;
	/**
	 * pageNumber is 1 after a first-page fetch and grows by one on every later fetch made with
	 * firstPage false.
	 */
	int selectedIndex, pageNumber;
	int itemCount, pendingCount;
	//Volley Requests
	com.android.a.r requestQueue;
	//Analytic Tracker
	private Tracker tracker;
	//Layout Manager
	LinearLayoutManager layoutManager;
	//DeepLink
	private boolean cityFromLink, categoryFromLink;
	private int scrollOffset = 0;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		//GET TRACKER
		tracker = ((AppController) this.getApplication()).getTracker();
		//DeepLink
		Intent intent = getIntent();
		String action = intent.getAction();
		Uri data = intent.getData();
		// Only VIEW intents are treated as deep links. On the first run the app is sent to
		// SplashActivity and this instance finishes, and the return skips all the wiring below, so
		// no listener or request is set up for this instance.
		if(Intent.ACTION_VIEW.equals(action)) {
			if(AppPrefs.isFirstRun(this)) {
				//go to splash activity
				Intent splashIntent = new Intent(this, SplashActivity.class);
				startActivity(splashIntent);
				finish(); 
				return;
			} else {
				// Must run before the city and category block further down, because it sets the
				// fields and the cityFromLink and categoryFromLink flags that keep AppPrefs values
				// from overwriting what the link chose.
				handleDeepLink(data);
			}
		}
		//========= Subscribe Feature
		if(AppPrefs.shouldShowSubscribeDialog(this)) {
			// The flag is cleared right after the dialog is started, so the dialog appears once
			// and later creations skip it until something sets the flag again.
			startActivity(new Intent(this, SubscribeDialoge.class));
			AppPrefs.setShowSubscribeDialog(this, false);
		}
		//Init Formatter
		formatter = new PersianFormatter(this);
		//Init Drawer Titles
		drawerTitles = new String[] {
				getResources().getString(R.string.navdrawer_item_home),
				getResources().getString(R.string.navdrawer_item_login),
				getResources().getString(R.string.navdrawer_item_register),
				getResources().getString(R.string.navdrawer_item_profile) + " " + AppPrefs.getUserName(this),
				getResources().getString(R.string.navdrawer_item_balance) + " " + formatter.format(NumberFormat.getIntegerInstance(Locale.US).format(AppPrefs.getBalance(this)) + " \u062a\u0648\u0645\u0627\u0646 "),
				getResources().getString(R.string.navdrawer_item_coupons),//coupons
				getResources().getString(R.string.navdrawer_item_transactions),
				getResources().getString(R.string.navdrawer_item_bookmarks),
				getResources().getString(R.string.navdrawer_item_city) + " (" + AppPrefs.getCityName(this) + ")",
				getResources().getString(R.string.navdrawer_item_category) + " (" + AppPrefs.getCategoryName(this) + ")",
				getResources().getString(R.string.navdrawer_item_map),
				getResources().getString(R.string.navdrawer_item_nearby),
				getResources().getString(R.string.navdrawer_item_settings),
				getResources().getString(R.string.navdrawer_item_log_out),
				getResources().getString(R.string.navdrawer_item_subscribe),
				getResources().getString(R.string.navdrawer_item_about),
				getResources().getString(R.string.navdrawer_item_socials),
				getResources().getString(R.string.navdrawer_item_contact),
				getResources().getString(R.string.navdrawer_item_rules),
				getResources().getString(R.string.navdrawer_item_about_app),
				getResources().getString(R.string.navdrawer_item_bug_report)
		};
		//-----------------------TOOLBAR
		//Init Toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		this.a(toolbar);
		//Get ActionBar
		android.support.v7.a.a_2 actionBar = this.c();
		if (actionBar != null) {
			actionBar.a(true);
			actionBar.b(true);
			actionBar.a(0f);//remove shadow
		}
		//Init contentView
		contentView = findViewById(R.id.main_content);
		//----------------Init City & Category
		if(!cityFromLink)
		{//not opened from link
			// Runs only when no deep link matched a city. A city from a link is used for this
			// launch and is not written back to AppPrefs here.
			cityId = AppPrefs.getCityId(this);//get from pref
			cityName = AppPrefs.getCityName(this);//get from pref
		}
		if(!categoryFromLink)
		{//not opened from link
			categoryId = AppPrefs.getCategoryId(this);//get from pref
			categoryName = AppPrefs.getCategoryName(this);
		}
		//-----------------------DRAWER
		//Init Drawer layout
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		//Init ActionBarDrawer
		drawerToggle = new android.support.v7.a.e(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
		// Because the toggle is the drawer's listener, the drawer's events reach it.
		drawerLayout.setDrawerListener(drawerToggle);
		//------------------DEALS LIST
		//Init components
		dealsList = (RecyclerView) findViewById(R.id.list_deals);
		loadingMoreLayout = (LinearLayout) findViewById(R.id.lyt_loading_more);
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
		connectionErrorLayout = (RelativeLayout) findViewById(R.id.connection_error_lyt);
		loadingLayout = (RelativeLayout) findViewById(R.id.lyt_loading);
		loadingTitle = (TextView) findViewById(R.id.loading_title);
		corporationLayout = (RelativeLayout) findViewById(R.id.coporation_layout);
		basketContainer = (View) findViewById(R.id.basket_container);
		badgeCounter = (TextView) findViewById(R.id.badge_counter_text);
		// Searched for inside contentView rather than the whole window.
		errorText = (TextView) contentView.findViewById(R.id.txtError);
		//swipeRefresh look
		swipeRefresh.setColorSchemeResources(R.color.green, R.color.orange, R.color.green, R.color.orange);
		//Init LAYOUT MANAGER
		layoutManager = new LinearLayoutManager(this);
		dealsList.setLayoutManager(layoutManager);
		//-------------- Load Content
		loadContent();//Initiate neccessary variables for fetching deals
		//-------------- Refresh listener
		swipeRefresh.setOnRefreshListener(new RefreshListener(this));
		//----------------Scroll listener
		dealsList.addOnScrollListener(new ScrollListener(this));
		//-----------------
		basketContainer.setOnClickListener(new BasketClickListener(this));
		// Any exception from the push library's setup is logged through AppUtils with a prefixed
		// message and then swallowed, so creation still finishes and the deal list still loads.
		try {
			PushFragment.init(this);		
		} catch(Exception e) {
			AppUtils.logException(e, "H_" + "Exception in MainActivity on registering pushwoosh");
		}
	}

	@Override
	public void onBackPressed() {
		// When this check on the start-side drawer passes, the press is consumed by returning
		// before super.onBackPressed, so the activity stays open.
		if(drawerLayout.g(Gravity.START)) {
			drawerLayout.f(Gravity.START);
			return;
		}
		super.onBackPressed();
	}

	//FUNCTIONS

	/**
	 * Shows the selected city and category and starts loading the first page of deals,
	 * or shows the network error layout when offline.
	 */
	public void loadContent() {
		((TextView) findViewById(R.id.bread_crumb_city_title)).setText(cityName);
		((TextView) findViewById(R.id.bread_crumb_cat_title)).setText(categoryName);
		// requestQueue stays null until fetchDeals, fetchUserBalance or fetchBasketCount has
		// stored it, so on the very first load the tagged call below is skipped. After that it
		// targets requests tagged "main_activity_deal", the same tag fetchDeals uses.
		if(NetworkUtils.isOnline(this)) {
			//Cancel deal requests
			if(requestQueue != null)
				requestQueue.a("main_activity_deal");
			// These three lines set up a fresh load. firstPage makes fetchDeals restart at page 1,
			// and showLoadingTitle makes it show the full loading layout with the category and
			// city names.
			showLoadingTitle = true;
			firstPage = true;
			needsRetry = false;
			fetchDeals();
		} else {
			//Show networkError - //Net error
			connectionErrorLayout.setVisibility(View.VISIBLE);
			// When offline, no fetch starts, so firstPage, showLoadingTitle and needsRetry keep
			// their old values. Only the error layout and the retry buttons change.
			errorText.setVisibility(View.GONE);
			dealsList.setVisibility(View.GONE);
			//Network Retry listener
			ImageView wifiBtn = (ImageView) findViewById(R.id.btn_net_error_wifi);
			ImageView dataBtn = (ImageView) findViewById(R.id.btn_net_error_data);
			// Either button may be missing from the layout, so each listener is attached only when
			// its view is found. These retry listeners are set only in this offline branch.
			if(wifiBtn != null)
				wifiBtn.setOnClickListener(new WifiRetryListener(this));
			if(dataBtn != null)
				dataBtn.setOnClickListener(new DataRetryListener(this));
		}	
	}

	/**
	 * Requests the current page of deals from the web service.
	 */
	final void fetchDeals(){
		// Connectivity is checked again because this package-visible method can be reached apart
		// from loadContent. When offline, it only sets needsRetry and leaves every view as it was.
		if(NetworkUtils.isOnline(this)) {
			//Hide netError & errorTxt
			connectionErrorLayout.setVisibility(View.GONE);
			errorText.setVisibility(View.GONE);
			if(showLoadingTitle) {
				loadingLayout.setVisibility(View.VISIBLE);
				// For categoryName "Food" and cityName "Paris", the title reads "(Food - Paris)".
				String loadingTitleTxt = "(" + categoryName + " - " + cityName + ")"; 
				loadingTitle.setText(loadingTitleTxt);
			} else loadingLayout.setVisibility(View.GONE);
			// A first-page call sets pageNumber to 1 and keeps the current list visible under the
			// loader. Each following call with firstPage false shows the loading-more row and
			// moves on to page 2, 3 and so on.
			if(firstPage) {//First Page
				dealsList.setVisibility(View.VISIBLE);//Show prev list
				loadingMoreLayout.setVisibility(View.GONE);//Hide loading more layout
				pageNumber = 1;//First page
			} else {//Next pages
				loadingMoreLayout.setVisibility(View.VISIBLE);//Show loading more layout
				pageNumber++;
			}
			// The request and both listener objects are given this activity. No response is
			// processed inside this method itself.
			com.android.a.a.o request = new DealsRequest(this, 1, "http://dealsapp.example/mobapp2/deals/index", new DealsResponseListener(this), new DealsErrorListener(this));
			request.a(new com.android.a.f(8000, 1, 1f));
			//Keep the queue so the request can be cancelled by its tag
			requestQueue = VolleyController.getInstance(this.getApplicationContext()).getRequestQueue();
			// The tag must stay equal to the one loadContent passes to requestQueue, or a reload
			// would no longer reach deal requests still in flight.
			VolleyController.getInstance(this).addToRequestQueue(request, "main_activity_deal");	
		} else {//No network (whenever refresh is triggered on no network)
			needsRetry = true;
		}
	}

	/**
	 * Shows the inline error text and a snackbar. LENGTH_INDEFINITE keeps the snackbar up until it
	 * is dismissed, and its action is a SnackbarRetryListener that receives both this activity and
	 * the snackbar.
	 */
	final void showRetrySnackbar() {
		//show retry error
		final String retryMessage1 = "\u062e\u0637\u0627 \u062f\u0631 \u062f\u0631\u06cc\u0627\u0641\u062a DealsApp \u0647\u0627";
		errorText.setText(retryMessage1);
		errorText.setVisibility(View.VISIBLE);
		final SpannableStringBuilder retrySnackMessage = new SpannableStringBuilder().append("\u062e\u0637\u0627 \u062f\u0631 \u062f\u0631\u06cc\u0627\u0641\u062a \u0627\u0637\u0644\u0627\u0639\u0627\u062a");
		final Snackbar retrySnack = Snackbar
				.make(contentView, "\u062e\u0637\u0627 \u062f\u0631 \u062f\u0631\u06cc\u0627\u0641\u062a \u0627\u0637\u0644\u0627\u0639\u0627\u062a", Snackbar.LENGTH_INDEFINITE);
		retrySnack.setAction("\u062a\u0644\u0627\u0634 \u0645\u062c\u062f\u062f", new SnackbarRetryListener(this, retrySnack));
		retrySnack.show();	
	}

	/**
	 * The View parameter gives this method the shape of a click handler. It ignores the view and
	 * simply reruns loadContent.
	 */
	public void reloadActivity(View view) {
		loadContent();
	}

	//-------------- DRAWER
	//build an arraylist for nav item ids for different user status
	private void buildNavItemIds() {
		// Cleared first because onResume and the logout case call this repeatedly; without the
		// clear, items would pile up. A guest gets ids 0, 1, 2, 7–12 and 14–20 (sixteen items). A
		// logged-in user gets 0 and 3–20 (nineteen items).
		navItemIds.clear();
		//Home
		navItemIds.add(0);
		//Login/logout
		if(!AppPrefs.isLoggedIn(this)) {
			//not login
			navItemIds.add(1);
			navItemIds.add(2);
		} else {
			//login
			navItemIds.add(3);
			navItemIds.add(4);
			navItemIds.add(5);
			navItemIds.add(6);
		}
		//Bookmarks, City, Category
		navItemIds.add(7);
		navItemIds.add(8);
		navItemIds.add(9);
		//Map, Nearby
		navItemIds.add(10);
		navItemIds.add(11);
		//Settings ,Logout (logout only if is in login)
		navItemIds.add(12);
		if(AppPrefs.isLoggedIn(this)) {
			//Logout item --> only if has logged in
			navItemIds.add(13);
		}
		//Subscribe
		navItemIds.add(14);
		/*About, Socials, Contact, Rules, About app, Bug report*/
		navItemIds.add(15);
		navItemIds.add(16);
		navItemIds.add(17);
		navItemIds.add(18);
		navItemIds.add(19);
		navItemIds.add(20);
		// Rendering happens last so the drawer views match the list just built.
		renderNavItems();
	}

	private void renderNavItems() {
		navItemsContainer = (ViewGroup) findViewById(R.id.navdrawer_items_container);
		if(navItemsContainer != null) {
			// Old views are removed first, so a rebuild replaces the drawer contents instead of
			// appending a second copy.
			navItemsContainer.removeAllViews();
			for(int i = 0; i < navItemIds.size(); i++) {
				int itemId = navItemIds.get(i);
				navItemsContainer.addView(createNavItemView(itemId, navItemsContainer));
			}
		}
	}

	/**
	 * Inflated with attachToRoot false, so the caller adds the view itself. A separator (id -1)
	 * only gets the font applied, with no icon, title or click listener.
	 */
	private View createNavItemView(int itemId, ViewGroup container) {
		int layoutToUse = 0;
		//Init item layout
		if(isSeparatorItem(itemId)) {
			//separator
			layoutToUse = R.layout.navdrawer_separator;
		} else {
			//not separator
			layoutToUse = R.layout.navdrawer_item;
		}
		View itemView = getLayoutInflater().inflate(layoutToUse, container, false);
		if(isSeparatorItem(itemId)) {
			FontLoader.applyFont(itemView);
		} else {
			//not separator
			ImageView iconView = (ImageView) itemView.findViewById(R.id.drawer_icon);
			TextView titleView = (TextView) itemView.findViewById(R.id.drawer_item_title);
			//Init values
			int iconId = drawerIcons[itemId];
			// Both arrays are indexed directly by item id, so drawerTitles, drawerIcons,
			// buildNavItemIds and handleNavItemClick must keep the same 0–20 order. For id 8 this
			// yields the city icon and the city title with the city name read when onCreate ran.
			// An id outside 0–20 throws ArrayIndexOutOfBoundsException.
			String titleTxt = drawerTitles[itemId];
			//Set values
			iconView.setImageResource(iconId);
			titleView.setText(titleTxt);
			//Set onClick
			itemView.setOnClickListener(new NavItemClickListener(this, itemId));
		}
		return itemView;
	}

	/**
	 * The case ids match the ones added in buildNavItemIds. An id with no case reaches only the
	 * call after the switch.
	 */
	private void handleNavItemClick(int itemId) {
		//Handle the click
		switch(itemId) {
		case 0:
			//Home
			drawerLayout.b();
			break;
		case 1:
			//Login
			Intent loginIntent = new Intent(this, LoginActivity.class);
			startActivity(loginIntent);
			break;
		case 2:
			//Register
			Intent registerIntent = new Intent(this, RegisterActivity.class);
			startActivity(registerIntent);
			break;
		case 3:
			//Profile
			Intent profileIntent = new Intent(this, ProfileActivity.class);
			startActivity(profileIntent);
			break;
		case 4:
			//Balance
			Intent balanceIntent = new Intent(this, ProfileActivity.class);
			startActivity(balanceIntent);
			break;
		case 5:
			//Coupons
			startActivity(new Intent(this, CouponsActivity.class));
			break;
		case 6:
			//Transactions
			startActivity(new Intent(this, TransactionsActivity.class));
			break;
		case 7:
			//Bookmarks
			startActivity(new Intent(this, BookmarkedDealsActivity.class));
			break;
		case 8:
			//City
			startActivity(new Intent(this, CityActivity.class));
			break;
		case 9:
			//Category
			startActivity(new Intent(this, CategoryActivity.class));
			break;
		case 10:
			//Map
			startActivity(new Intent(this, MapActivity.class));
			break;
		case 11:
			//Nearby
			startActivity(new Intent(this, NearByActivity.class));
			break;
		case 12:
			//Settings
			startActivity(new Intent(this, SettingActivity.class));
			break;
		// Order matters here. AppPrefs.logout runs first so that refreshBasketCount sees a guest
		// and hides the badge, and buildNavItemIds rebuilds the guest list without the profile,
		// balance, coupons, transactions and logout items.
		case 13:
			//Logout
			AppPrefs.logout(this);
			refreshBasketCount();
			buildNavItemIds();
			break;
		case 14:
			//Subscribe
			startActivity(new Intent(this, SubscribeActivity.class));
			break;
		case 15:
			//About
			Intent aboutIntent = new Intent(this, WebViewActivity.class);
			// WebViewActivity is given its page through the "page_name" extra. Cases 15, 17 and 18
			// differ only in the value passed.
			aboutIntent.putExtra("page_name", "about");
			startActivity(aboutIntent);
			break;
		case 16:
			//Socials
			startActivity(new Intent(this, SocialsActivity.class));
			break;
		case 17:
			//Contact
			Intent contactIntent = new Intent(this, WebViewActivity.class);
			contactIntent.putExtra("page_name", "contact");
			startActivity(contactIntent);
			break;
		case 18:
			//Rules
			Intent rulesIntent = new Intent(this, WebViewActivity.class);
			rulesIntent.putExtra("page_name", "rules");
			startActivity(rulesIntent);
			break;
		case 19:
			//About app
			startActivity(new Intent(this, AboutAppActivity.class));
			break;
		case 20:
			//Bug report
			new BugReportStarter(this);
			//show message
			final SpannableStringBuilder report_snack_message = new SpannableStringBuilder().append(getString(R.string.navdrawer_item_bug_report_snack));
			Snackbar.make(contentView, report_snack_message, Snackbar.LENGTH_LONG).show();
			//send mail
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			//get app version
			String version = AppUtils.getAppVersion(this);
			//Device informantion
			String manufacturer = android.os.Build.MANUFACTURER;
			String brand = android.os.Build.BRAND;
			String product = android.os.Build.PRODUCT;
			String model = android.os.Build.MODEL;
			String osVersion = android.os.Build.VERSION.RELEASE;
			emailIntent.setType("plain/text");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {
					"AndroidBugReport@dealsapp.example" });
			//Subject
			emailIntent.putExtra(
					Intent.EXTRA_SUBJECT,
					"DealsApp " + version + " - Feedback");
			//Text
			emailIntent.putExtra(Intent.EXTRA_TEXT,
					"\n\n\n\n\n-----------------\n" + "<DealsApp Android App - Ver: " + version + ">\n"
							+ "Device: " + manufacturer + " - " + brand + " - " + model + "\n"
							+ "Android: " + osVersion);
			// The mail body starts with blank lines and a divider, followed by the app version,
			// manufacturer, brand, model and Android release, so the user writes above the device
			// details. createChooser lets the user pick which app sends the mail.
			startActivity(Intent.createChooser(emailIntent,
					"Send mail..."));
			break;
		}
		//Close the drawer - on any case
		drawerLayout.f(Gravity.START);
	}

	/**
	 * -1 marks a separator. createNavItemView calls this twice, once to pick the layout and once
	 * to decide how to set the view up.
	 */
	private boolean isSeparatorItem(int itemId) {
		return itemId == -1;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.a();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.a(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle gets the first look at each menu item. When it returns true, the item is
		// consumed and the switch below is skipped.
		if( drawerToggle.a(item) ){
			return true;
		}
		// Handle action buttons
		switch(item.getItemId()){
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, so login state changed in other screens is
		// reflected in the drawer's item set and the basket badge without recreating the activity.
		super.onResume();
		//fetchUserStatus
		if(AppPrefs.isLoggedIn(this)) {
			// The balance is requested only for logged-in users, and fetchUserBalance itself does
			// nothing when offline.
			fetchUserBalance();
		} 
		//Build drawer each time to ensure stats are in up-to-date
		//Fetch Basket Product
		refreshBasketCount();
		buildNavItemIds();
		//Analytics screen tracking
		Log.d("ANALAYTIC_TEST", "cat title: " + categoryName);
		Log.d("ANALAYTIC_TEST", "city title: " + cityName);
		// The screen name is phrase one + categoryName + phrase two + cityName, using the values
		// currently in the fields, which may have come from a deep link.
		tracker.setScreenName(getResources().getString(R.string.main_activity_analytic_phrase_1) + categoryName + getResources().getString(R.string.main_activity_analytic_phrase_2) + cityName);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		//If showing Corporation
		if((AppPrefs.getCorporationDiscount(this) <= 0) && (AppPrefs.getCorporationName(this).length() <= 0)) {//no shop
			corporationLayout.setVisibility(View.GONE);
		} else {
			//show Corporate banner
			corporationLayout.setVisibility(View.VISIBLE);
			//apply values
			//-Text
			TextView corpTitle = (TextView) findViewById(R.id.coporation_title);
			String shopNameTxt = "";
			//(1)shopName
			shopNameTxt += AppPrefs.getCorporationName(this) + " (" + AppPrefs.getCorporationLabel(this) + ")";
			corpTitle.setText(shopNameTxt);
			//(2)maxDiscount
			StringBuilder shopNameDiscountTxt = new StringBuilder();
			// The discount number is run through the formatter and placed between a fixed leading
			// character and a fixed trailing phrase.
			shopNameDiscountTxt.append("\u066a" + formatter.format(AppPrefs.getCorporationDiscount(this) + "") + " \u062a\u062e\u0641\u06cc\u0641 \u0628\u06cc\u0634\u062a\u0631");
			((TextView) findViewById(R.id.coporation_title_discount)).setText(shopNameDiscountTxt.toString());
			//(2_1)discountType
			String discountType = AppPrefs.getCorporationDiscountType(this);
			// A discountType of "1" shows the discount line, and any other integer hides it. A
			// null or empty value skips the check. A non-numeric value is printed and leaves the
			// line's visibility unchanged.
			if(discountType != null && !discountType.equals("")) {
				try {
					int discount_type = Integer.parseInt(discountType);
					if(discount_type == 1) {
						//maxDiscount
						((TextView) findViewById(R.id.coporation_title_discount)).setVisibility(View.VISIBLE);
					} else {
						//not maxDiscount
						((TextView) findViewById(R.id.coporation_title_discount)).setVisibility(View.GONE);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			//-ImageView
			try {
				ImageView corpImage = (ImageView) findViewById(R.id.coporation_logo);
				com.squareup.a.ak.a(this)
				.a(AppPrefs.getCorporationLogo(this))
				.a(R.drawable.cat_placeholder)
				.b(R.drawable.cat_placeholder)
				.a(corpImage);
			} catch(Exception e) {

			}
		}
		//Guest users with category 50 selected are switched back to category 1
		if(!AppPrefs.isLoggedIn(this)) {
			// The check reads the saved preference, not the categoryId field. When it fires, both
			// fields are reloaded from AppPrefs, replacing even a category taken from a deep link,
			// and loadContent then refetches from page 1.
			if(AppPrefs.getCategoryId(this) == 50) {
				//Set it to default first cat
				AppPrefs.setCategory(this, 1/*id*/, "\u06a9\u0644 \u067e\u06cc\u0634\u0646\u0647\u0627\u062f\u0627\u062a"/*title*/);
				//Change loadpage info
				categoryId = AppPrefs.getCategoryId(this);
				categoryName = AppPrefs.getCategoryName(this);
				loadContent();
			}
		}
	}

	@Override
	public void doOnUnregistered(String arg0) {

	}

	@Override
	public void doOnMessageReceive(String arg0) {

	}

	@Override
	public void doOnRegistered(String registrationId) {
		// The id is stored and RegistrationIntentService is started when the id differs from the
		// saved one or the saved one is not marked as sent. A repeat callback carrying an id that
		// was already sent does nothing.
		if(!AppPrefs.getRegistrationId(this).equals(registrationId) || !AppPrefs.isRegistrationSent(this)){
			AppPrefs.setRegistrationId(this, registrationId);
			Intent intent = new Intent(this, RegistrationIntentService.class);
			startService(intent);      
		}	
	}

	@Override
	public void doOnRegisteredError(String arg0) {

	}

	@Override
	public void doOnUnregisteredError(String arg0) {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Intents delivered to an already running instance are handed to the push library.
		PushFragment.onNewIntent(this, intent);
	}

	//DEEP LINK FUNCTION
	private void handleDeepLink(Uri deepLink) {
		// Three link forms are handled. Host "d" opens a deal by numeric id, host "cat" picks a
		// category by numeric id, and any other host is scanned for a "c:" path segment. For
		// <scheme>://d/42 the deal screen opens with deal_id 42, and this activity still goes on
		// to load its own list.
		if(deepLink.getHost().equals("d")) {
			try {
				//deeplink format <scheme>://d/[id]
				int deal_id = Integer.parseInt(deepLink.getPathSegments().get(0)/*id*/);
				Intent intent = new Intent(this, DealDetailActivity.class);
				intent.putExtra("deal_id", deal_id);
				startActivity(intent);
			} catch(IndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch(NumberFormatException e) {
				e.printStackTrace();
			}
		} else if(deepLink.getHost().equals("cat")) {
			try {
				//deeplink format <scheme>://cat/[id]
				int category_id = Integer.parseInt(deepLink.getPathSegments().get(0)/*id*/);
				// The id is checked against the categories in the local database. An unknown id
				// leaves the fields and categoryFromLink untouched, so onCreate falls back to
				// AppPrefs.
				List<Category> all_categories = new DatabaseHelper(this).getAllCategories();
				for(int i = 0; i < all_categories.size(); i++) {
					if(all_categories.get(i).getId() == category_id) {
						String title = all_categories.get(i).getTitle();
						categoryFromLink = true;
						categoryId = category_id;
						categoryName = title;
						return;
					}
				}
				return;
			} catch(IndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch(NumberFormatException e) {
				e.printStackTrace();
			}
		} else {
			//deeplink format <scheme>://[city]/c:[category]
			//Check for getting cityName & categoryName from deepLinks
			for(int i = 0; i < deepLink.getPathSegments().size(); i++) {
				// Every segment is examined, so when several start with "c:", the last one that
				// matches decides the city and the category.
				String str_pathSegemnt = deepLink.getPathSegments().get(i);
				//Check for categoryName
				boolean hasCategoryName = str_pathSegemnt.startsWith("c:");
				if(hasCategoryName) {
					//initiate dbHelper
					DatabaseHelper dbHelper = new DatabaseHelper(this);
					//get cityName
					if(i > 0) {
						// The segment before the "c:" one is taken as the city. It is lowercased
						// and compared with equals, so a city matches only when its stored English
						// name is exactly that lowercase text; for /MyCity/c:Food the lookup uses
						// "mycity". When the "c:" segment comes first, there is no city and the
						// saved city stays.
						String cityEngName = deepLink.getPathSegments().get(i - 1).toLowerCase();
						//get city row
						List<City> all_cities = dbHelper.getAllCities();
						for(int j = 0; j < all_cities.size(); j++) {
							City row = all_cities.get(j);
							if(row.getEnglishName().equals(cityEngName)) {
								//Found
								//Set master city from deepLink
								cityId = row.getId();
								cityName = row.getName();
								cityFromLink = true;
								break;
							}
						}
					}
					//Get categoryName
					String _category = deepLink.getPathSegments().get(i);
					// "c:food" splits into "c" and "food". A bare "c:" gives a single element,
					// because split drops trailing empty strings, so no category is set. "c:a:b"
					// uses "a". A city match still applies when the category is not found.
					String[] categorySplits = _category.split(":");
					if(categorySplits.length > 1) {
						//Ensure split has happened
						if(categorySplits[0].toLowerCase().equals("c")) {
							String categoryEngName = categorySplits[1].toLowerCase();
							//get category row
							List<Category> all_categories = dbHelper.getAllCategories();
							for(int j = 0; j < all_categories.size(); j++) {
								Category row = all_categories.get(j);
								if(row.getEnglishName().equals(categoryEngName)) {
									//Found
									//Set master category
									categoryId = row.getId();
									categoryName = row.getTitle();
									categoryFromLink = true;
									break;
								}
							}
						}
					}
				}
			}
		}
	}

	//balance fetch
	private void fetchUserBalance() {
		// Tagged with logTag rather than the deal tag, so the tagged call in loadContent leaves
		// balance requests alone. When offline, nothing is sent.
		if(NetworkUtils.isOnline(this)) {
			com.android.a.a.o request = new BalanceRequest(this, 1, "http://dealsapp.example/mobapp2/users/getUserBalance", new BalanceResponseListener(this), new BalanceErrorListener(this));
			request.a(new com.android.a.f(10000, 1, 1f));
			requestQueue = VolleyController.getInstance(this.getApplicationContext()).getRequestQueue();
			VolleyController.getInstance(this).addToRequestQueue(request, logTag);
		}
	}

	//----------------------------- BADGE COUNT
	private void refreshBasketCount() {
		// Guests have the badge hidden at once. For logged-in users the count comes from a network
		// request, and when offline the badge keeps whatever it showed before.
		if(AppPrefs.isLoggedIn(this)) {//login
			fetchBasketCount();
		} else {//guest
			hideBasketBadge();
		}
	}

	private void fetchBasketCount() {
		if(NetworkUtils.isOnline(this)) {
			// Built the same way as the balance request and tagged with the same logTag, so
			// loadContent's tagged call does not affect it either.
			com.android.a.a.o request = new BasketCountRequest(this, 1, "http://dealsapp.example/mobapp2/deals/getBasketCount", new BasketCountResponseListener(this), new BasketCountErrorListener(this));
			request.a(new com.android.a.f(10000, 1, 1f));
			requestQueue = VolleyController.getInstance(this.getApplicationContext()).getRequestQueue();
			VolleyController.getInstance(this).addToRequestQueue(request, logTag);
		}
	}

	/**
	 * The text is cleared as well as the view hidden, so no earlier count is left behind.
	 */
	final void hideBasketBadge() {
		badgeCounter.setVisibility(View.GONE);
		badgeCounter.setText("");
	}
}
