/*
 * Shows one deal's details. The deal is identified either by a data URI, which parseDealUri
 * reduces to dealIdText unless AppPrefs says the splash screen must run first, or by intent extras
 * carrying a numeric id plus short and company names. Views are then bound, and DealDetailLoadTask
 * starts only when the network is connected. onResume builds an analytics screen name from
 * whichever identity is present, cancels the progress dialog and binds the bookmark state for
 * dealId. The gallery pager is backed by imagePaths through setupGalleryAdapter, and openGallery
 * passes those paths, the galleryJson entries and the current page to ImageGalleryActivity.
 */
package com.DalvaDex.Obranor.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.DalvaDex.Obranor.R;
import com.DalvaDex.Obranor.adapter.DealGalleryAdapter;
import com.DalvaDex.Obranor.util.AppPrefs;
import com.DalvaDex.Obranor.util.DealBookmarks;
import com.DalvaDex.Obranor.util.FontLoader;
import com.DalvaDex.Obranor.util.NetworkUtils;
import com.DalvaDex.Obranor.util.PersianFormatter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealDetailActivity extends BaseActivity {
    ProgressDialog progressDialog;
    /**
     * Deal identifier cut from a deep-link path by parseDealUri; it is set to empty on the extras
     * path, and onResume uses it for the screen name when either name is missing.
     */
    String dealIdText;
    /**
     * Numeric id read from the deal_id extra; onResume passes it to DealBookmarks to bind the
     * bookmark icon and text.
     */
    int dealId;
    String dealTitle;
    String shortName;
    String companyName;
    String imageUrl;
    int expiryDays;
    String website;
    String phone;
    String address;
    String city;
    String province;
    String category;
    String title;
    String subtitle;
    String dealDescription;
    String dealPrice;
    String dealCode;
    String dealLink;
    int discount;
    int minPurchase;
    int maxPurchase;
    int rating;
    int reviewCount;
    int viewCount;
    String email;
    int stock;
    String dealImage;
    JSONObject dealJson;
    JSONObject companyJson;
    JSONObject menuJson;
    String menuLink;
    long timestamp;
    /**
     * Extra gallery entries that openGallery appends after imagePaths; it may be null, and a null
     * value simply adds nothing.
     */
    JSONArray galleryJson;
    private Tracker tracker;
    int position;
    View mainContent;
    FloatingActionButton buyFab;
    PersianFormatter helper;
    ViewPager galleryPager;
    ArrayList<ImageView> imageViews;
    String[] imageUrls;
    String imageHint;
    /**
     * List handed to the pager adapter in setupGalleryAdapter; openGallery copies it instead of
     * appending to it, so the pager's pages stay unchanged.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    ViewFlipper viewFlipper;
    Intent intent;
    ImageView mainImage;

    JSONArray imagesArray;

    Button buyButton, menuButton;
    ImageView shareButton, commentsButton, mapImage, bookmarkIcon;
    TextView bookmarkText, phoneText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_detail);

        // Obtain the shared Tracker instance.
        AppController application = (AppController) getApplication();
        tracker = application.getDefaultTracker();

        // getDataString returns non-null only when the activity was launched with a data URI, such
        // as a followed link; otherwise the deal comes from the extras.
        String intentUri = getIntent().getDataString();
        if (intentUri != null && !intentUri.equals("")) {
            Uri uri = Uri.parse(intentUri);

            // A pending splash screen takes priority: the activity starts it, finishes and returns
            // before any view setup or loading, so the link's deal is not opened.
            if (AppPrefs.needsSplash(this)) {
                startActivity(new Intent(this, SplashActivity.class));
                finish();
                return;
            } else {
                parseDealUri(uri);
            }
        } else {

            try {
                // getExtras returns null when the intent carries no extras, which lands in the
                // catch below; dealIdText is emptied here so the fallback screen name in onResume
                // has a value.
                dealId = getIntent().getExtras().getInt("deal_id");
                dealIdText = "";
                shortName = getIntent().getExtras().getString("deal_short_name");
                companyName = getIntent().getExtras().getString("deal_company_name");
            } catch (NullPointerException e) {
                Toast.makeText(DealDetailActivity.this, getResources().getString(R.string.err_toast_dealDetail_exception), Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        setContentView(R.layout.activity_deal_detail);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("در حال پردازش درخواست");
        progressDialog.setCancelable(false);

        buyButton = (Button) findViewById(R.id.btn_buy);
        menuButton = (Button) findViewById(R.id.btn_Menu);
        shareButton = (ImageView) findViewById(R.id.btn_Share);
        commentsButton = (ImageView) findViewById(R.id.btn_Comments);
        mapImage = (ImageView) findViewById(R.id.imgMap);
        phoneText = (TextView) findViewById(R.id.txtphone);
        bookmarkIcon = (ImageView) findViewById(R.id.bookmark);
        bookmarkText = (TextView) findViewById(R.id.bookmark_text);
        galleryPager = (ViewPager) findViewById(R.id.gallery);
        // The pager's height is set in code from FontLoader.getGalleryHeight, overriding whatever
        // height the layout gives it.
        galleryPager.getLayoutParams().height = FontLoader.getGalleryHeight(DealDetailActivity.this);
        imageViews = new ArrayList<>();
        mainContent = findViewById(R.id.main_content);
        buyFab = (FloatingActionButton) findViewById(R.id.buy_fab);

        helper = new PersianFormatter(DealDetailActivity.this);
        // Check if internet connection is available and execute call
        if (NetworkUtils.isConnected(this)) {
            new DealDetailLoadTask(this).execute();
        } else {
            Toast.makeText(this, getResources().getString(R.string.err_toast_InternetConnection), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onResume() {
        // Set screen name.
        if (shortName != null && companyName != null) {
            // Both names come only from extras, so this branch covers the extras path; the
            // deep-link path falls to the else branch and uses the id text with the saved city
            // name.
            tracker.setScreenName("دیلورا " + "\"" + shortName + "\"" + " از " + "\"" + companyName + "\"" + " در شهر " + "\"" + AppPrefs.getCityName(this) + "\"");
        } else {
            tracker.setScreenName("دیلورا " + "\"" + dealIdText + "\"" + " در شهر " + "\"" + AppPrefs.getCityName(this) + "\"");
        }
        // Send a screen view.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        super.onResume();

        // Cancelled on every resume, so a dialog shown before another screen opened does not
        // remain when the user comes back.
        progressDialog.cancel();

        // Bookmarks
        DealBookmarks.bindBookmark(this, bookmarkIcon, bookmarkText, dealId);
        // The bookmark binding and its listener are refreshed on each resume, so a bookmark
        // changed on another screen shows here once the user returns.
        bookmarkIcon.setOnClickListener(new BookmarkClickListener(this));
    }

    /**
     * Flips expandedView between VISIBLE and GONE and sets arrowImage's left compound drawable to
     * match: a right arrow when collapsed and a down arrow when expanded. arrowImage must actually
     * be a TextView, or the cast throws ClassCastException.
     */
    public static void toggleVisibility(View expandedView, View arrowImage) {
        if (expandedView.getVisibility() == View.VISIBLE) {
            expandedView.setVisibility(View.GONE);
            ((TextView) arrowImage).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_deal_right_arrow, 0, 0, 0);
        } else {
            expandedView.setVisibility(View.VISIBLE);
            ((TextView) arrowImage).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_deal_bottom_arrow, 0, 0, 0);
        }
    }


    //Gallery card
    public void openGallery() throws JSONException {
        // Entries are appended to a copy of imagePaths, so the list that backs the pager adapter
        // is left as it is.
        ArrayList<String> paths = new ArrayList<>(imagePaths);
        // Gallery entries are turned into strings with toString and follow the pager's paths; for
        // example, two paths and three gallery items produce a five-element array.
        if (galleryJson != null) {
            for (int i = 0; i < galleryJson.length(); i++) {
                paths.add(galleryJson.get(i).toString());
            }
        }
        String[] urls = new String[paths.size()];
        Intent intent = new Intent(this, ImageGalleryActivity.class);
        for (int i = 0; i < paths.size(); i++) {
            urls[i] = paths.get(i);
        }
        intent.putExtra("EXTRAKEY_IMAGESPATHS", urls);
        // The pager's current page becomes the start index. Because the combined array begins with
        // the pager's own list, the full-screen gallery opens on the image now showing.
        intent.putExtra("default_index", (galleryPager.getCurrentItem()));
        intent.putExtra("EXTRAKEY_PRODUCTID", shortName);
        startActivity(intent);
    }

    final void setupGalleryAdapter() {
        // Must run after imagePaths has been filled, because the adapter is built on that list;
        // the page-change listener is attached at the same time.
        galleryPager.setAdapter(new DealGalleryAdapter(getSupportFragmentManager(), imagePaths));
        galleryPager.setOnPageChangeListener(new GalleryPageChangeListener(this));
    }


    //DeepLink
    private void parseDealUri(Uri intentUri) {
        // Scans the path segments from left to right. A segment equal to "deal" (case-insensitive)
        // ends the scan: the next segment becomes the id, or the one after it when the next starts
        // with "cat:". Before that, a "d" segment followed by a digits-only segment, or by one
        // other segment and then a digits-only one, sets the id, and a later match overwrites an
        // earlier one. For example, /deal/cat:food/123 gives "123", and /d/x/45 gives "45".
        for (int i = 0; i < intentUri.getPathSegments().size(); i++) {
            if (!intentUri.getPathSegments().get(i).toLowerCase(Locale.getDefault()).equals("deal")) {
                if (((i + 1) < intentUri.getPathSegments().size())) {
                    if (intentUri.getPathSegments().get(i).toLowerCase(Locale.getDefault()).equals("d")) {
                        if (TextUtils.isDigitsOnly(intentUri.getPathSegments().get(i + 1))) {
                            dealIdText = intentUri.getPathSegments().get(i + 1);
                        } else if ((i + 2) < intentUri.getPathSegments().size()
                                && TextUtils.isDigitsOnly(intentUri.getPathSegments().get(i + 2))) {
                            dealIdText = intentUri.getPathSegments().get(i + 2);
                        }
                    }
                }
            } else {
                if ((i + 1) < intentUri.getPathSegments().size()
                        && intentUri.getPathSegments().get(i + 1).toLowerCase(Locale.getDefault()).startsWith("cat:")) {
                    if ((i + 2) < intentUri.getPathSegments().size()) {
                        dealIdText = intentUri.getPathSegments().get(i + 2);
                    }
                } else if ((i + 1) < intentUri.getPathSegments().size()) {
                    dealIdText = intentUri.getPathSegments().get(i + 1);
                }
                // The scan stops at the first "deal" segment even when no id follows it; a
                // trailing "deal" leaves dealIdText as it was.
                break;
            }
        }
    }
}
