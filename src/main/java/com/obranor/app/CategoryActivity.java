/*
 * Shows the categories from the local database in a grid. DatabaseHelper.getCategories feeds
 * CategoryAdapter, which is wrapped by the imported class b, bound to the grid, and set as the
 * grid's adapter. EasyTracker is started in onStart and its stop counterpart is called in onStop.
 */
package com.obranor.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.DalvaDex.Obranor.R;
import com.a.a.b.a.b;
import com.google.analytics.tracking.android.EasyTracker;
import com.obranor.adapter.CategoryAdapter;
import com.obranor.base.AnalyticsActivity;
import com.obranor.util.DatabaseHelper;

import java.util.List;

public class CategoryActivity extends AnalyticsActivity {
    private ActionBar actionBar;
    private GridView categoryGrid;
    private BaseAdapter adapter;
    private DatabaseHelper dbHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = getSupportActionBar();
        actionBar.a(true);
        setContentView(R.layout.activity_category);
        categoryGrid = (GridView) findViewById(R.id.grid_category);

        // Create dbHelper and load data from db
        dbHelper = new DatabaseHelper(this);
        // Categories are read synchronously during onCreate, before any view is populated.
        List categories = dbHelper.getCategories();

        adapter = new CategoryAdapter(this, categories);
        // The grid receives the wrapper rather than CategoryAdapter, while the adapter field keeps
        // a reference to the inner CategoryAdapter.
        b animationAdapter = new b(adapter);
        animationAdapter.a(categoryGrid);
        categoryGrid.setAdapter(animationAdapter);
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
