/*
 * Shows transactions in a tabbed pager: a toolbar on top, then a ViewPager paired with a TabLayout
 * whose tabs get custom text views. A missing network only raises a short toast, and the pager is
 * still set up.
 */
package com.DalvaDex.Obranor.app;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.DalvaDex.Obranor.R;
import com.DalvaDex.Obranor.utils.NetworkUtils;

public class TransactionsActivity extends BaseActivity {

    private TransactionsPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    /**
     * Title string ids for four tabs; in this class only the array's length is read, so the start
     * page is index 4 - 1 = 3.
     */
    static final int[] tabTitles = {
            R.string.transaction_tab_month,
            R.string.transaction_tab_week,
            R.string.transaction_tab_day,
            R.string.transaction_tab_all
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        a(toolbar);

        android.support.v7.a.a_2 actionBar = c();
        if (actionBar != null){
            actionBar.a(true);
        }


        viewPager = (ViewPager) findViewById(R.id.viewpager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);


        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this,
                    getResources().getString(R.string.err_toast_InternetConnection),
                    Toast.LENGTH_SHORT).show();
        }

        if (viewPager != null) {

            pagerAdapter = new TransactionsPagerAdapter(getSupportFragmentManager(),
                    getApplicationContext(), "");
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(tabTitles.length - 1);
            // A limit of getCount() - 1 keeps every other page alive beside the visible one; with
            // four pages the limit is 3, so no page is rebuilt on a tab switch.
            viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
            tabLayout.setupWithViewPager(viewPager);

            // Each tab gets a TextView inflated from tab_layout that holds its title. Calling
            // select() in the loop leaves the last tab chosen, so the line after the loop
            // re-selects the pager's current page to keep tabs and pages in step.
            for (int i=0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                TextView tabOne = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_layout, null);
                tabOne.setText(tab.getText());
                tab.setCustomView(tabOne);
                tab.select();
            }

            tabLayout.getTabAt(viewPager.getCurrentItem()).select();

        }

    }

}
