/*
 * Lists the basket items and hands the buy button to BasketBuyClickListener. On every resume it
 * clears basketItems and refetches through BasketTask when online, or toasts and finishes when
 * offline, so the list reloads each time the screen comes back. A dialog registered through
 * setDialog is dismissed on pause.
 */
package com.DalvaDex.Obranor.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.DalvaDex.Obranor.R;
import com.DalvaDex.Obranor.adapter.BasketAdapter;
import com.DalvaDex.Obranor.model.BasketItem;
import com.DalvaDex.Obranor.util.NetworkUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class BasketActivity extends BaseActivity {

    ListView itemsList;
    ProgressDialog progressDialog;
    ArrayList<BasketItem> basketItems;
    BasketAdapter adapter;
    int position = 0;
    int quantity = 1;
    String totalText;
    String discountText;
    String postPriceText;
    private AlertDialog dialog;
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basket);
        tracker = ((AppController)getApplication()).getTracker();

        itemsList = (ListView) findViewById(R.id.list_items);
        Button buyButton = ((Button) findViewById(R.id.btn_buy));

        buyButton.setOnClickListener(new BasketBuyClickListener(this));
    }

    @Override
    protected void onResume() {
        tracker.setScreenName(getString(R.string.title_activity_basket));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        super.onResume();
        basketItems = new ArrayList<>();

        //Check network connection
        if (NetworkUtils.isConnected(this)) {
            BasketTask fetchTask = new BasketTask(this);
            fetchTask.execute();
            // BasketTask must have assigned progressDialog by the time execute returns, or this
            // line fails with a null reference.
            progressDialog.setOnCancelListener(new BasketCancelListener(this));
        } else {
            Toast.makeText(this, getResources().getString(R.string.err_toast_InternetConnection), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Lets other classes register the dialog that onPause must close; only the last one set is
     * tracked.
     */
    public void setDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any exception from the dismiss is ignored, so pausing always continues.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

        } catch (Exception ignored) {
        }
    }

}
