/*
 * Lists the cities from the local database and lets a text field filter them as the user types.
 * DatabaseHelper.getCities feeds CityAdapter, which is wrapped, bound to the list view and set as
 * its adapter. SearchTextWatcher is constructed with this activity, so it has access to the
 * package-visible cityAdapter and cityList fields.
 */
package com.obranor.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.DalvaDex.Obranor.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.obranor.adapter.CityAdapter;
import com.obranor.util.DatabaseHelper;

import java.util.List;

public class CityActivity extends ActionBarActivity {
    private ActionBar actionBar;
    ListView cityList;
    EditText searchInput;
    /**
     * Declared as BaseAdapter but holds the CityAdapter that sits under the wrapper set on the
     * list view.
     */
    BaseAdapter cityAdapter;
    DatabaseHelper dbHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = getSupportActionBar();
        // Passes the ab_logo drawable to the action bar, whereas the other screens here pass true
        // to the same method.
        actionBar.a(R.drawable.ab_logo);

        setContentView(R.layout.activity_city);

        cityList = (ListView) findViewById(R.id.list_city);
        searchInput = (EditText) findViewById(R.id.edit_search);

        // Create dbHelper and load data from db
        dbHelper = new DatabaseHelper(this);
        List cities = dbHelper.getCities();

        cityAdapter = new CityAdapter(this, cities);
        com.a.a.b.a.a animationAdapter = new com.a.a.b.a.a(cityAdapter);
        animationAdapter.a(cityList);
        cityList.setAdapter(animationAdapter);

        // The watcher is attached after the adapter is set, so filtering always has a populated
        // list to work on.
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
    }

    @Override
    public void onStart() {
        super.onStart();

        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EasyTracker.getInstance(this).a();
    }

}
