/*
 * Shows the child variants of a deal. The intent carries them as a JSON array string, and each
 * element is parsed into a ChildDeal and listed through ChildDealAdapter. The expiry date, postal
 * flag and post cost come from the parent deal's intent extras and are copied onto every child.
 * The screen name sent to the tracker includes the deal, the company and the city.
 */
package com.obranor.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.widget.ListView;

import com.DalvaDex.Obranor.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.obranor.adapter.ChildDealAdapter;
import com.obranor.model.ChildDeal;
import com.obranor.base.AnalyticsActivity;
import com.obranor.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuySelectChildActivity extends AnalyticsActivity {
    private ActionBar actionBar;
    private String children;
    ListView dealList;
    private ChildDealAdapter dealAdapter;

    private String dealShortName, companyName, expireDate;
    private int isPostal;
    private int postCost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = getSupportActionBar();
        actionBar.a(true);
        setContentView(R.layout.activity_buyselectchild);

        dealShortName = getIntent().getExtras().getString("deal_short_name");
        companyName = getIntent().getExtras().getString("company_name");
        // JSON text of the child deals; it is parsed once here and is not kept in any other form.
        children = getIntent().getExtras().getString("children");
        expireDate = getIntent().getExtras().getString("expire_date");

        isPostal = getIntent().getExtras().getInt("is_postal");
        postCost = getIntent().getExtras().getInt("post_cost");

        dealList = (ListView)findViewById(R.id.list_deals);

        List<ChildDeal> list = new ArrayList<ChildDeal>();
        ChildDeal childDeal;
        JSONArray childArr;
        JSONObject childObj;

        try {
            childArr = new JSONArray(children);
            Log.d("children", "" + childArr.length());
            for (int i = 0; i < childArr.length(); i++) {
                childObj = childArr.getJSONObject(i);
                childDeal = new ChildDeal();
                childDeal.dealId = childObj.getInt("deal_id");
                // Both prices are divided by 10 with integer division, so 125,005 becomes 12,500
                // and any remainder is dropped.
                childDeal.price = childObj.getInt("price")/10;
                childDeal.discountedPrice = childObj.getInt("discounted_price")/10;
                childDeal.discountPercentage = childObj.getInt("discount_percentage");
                childDeal.totalPurchased = childObj.getInt("total_purchased");
                childDeal.dealShortName = childObj.getString("deal_short_name");
                childDeal.picture = childObj.getString("Picture");

                childDeal.expireDate = expireDate;
                childDeal.minQuantity = childObj.getInt("min_quantity_limit");
                // isNull is true for a missing key as well as a null value, so either case becomes
                // 100. min_quantity_limit has no such fallback, and getInt throws if it is absent.
                if (childObj.isNull("max_quantity_limit")) {
                    childDeal.maxQuantity = 100;
                } else {
                    childDeal.maxQuantity = childObj.getInt("max_quantity_limit");
                }

                // These values are copied from the parent deal because the child JSON objects are
                // not read for them.
                childDeal.isPostal = isPostal;
                childDeal.postCost = postCost;

                list.add(childDeal);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        dealAdapter = new ChildDealAdapter(this, list);
        dealList.setAdapter(dealAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();

        Tracker appTracker = EasyTracker.getInstance(this);
        appTracker.set("&cd", "انتخاب گونه کوپنو " + dealShortName + "\" از \"" + companyName + "\" در شهر \"" + AppUtils.getCityName(BuySelectChildActivity.this));
        appTracker.send(MapBuilder.createAppView().build());
    }

    @Override
    public void onStop() {
        super.onStop();

        EasyTracker.getInstance(this).a();
    }
}
