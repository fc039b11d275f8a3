/*
 * Shows the user's purchased deals in a view pager with six titled tabs. onCreate checks
 * connectivity once. When online, it starts LoadMyNetbargsTask with its progress flag set and
 * attaches a cancel listener to progressDialog. When offline with cached coupons, it builds the
 * tabs and pager adapter itself. Otherwise it shows an error toast and finishes. Tab selection
 * moves the pager through a(tab), and a MyNetbargsPageListener is attached to the pager at the end
 * of every branch.
 */
package com.obranor.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.Toast;

import com.DalvaDex.Obranor.R;
import com.obranor.app.pager.MyNetbargsPagerAdapter;
import com.obranor.base.AnalyticsActivity;
import com.obranor.util.AppUtils;
import com.obranor.util.NetworkChecker;

public class MyNetbargsActivity extends AnalyticsActivity implements android.support.v7.a.f {

    android.support.v7.a.a actionBar;

    ViewPager viewPager;
    MyNetbargsPagerAdapter pagerAdapter;

    /**
     * The offline branch adds one tab per title, in this order. Because a(tab) passes the tab
     * index straight to the pager, this order has to line up with the adapter's pages.
     */
    String[] tabTitles = {"همه","موجود", "استفاده شده", "اعتبار به پایان رسیده", "در انتظار خرید بیشتر","بازپرداخت شده" };

    private boolean connected;

    ProgressDialog progressDialog;
    String firstValue;
    String secondValue;
    String thirdValue;


    // Called when an action bar tab is selected
    @Override
    public final void a(android.support.v7.a.e tab) {

        // The position goes directly to setCurrentItem, so choosing the third tab (position 2)
        // shows page 2.
        int tabPosition = tab.a();

        viewPager.setCurrentItem(tabPosition);

        Log.d("tab",tabPosition + "");

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        NetworkChecker nc = new NetworkChecker(this);
        connected = nc.isConnected();

        // The cache is read before the connectivity branch, but only the offline path uses it: a
        // non-empty string means coupons are cached.
        String couponsCache = AppUtils.getCachedCoupons(this);
        Log.d("lll",couponsCache + "...mmm");

        setContentView(R.layout.activity_register_tour);

        viewPager = (ViewPager) findViewById(R.id.pager);

        // Support action bar held by the base activity
        actionBar = a.b();
        actionBar.a(true);

        if (connected){

            Log.d("ggg","111");

            LoadMyNetbargsTask task = new LoadMyNetbargsTask(this, (byte) 0);
            // The flag is set before execute() so the task already sees it when it starts.
            task.showProgress = true;
            task.execute();

            progressDialog.setOnCancelListener(new MyNetbargsCancelListener(this));

        }else{

            if (couponsCache.length()!= 0 ){

                Toast.makeText(this, getResources().getString(R.string.err_toast_CachedCoupons), Toast.LENGTH_SHORT).show();

                // Tab navigation mode
                actionBar.c(2);

                for (String tab_name : tabTitles) {
                    actionBar.a(actionBar.b().a(tab_name).a(this));
                }

                pagerAdapter = new MyNetbargsPagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(pagerAdapter);

                actionBar.b(1);

            }else{

                Log.d("ggg","333");

                Toast.makeText(this, getResources().getString(R.string.err_toast_InternetConnection), Toast.LENGTH_SHORT).show();
                // finish() does not end onCreate, so the page listener below is still attached in
                // this branch.
                finish();

            }

        }

        viewPager.setOnPageChangeListener(new MyNetbargsPageListener(this));

    }

    @Override
    public void onStart() {
        super.onStart();

        // Notify the analytics tracker that this activity started
        com.google.a.a.a.p.a((Context) this).a(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        com.google.a.a.a.p.a((Context) this).a();
    }

}
