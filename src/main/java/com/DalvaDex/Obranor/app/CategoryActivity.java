/*
 * Shows categories in a grid. Categories come from the local DatabaseHelper, and an extra category
 * kept in the preferences may be appended. The list is shown through a CategoryAdapter wrapped in
 * b_2. When the preferences flag an update and the network is up, LoadCategoriesTask is started
 * with this activity.
 */
package com.DalvaDex.Obranor.app;

import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.DalvaDex.Obranor.R;
import com.DalvaDex.Obranor.b.CategoryAdapter;
import com.DalvaDex.Obranor.d.AppPrefs;
import com.DalvaDex.Obranor.d.DatabaseHelper;
import com.DalvaDex.Obranor.d.NetworkUtils;
import com.DalvaDex.Obranor.model.Category;
import com.a.a.a.a.b_2;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class CategoryActivity extends BaseActivity {
    private DatabaseHelper categoryStore;
    private GridView gridCategory;
    private BaseAdapter adapter;
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        tracker = ((AppController) getApplication()).getTracker();

        gridCategory = (GridView) findViewById(R.id.grid_category);
        categoryStore = new DatabaseHelper(this);
        List<Category> categories = categoryStore.getCategories();
        // Append the extra category kept in the preferences, if any
        if (AppPrefs.getExtraCategoryId(this) > 0 ||
                AppPrefs.getExtraCategoryName(this).length() > 0) {
            Category alphaCategory = new Category();
            // The appended entry always gets id 50, not the id stored in the preferences. The
            // entry is added when the stored id is positive or the stored name is non-empty.
            alphaCategory.setId(50);
            alphaCategory.setName(AppPrefs.getExtraCategoryName(this));
            alphaCategory.setImage(AppPrefs.getExtraCategoryImage(this));
            categories.add(alphaCategory);
        }

        adapter = new CategoryAdapter(this, categories);
        b_2 scaleInAnimationAdapter = new b_2(adapter);
        scaleInAnimationAdapter.a(gridCategory);
        gridCategory.setAdapter(scaleInAnimationAdapter);

        // Stored categories are shown first. A refresh runs only when flagged; without a network,
        // the stored list is all that appears.
        if (AppPrefs.isCategoryUpdateNeeded(this)) {
            if (NetworkUtils.isNetworkAvailable(this))
                try {
                    // Any exception from starting the task is swallowed, so the grid keeps the
                    // stored categories.
                    new LoadCategoriesTask(this).execute();
                } catch (Exception ex) {
                }
        }
    }

    @Override
    protected void onResume() {
        tracker.setScreenName(getString(R.string.title_activity_category));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }
}
