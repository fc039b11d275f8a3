/*
 * Lists cities from the local DatabaseHelper through a CityAdapter wrapped in a_2 and set on the
 * list view. Text typed into the search field goes to a CitySearchWatcher built with this
 * activity. The adapter, store, list and search field are kept in package-visible fields.
 */
package com.DalvaDex.Obranor.app;

import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.DalvaDex.Obranor.R;
import com.DalvaDex.Obranor.b.CityAdapter;
import com.DalvaDex.Obranor.d.DatabaseHelper;
import com.DalvaDex.Obranor.model.City;
import com.a.a.a.a.a_2;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class CityActivity extends BaseActivity {
    private Tracker tracker;

    BaseAdapter adapter;
    DatabaseHelper cityStore;
    ListView listCity;
    EditText search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        tracker = ((AppController) getApplication()).getTracker();

        listCity = (ListView) findViewById(R.id.list_city);
        search = (EditText) findViewById(R.id.search);

        cityStore = new DatabaseHelper(this);
        // The full city list is read once, in onCreate; nothing in this class reloads it.
        List<City> values = cityStore.getCities();
        adapter = new CityAdapter(this, values);
        a_2 scaleInAnimationAdapter = new a_2(adapter);
        scaleInAnimationAdapter.a(listCity);
        listCity.setAdapter(scaleInAnimationAdapter);
        search.addTextChangedListener(new CitySearchWatcher(this));
    }

    @Override
    protected void onResume() {
        tracker.setScreenName(getString(R.string.title_activity_city));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }
}
