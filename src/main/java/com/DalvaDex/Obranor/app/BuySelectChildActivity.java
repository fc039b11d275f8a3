/*
 * Shows the child deals of a parent deal. The "children" extra is a JSON array whose items each
 * hold a "Deal" field that is itself JSON text. Each item is parsed into a Deal2 and collected
 * into a list, and the list is handed to a DealAdapter on the list view. onResume reports the
 * screen view to the analytics tracker.
 */
package com.DalvaDex.Obranor.app;

import android.os.Bundle;
import android.widget.ListView;

import com.DalvaDex.Obranor.R;
import com.DalvaDex.Obranor.b.DealAdapter;
import com.DalvaDex.Obranor.model.Deal2;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuySelectChildActivity extends BaseActivity {
    private String children;
    ListView listDeals;
    private DealAdapter dealAdapter;
    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyselectchild);
        tracker = ((AppController) getApplication()).getTracker();

        Bundle bundle = this.getIntent().getExtras();
        // Expected as a JSON array of objects, each with a "Deal" string that contains another
        // JSON object.
        children = bundle.getString("children");
        listDeals = (ListView) findViewById(R.id.list_deals);
        ArrayList<Deal2> deals = new ArrayList<Deal2>();

        try {
            JSONArray jsonArray = new JSONArray(children);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonChild = jsonArray.getJSONObject(i);
                // The Deal value is stored as text, so it is parsed a second time rather than read
                // with getJSONObject.
                JSONObject jsonDeal = new JSONObject(jsonChild.getString("Deal"));

                Deal2 deal = new Deal2();
                deal.setId(jsonDeal.getInt("deal_id"));
                // Prices are integer-divided by 10, dropping the remainder; a price of 125005
                // becomes 12500, and the discounted price is scaled the same way.
                deal.setPrice(jsonDeal.getInt("price") / 10);
                deal.setDiscountedPrice(jsonDeal.getInt("discounted_price") / 10);
                deal.setDiscountPercentage(jsonDeal.getInt("discount_percentage"));
                deal.setTotalPurchased(jsonDeal.getInt("total_purchased"));
                deal.setShortName(jsonDeal.getString("deal_short_name"));
                deal.setPicture(jsonDeal.getString("Picture"));
                deal.setMinQuantity(jsonDeal.getInt("min_quantity_limit"));
                // isNull is true both for an explicit JSON null and for a missing key, so either
                // case gives a maximum quantity of 100.
                if (jsonDeal.isNull("max_quantity_limit"))
                    deal.setMaxQuantity(100);
                else
                    deal.setMaxQuantity(jsonDeal.getInt("max_quantity_limit"));

                deals.add(deal);
            }
        } catch (JSONException e) {
            // A bad item stops the loop: deals parsed before it are still shown and the rest are
            // dropped. An unparsable top-level string gives an empty list.
            e.printStackTrace();
        }

        dealAdapter = new DealAdapter(this, deals);
        listDeals.setAdapter(dealAdapter);
    }

    @Override
    protected void onResume() {
        tracker.setScreenName(getString(R.string.title_activity_buy_select_child));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

}
