/*
 * Builds the purchase screen for one deal from intent extras: image, name, unit price, a quantity
 * spinner running from the minimum to the maximum quantity, and four payment gateway images. When
 * a connection exists it starts tasks that load the wallet and the gateways, plus the saved
 * addresses for postal deals, and shows the address and post cost sections only for those deals.
 * Without a connection it finishes. Listener and task objects are all constructed with this
 * activity, and the static helpers take it as a parameter and write its package-visible fields.
 * updateTotals recomputes every amount from the chosen quantity.
 */
package com.obranor.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.DalvaDex.Obranor.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.obranor.base.AnalyticsActivity;
import com.obranor.util.AppUtils;
import com.obranor.util.NetworkChecker;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class BuyDealActivity extends AnalyticsActivity {
    private ActionBar actionBar;
    int dealId;
    int discountPercent;
    ProgressDialog loadingDialog;
    ProgressDialog paymentDialog;
    ProgressDialog gatewayDialog;
    private String companyName, dealShortName, thumbnail;
    String companyLogo, gateway;

    int isPostal;
    String expireDate;
    String paymentToken = null;

    int price;
    private int minQuantity;
    private int maxQuantity;
    int discount;
    int credit;
    /**
     * total, totalPay and cashback are written by updateTotals from the quantity, price, post cost
     * and balance passed to it.
     */
    int total;
    int totalPay;
    int cashback;

    // PostCost
    int postCost;

    // Post deal address
    JSONArray addressList;
    String address;
    List addresses;

    ImageView mellatImage;
    ImageView sb24Image;
    ImageView pec24Image;
    ImageView asanImage;
    private Button buyButton;
    private Button myAddressButton;
    String buyUrl;

    Spinner quantitySpinner;

    // Check Connection
    private boolean hasInternet;

    // Index of SelectedGateway
    int gatewayIndex;

    // Wallet
    int balance;
    int pendingQuantity;

    // Recalculates and shows the totals for the chosen quantity, unit price, post cost and wallet balance
    static void updateTotals(BuyDealActivity activity, int quantity, int price, int postCost, int balance) {
        // Post cost is charged per unit. For example, price 50,000, post cost 5,000 and quantity 2
        // give (50,000 + 5,000) * 2 = 110,000.
        activity.total = (price + postCost) * quantity;
        // The wallet balance is subtracted from the total. With balance 30,000 the example gives
        // 80,000 to pay; a balance of 200,000 would give -90,000, which is clamped to 0 below.
        activity.totalPay = activity.total - balance;
        // cashback is ten times the total minus the credit field. With total 110,000 and credit 0
        // it is 1,100,000, and any credit larger than ten times the total makes it negative, so it
        // is reset to 0.
        activity.cashback = activity.total * 10 - activity.credit;
        if (activity.cashback < 0) {
            activity.cashback = 0;
        }
        if (activity.totalPay < 0) {
            activity.totalPay = 0;
        }
        // When the wallet covers the whole total nothing is left to pay, so the gateway section is
        // hidden. Otherwise it is made visible again, which matters when a larger quantity is
        // picked later. The four text views then show balance, total, amount to pay and post cost
        // times quantity, all with US digit grouping.
        if (activity.totalPay == 0) {
            ((LinearLayout) activity.findViewById(R.id.lyt_gateways)).setVisibility(View.GONE);
        } else {
            ((LinearLayout) activity.findViewById(R.id.lyt_gateways)).setVisibility(View.VISIBLE);
        }
        ((TextView) activity.findViewById(R.id.txtBalance))
                .setText(NumberFormat.getIntegerInstance(Locale.US).format(balance));
        ((TextView) activity.findViewById(R.id.txtTotal))
                .setText(NumberFormat.getIntegerInstance(Locale.US).format(activity.total));
        ((TextView) activity.findViewById(R.id.txtTotalPay))
                .setText(NumberFormat.getIntegerInstance(Locale.US).format(activity.totalPay));
        ((TextView) activity.findViewById(R.id.txtPostPrice))
                .setText(NumberFormat.getIntegerInstance(Locale.US).format(postCost * quantity));
    }

    // Clears the selection border of all gateway images
    static void resetGatewayBorders(BuyDealActivity activity) {
        // All four images get the same plain border drawable, so after this call no gateway looks
        // selected until a caller sets a different background on one of them.
        activity.mellatImage.setBackgroundResource(R.drawable.gateway_border);
        activity.pec24Image.setBackgroundResource(R.drawable.gateway_border);
        activity.sb24Image.setBackgroundResource(R.drawable.gateway_border);
        activity.asanImage.setBackgroundResource(R.drawable.gateway_border);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = getSupportActionBar();
        actionBar.a(true);
        setContentView(R.layout.activity_buydeal);

        buyButton = (Button) findViewById(R.id.btn_buy);
        myAddressButton = (Button) findViewById(R.id.btn_MyAddress);
        // Starts at 0 before any gateway image has been tapped.
        gatewayIndex = 0;

        // Every value comes from getExtras(), so the starting intent must carry a bundle with
        // these keys; a missing int key reads as 0.
        dealId = getIntent().getExtras().getInt("deal_id");
        dealShortName = getIntent().getExtras().getString("deal_short_name");
        companyName = getIntent().getExtras().getString("company_name");
        expireDate = getIntent().getExtras().getString("expire_date");
        price = getIntent().getExtras().getInt("price");
        isPostal =  getIntent().getExtras().getInt("is_postal");
        postCost =  getIntent().getExtras().getInt("post_cost");
        Log.d("url", isPostal + "-" + postCost);
        minQuantity = getIntent().getExtras().getInt("min_quant");
        maxQuantity = getIntent().getExtras().getInt("max_quant");
        thumbnail = getIntent().getExtras().getString("thumbnail");

        hasInternet = new NetworkChecker(this).isConnected();

        if (hasInternet) {
            // Show Address and PostCost layouts for postal deals
            if (isPostal == 1) {

                // Show Address Layout
                final LinearLayout AddressLayout = (LinearLayout) findViewById(R.id.lyt_address);
                AddressLayout.setVisibility(View.VISIBLE);

                // Show PostCost Layout
                final LinearLayout PostCostLayout = (LinearLayout) findViewById(R.id.lyt_postcost);
                PostCostLayout.setVisibility(View.VISIBLE);

                // Loading Address
                new LoadAddressTask(this).execute();
            }
            // Hide Address and PostCost layouts for other deals
            else {

                // Hide Address Layout
                final LinearLayout AddressLayout = (LinearLayout) findViewById(R.id.lyt_address);
                AddressLayout.setVisibility(View.GONE);

                // Hide PostCost Layout
                final LinearLayout PostCostLayout = (LinearLayout) findViewById(R.id.lyt_postcost);
                PostCostLayout.setVisibility(View.GONE);
            }

            // Loading Wallet
            new LoadWalletTask(this).execute();

            // Loading Gateway
            new LoadGatewayTask(this).execute();

        } else {
            // finish() does not return from onCreate, so the image, spinner and listener setup
            // below still runs before the activity closes.
            finish();
            Toast.makeText(this, getResources().getString(R.string.err_toast_InternetConnectionBalance), Toast.LENGTH_LONG).show();
        }

        ImageView imageView = (ImageView) findViewById(R.id.imgDealImage);
        // Loads the thumbnail URL into the deal image with Picasso, passing the placeholder
        // drawable to both calls chained before into.
        Picasso.with(this).load(thumbnail).a(R.drawable.deal_placeholder).b(R.drawable.deal_placeholder).into(imageView);

        Log.d("url", minQuantity+"-"+maxQuantity);
        TextView txtDealName = (TextView) findViewById(R.id.txtDealName);
        txtDealName.setText(dealShortName);

        TextView txtPrice = (TextView) findViewById(R.id.txtPrice);
        txtPrice.setText(NumberFormat.getIntegerInstance(Locale.US).format(price));

        quantitySpinner = (Spinner) findViewById(R.id.spin_quant);

        List<Integer> quantitySpinnerArray =  new ArrayList<Integer>();
        // Adds one spinner entry per quantity from minQuantity to maxQuantity inclusive. For
        // example, 1 and 3 give 1, 2 and 3; a maximum below the minimum leaves the spinner empty.
        for (int i = minQuantity; i <= maxQuantity; i++) {
            quantitySpinnerArray.add(i);
        }

        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, quantitySpinnerArray);
        quantitySpinner.setAdapter(adapter);

        // This literal is the gateway value in effect if the user never taps a gateway image.
        gateway = "mellat";
        mellatImage = (ImageView) findViewById(R.id.mellat);
        sb24Image = (ImageView) findViewById(R.id.sb24);
        pec24Image = (ImageView) findViewById(R.id.pec24);
        asanImage = (ImageView) findViewById(R.id.asanpardakht);

        mellatImage.setOnClickListener(new MellatClickListener(this));
        pec24Image.setOnClickListener(new PecClickListener(this));
        sb24Image.setOnClickListener(new Sb24ClickListener(this));
        asanImage.setOnClickListener(new AsanClickListener(this));

        buyButton.setOnClickListener(new BuyClickListener(this));
        myAddressButton.setOnClickListener(new MyAddressClickListener(this));
        // Quantity changes are handled by the spinner's item-selected listener, which receives
        // this activity.
        quantitySpinner.setOnItemSelectedListener(new GatewaySpinnerListener(this));
    }

    @Override
    public void onStart() {
        super.onStart();

        Tracker appTracker = EasyTracker.getInstance(this);
        // The screen name combines the deal short name, the company name and the current city from
        // AppUtils, so each deal and city is reported as its own screen view.
        appTracker.set("&cd", "خرید کوپنو " + dealShortName + " از " + companyName + " در شهر " + AppUtils.getCityName(BuyDealActivity.this));
        appTracker.send(MapBuilder.createAppView().build());
    }

    @Override
    public void onStop() {
        super.onStop();

        EasyTracker.getInstance(this).a();
    }
}
