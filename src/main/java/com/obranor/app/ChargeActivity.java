/*
 * Wallet top-up screen. When online it starts ChargeTask with this activity and attaches
 * ChargeCancelListener to the progressDialog field; when offline it shows a toast and finishes. It
 * then binds the amount input, the send button and four gateway images, each with its own listener
 * that takes this activity, and resetGatewayBorders clears all four borders.
 */
package com.obranor.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.DalvaDex.Obranor.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.obranor.base.AnalyticsActivity;
import com.obranor.util.NetworkChecker;

import java.util.List;

public class ChargeActivity extends AnalyticsActivity {
    private ActionBar actionBar;
    EditText priceInput;
    private Button sendButton;
    List amounts;

    ImageView mellatImage;
    ImageView sb24Image;
    ImageView pec24Image;
    ImageView asanImage;
    String selectedGateway;
    String pec24Gateway, asanGateway;
    int amount;

    ProgressDialog progressDialog;

    // Check internet connection
    private boolean hasInternet;

    String paymentToken = null;

    // Clears the selection border of all gateway images
    static void resetGatewayBorders(ChargeActivity activity) {
        // All four images get the same plain border drawable, so no gateway looks selected until a
        // caller sets another background on one.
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
        setContentView(R.layout.activity_charge);

        hasInternet = new NetworkChecker(this).isConnected();

        if (hasInternet) {
            //Loading Amount
            new ChargeTask(this).execute();

            // This line needs progressDialog to be non-null once ChargeTask.execute returns,
            // because the field is not assigned anywhere in this class.
            progressDialog.setOnCancelListener(new ChargeCancelListener(this));
        } else {
            Toast.makeText(this, getResources().getString(R.string.err_toast_InternetConnection), Toast.LENGTH_SHORT).show();
            // finish() does not end onCreate, so the views and listeners below are still bound.
            finish();
        }

        priceInput = (EditText) findViewById(R.id.edit_price);
        sendButton = (Button) findViewById(R.id.btn_Send);

        // This literal is the gateway value in effect if the user never taps a gateway image.
        selectedGateway = "mellat";
        mellatImage = (ImageView) findViewById(R.id.mellat);
        sb24Image = (ImageView) findViewById(R.id.sb24);
        pec24Image = (ImageView) findViewById(R.id.pec24);
        asanImage = (ImageView) findViewById(R.id.asanpardakht);

        mellatImage.setOnClickListener(new MellatChargeClickListener(this));
        pec24Image.setOnClickListener(new PecChargeClickListener(this));
        sb24Image.setOnClickListener(new Sb24ChargeClickListener(this));
        asanImage.setOnClickListener(new AsanChargeClickListener(this));

        // send button listener
        sendButton.setOnClickListener(new SendChargeClickListener(this));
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
