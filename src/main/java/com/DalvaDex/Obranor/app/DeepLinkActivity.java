/*
 * Sends an incoming VIEW link on to the main screen, first saving the province and city the link
 * names. A path segment starting with "c:" carries a category slug after the colon, and the
 * segment before it is read as a city slug. Both are matched against DatabaseHelper's category and
 * city lists. The province is saved only when a category matched, and the city is saved only
 * alongside it. A splash check runs first, and handleUri always ends by starting MainActivity and
 * finishing.
 */
package com.DalvaDex.Obranor.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.DalvaDex.Obranor.R;
import com.DalvaDex.Obranor.model.Category;
import com.DalvaDex.Obranor.model.City;
import com.DalvaDex.Obranor.util.AppPrefs;
import com.DalvaDex.Obranor.util.DatabaseHelper;

import java.util.List;

public class DeepLinkActivity extends android.support.v7.a.ag {
    private String citySlug;
    /**
     * -1 means "not found"; a save below requires an id other than -1 together with a non-null
     * name.
     */
    private int cityId = -1;
    private int provinceId = -1;
    private String cityName;
    private String provinceName;
    private boolean provinceFound, cityFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_link);

        Intent appLinkIntent = getIntent();
        String appLinkAction = appLinkIntent.getAction();
        Uri appLinkData = appLinkIntent.getData();

        if (appLinkAction == "android.intent.action.VIEW") {
            // When a splash screen is due, the link data is not passed on; the splash screen
            // starts instead.
            if (AppPrefs.needsSplash(DeepLinkActivity.this)) {
                startActivity(new Intent(this, SplashActivity.class));
                finish();
            } else {
                handleUri(appLinkData);
            }
        }
    }

    private void handleUri(Uri uri) {

        if (uri.getPathSegments() != null && uri.getPathSegments().size() > 0) {
            for (int i = 0; i < uri.getPathSegments().size(); i++) {
                // The "c:" prefix is matched case-sensitively, while both slugs are lowercased
                // before being compared with the stored ones.
                if (uri.getPathSegments().get(i).startsWith("c:")) {
                    DatabaseHelper databaseHelper = new DatabaseHelper(DeepLinkActivity.this);
                    if (i > 0) {
                        // The city slug is the segment just before the "c:" segment, so a "c:"
                        // segment at index 0 yields no city. For example, /tehran/c:food gives
                        // city "tehran" and category "food".
                        String slug = uri.getPathSegments().get(i - 1).toLowerCase();
                        List<City> cities = databaseHelper.getCities();

                        // The first city whose slug equals the lowercased segment wins.
                        for (int iterator = 0; iterator < cities.size(); iterator++)
                            if (cities.get(iterator).getSlug().equals(slug)) {
                                cityId = cities.get(iterator).getId();
                                cityName = cities.get(iterator).getName();
                                citySlug = cities.get(iterator).getSlug();
                                cityFound = true;
                                break;
                            }
                    }

                    // For example, "c:food" splits into ["c", "food"]. A bare "c:" splits into one
                    // element, because split drops trailing empty strings, so no category lookup
                    // happens.
                    String[] split = uri.getPathSegments().get(i).split(":");

                    if (split.length > 1) {
                        String categorySlug = split[0].toLowerCase();
                        if (categorySlug.equals("c")) {
                            categorySlug = split[1].toLowerCase();
                            List<Category> provinces = databaseHelper.getCategories();

                            for (int iterator = 0; iterator < provinces.size(); iterator++)
                                if (provinces.get(iterator).getSlug().equals(categorySlug)) {
                                    provinceId = provinces.get(iterator).getId();
                                    provinceName = provinces.get(iterator).getName();
                                    provinceFound = true;
                                    break;
                                }
                        }
                    }

                    // The found flags and ids are fields that persist across loop iterations, so a
                    // later "c:" segment saves again using values matched earlier.
                    if (provinceFound && provinceName != null && provinceId != -1) {
                        AppPrefs.saveProvince(DeepLinkActivity.this, provinceId, provinceName);

                        if (cityFound && cityId != -1 && cityName != null && citySlug != null)
                            AppPrefs.saveCity(DeepLinkActivity.this, cityId, cityName, citySlug);
                    }
                }
            }
        }

        // Runs whether or not anything matched, including when the path has no segments.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
