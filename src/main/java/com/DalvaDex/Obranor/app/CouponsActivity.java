/*
 * Shows coupons in tabs. A toolbar is installed, a CouponsPagerAdapter drives the view pager, and
 * the TabLayout mirrors the pager's pages with custom tab views. When offline, the activity checks
 * cache slot 3 in the preferences: with nothing cached it shows a toast and closes, otherwise it
 * warns that cached coupons are shown. onResume sends a screen view to the tracker.
 */
package com.DalvaDex.Obranor.app;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.a.a_2;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.DalvaDex.Obranor.R;
import com.DalvaDex.Obranor.d.AppPrefs;
import com.DalvaDex.Obranor.d.NetworkUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class CouponsActivity extends BaseActivity {

    /**
     * Four tab title resources, listed from tab 4 down to tab 1. Only the length is used here, to
     * pick the pager's starting index.
     */
    static final int[] couponTabs = new int[]{
            R.string.coupon_tab_4, R.string.coupon_tab_3, R.string.coupon_tab_2, R.string.coupon_tab_1,
    };
    private Tracker tracker;

    private CouponsPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons);
        tracker = ((AppController) getApplication()).getTracker();

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        a(mToolbar);
        a_2 actionBar = c();
        if (actionBar != null)
            actionBar.a(true);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        setupTabs();

        if (!NetworkUtils.isNetworkAvailable(this)) {
            String cache = AppPrefs.getCache(this, 3);
            // An empty cache string means there is nothing to show offline, so the screen closes;
            // any non-empty cache keeps it open with a warning.
            if (cache.length() == 0) {
                Toast.makeText(this, getResources().getString(R.string.err_toast_InternetConnection), Toast.LENGTH_SHORT).show();
                finish();
            } else if (cache.length() > 0)
                Toast.makeText(this, getResources().getString(R.string.err_toast_CachedCoupons), Toast.LENGTH_LONG).show();
        }
    }

    private void setupTabs() {
        pagerAdapter = new CouponsPagerAdapter(this, getSupportFragmentManager(), this, "");
        viewPager.setAdapter(pagerAdapter);
        // couponTabs.length - 1 is 3, so the pager starts on the last of its four indices.
        viewPager.setCurrentItem(couponTabs.length - 1);
        // A limit of 3 retains up to three pages on each side. With four pages and a start at
        // index 3, pages 0 to 3 all stay in memory.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Each tab gets a TextView inflated from tab_layout that carries over the tab's text.
            // With a null root, the layout params of the XML root are not applied.
            TextView styleText = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_layout, null);
            styleText.setText(tab.getText());
            tab.setCustomView(styleText);
            // Selecting the tabs in turn leaves the last one, index 3, selected, which matches the
            // pager's starting page.
            tab.select();
        }
    }

    @Override
    protected void onResume() {
        tracker.setScreenName(getString(R.string.title_activity_coupons));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }
}
