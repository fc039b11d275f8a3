/*
 * Drives the checkout review. When online, onCreate starts three tasks (basket details, saved
 * addresses and an init task); when offline, it toasts and finishes. It wires the four gateway
 * images, the buy button, the address button and the gift-code link to listeners that receive this
 * activity. updatePrices derives payable from credit_balance and the balance and shows or hides
 * the gateway and gift-card sections. Gift-code handling shares activeGiftCode, giftCodeAmount,
 * pendingGiftCode and payable across requestGiftCard, applyGiftCode and handleGiftCodeError.
 */
package com.DalvaDex.Obranor.app;

import android.app.ProgressDialog;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.DalvaDex.Obranor.R;
import com.DalvaDex.Obranor.model.BasketItem;
import com.DalvaDex.Obranor.network.VolleySingleton;
import com.DalvaDex.Obranor.util.NetworkUtils;
import com.DalvaDex.Obranor.util.PersianFormatter;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class BasketReviewActivity extends BaseActivity {

	ProgressDialog progressDialog;
	private TextView totalPayText;
	ImageView mellatView;
	ImageView sb24View;
	ImageView pec24View;
	ImageView asanPardakhtView;
	int finalPrice;
	int payAmount;
	String gateway;
	String orderId;
	ProgressDialog waitingDialog;
	PersianFormatter priceFormatter;
	Button buyButton;
	int credit;
	private LinearLayout gatewayLayout;
	ProgressDialog giftDialog;
	ProgressDialog addressDialog;
	private Button addressButton;
	JSONArray addresses;
	int payAmountBeforeGift;
	List<String> cityNames;
	List<String> cityList;
	private TextView giftCodeView;
	int discount;
    boolean giftApplied;
    ArrayList<BasketItem> basketItems;
    int total;
    int postPrice;
    private Tracker tracker;

	int discountValue;

	int credit_balance = 0;

	String giftCode;
	String giftCodeInput = "";
	String giftCodeResult;
	int giftCodeDiscount = 0;
	String pendingGiftCode;
	String activeGiftCode;
	int giftCodeMinimum = 0;
	int giftAmount;
	/**
	 * -1 marks that no gift code amount is held; handleGiftCodeError resets it to this value.
	 */
	int giftCodeAmount = -1;
	RequestQueue volleyRequest;
	/**
	 * Every Volley request from this screen is tagged with this name, which lets them be cancelled
	 * together through the request queue.
	 */
	static final String REQUEST_TAG = MainActivity.class.getSimpleName();

	private LinearLayout discountContainer;
	private TextView discountAmountView;
	int balance;
	private LinearLayout giftCardContainer;
	int payable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basket_review);
		tracker = ((AppController)getApplication()).getTracker();

        totalPayText = (TextView) findViewById(R.id.txtTotalPay);
		buyButton = (Button) findViewById(R.id.btn_buy);
		addressButton = (Button) findViewById(R.id.btn_MyAddress);
		giftCodeView = (TextView) findViewById(R.id.gift_code);
		discountContainer = (LinearLayout) findViewById(R.id.discount_contaienr);
		giftCardContainer = (LinearLayout) findViewById(R.id.gift_card_container);
		discountAmountView = (TextView) findViewById(R.id.discount_amount);

		gatewayLayout = (LinearLayout)findViewById(R.id.lyt_gateways);
		//Utils object for price format
		priceFormatter = new PersianFormatter(this);


		discountValue = 0;
		if (NetworkUtils.isConnected(BasketReviewActivity.this)) {
			BasketDetailsTask fetchTask = new BasketDetailsTask(
					BasketReviewActivity.this);
			fetchTask.execute();

			new ReviewAddressesTask(BasketReviewActivity.this).execute();

			ReviewInitTask fetchTaskSection2 = new ReviewInitTask(
					BasketReviewActivity.this);
			fetchTaskSection2.execute();
		} else {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.err_toast_InternetConnection),
					Toast.LENGTH_SHORT).show();
			finish();
		}


		// Mellat stays the default gateway unless a gateway listener changes this field.
		gateway = "mellat";
		mellatView = (ImageView) findViewById(R.id.mellat);
		sb24View = (ImageView) findViewById(R.id.sb24);
		pec24View = (ImageView) findViewById(R.id.pec24);
		asanPardakhtView = (ImageView) findViewById(R.id.asanpardakht);

		mellatView.setOnClickListener(new ReviewMellatClickListener(
				this));
		pec24View.setOnClickListener(new ReviewPecClickListener(this));
		sb24View.setOnClickListener(new ReviewSbClickListener(this));
		asanPardakhtView.setOnClickListener(new ReviewAsanClickListener(this));

		buyButton.setOnClickListener(new ReviewBuyClickListener(this));
		addressButton.setOnClickListener(new AddressButtonClickListener(this));
		giftCodeView.setOnClickListener(new GiftCodeClickListener(this));
	}

    @Override
    protected void onResume() {
        tracker.setScreenName(getString(R.string.title_activity_buy_deal));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

	/**
	 * Gives all four gateway images the same plain border.
	 */
	final void resetGatewayBorders() {
		mellatView.setBackgroundResource(R.drawable.gateway_border);
		pec24View.setBackgroundResource(R.drawable.gateway_border);
		sb24View.setBackgroundResource(R.drawable.gateway_border);
		asanPardakhtView.setBackgroundResource(R.drawable.gateway_border);
	}

	/**
	 * payable is credit_balance minus balance2, and payAmountBeforeGift is ten times
	 * credit_balance minus discount; both are clamped at zero. For example, credit_balance 50000
	 * and balance2 20000 give payable 30000. A balance2 of 60000 would give -10000, which is
	 * clamped to 0.
	 */
	final void updatePrices(int total, int postPrice2, int balance2) {

	    payable = credit_balance - balance2;
	    payAmountBeforeGift = credit_balance * 10 - discount;

        if(payAmountBeforeGift < 0) payAmountBeforeGift = 0;
        if(payable < 0) payable = 0;

        // The gateway and gift-card sections are shown only while payable is above 0. Each of the
        // four amounts below is grouped with US separators and then passed through
        // PersianFormatter.
        if(payable == 0) {
            gatewayLayout.setVisibility(View.GONE);
            giftCardContainer.setVisibility(View.GONE);
        }
        else{
            gatewayLayout.setVisibility(View.VISIBLE);
            giftCardContainer.setVisibility(View.VISIBLE);
        }

        ((TextView) findViewById(R.id.txtBalance)).setText(priceFormatter.format("" + NumberFormat.getIntegerInstance(Locale.US).format(balance2)));
        ((TextView) findViewById(R.id.txtTotal)).setText(priceFormatter.format("" + NumberFormat.getIntegerInstance(Locale.US).format(credit_balance)));
        ((TextView) findViewById(R.id.txtTotalPay)).setText(priceFormatter.format("" + NumberFormat.getIntegerInstance(Locale.US).format(payable)));
        ((TextView) findViewById(R.id.txtPostPrice)).setText(priceFormatter.format("" + NumberFormat.getIntegerInstance(Locale.US).format(postPrice2)));
	}



    final void showGiftCodeDialog() {
        // The positive button gets no listener here; GiftCodeDialogShowListener receives the
        // dialog and the edit field once it is shown.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.gift_code_alert_desc)
                .setPositiveButton(R.string.gift_code_alert_yes, null).create();


        // A single-line field whose keyboard offers a send action, handled by
        // GiftCodeEditorActionListener; focus changes go to GiftCodeFocusListener with the same
        // dialog.
        EditText edit = new EditText(this);

        edit.setSingleLine(true);
        edit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        edit.setOnEditorActionListener(new GiftCodeEditorActionListener(this, dialog));
        edit.setOnFocusChangeListener(new GiftCodeFocusListener(this, dialog));

        // Insets the field by 40 pixels on the left and right so it does not touch the dialog
        // edges.
        dialog.setView(edit, 40, 0, 40, 0);
        dialog.setOnShowListener(new GiftCodeDialogShowListener(this, dialog, edit));
        dialog.show();

    }


    private void requestGiftCard(String text) {
        // Stored before the connection check, so the code is held on the activity while the
        // request is in flight.
        activeGiftCode = text;

        if (NetworkUtils.isConnected(this)) {
            String requestUrl = "https://couponyar.example/mobapp2/deals/giftCard";
            GiftCardRequest request = new GiftCardRequest(this,
                    Request.Method.POST, requestUrl,
                    new GiftCardResponseListener(this),
                    new GiftCardErrorListener(this)
            );

            // volleyRequest keeps a reference to the shared queue; the request itself is queued
            // under REQUEST_TAG.
            volleyRequest = VolleySingleton.getInstance(getApplicationContext())
                    .getRequestQueue();
            VolleySingleton.getInstance(this).addToRequestQueue(request,
                    REQUEST_TAG);

            // The wait dialog can be cancelled, and GiftCardCancelListener reacts when the user
            // backs out of it.
            progressDialog = ProgressDialog
                    .show(this, "", getText(R.string.dialog_waiting_text), true,
                            true, new GiftCardCancelListener(this));

        } else {
            // When offline only a snackbar appears and no request is made, but activeGiftCode has
            // already been set above.
            Snackbar.make(findViewById(android.R.id.content),
                    getString(R.string.toast_no_internet_connection),
                    Snackbar.LENGTH_LONG).show();
        }


    }

    /**
     * Subtracts giftCodeAmount / 10 (integer division) from payable, and does nothing when payable
     * is 0. Example with payable 30000: giftCodeAmount 100000 takes 10000 off and leaves 20000.
     * giftCodeAmount 300000 equals payable exactly, so payable and payAmountBeforeGift drop to 0
     * and the gateways are hidden. giftCodeAmount 400000 is more than payable, so the code is
     * dropped through handleGiftCodeError without its generic toast, and an amount-too-large toast
     * is shown instead.
     */
    final void applyGiftCode() {

        if(payable > 0) {
            if (payable > (giftCodeAmount / 10)) {
                payable -= (giftCodeAmount / 10);
                totalPayText.setText(priceFormatter.format("" + NumberFormat
                        .getIntegerInstance(Locale.US).format(payable)));

                discountAmountView.setText(priceFormatter.format(""
                        + NumberFormat.getIntegerInstance(Locale.US).format(
                        giftCodeAmount / 10)));

                giftApplied = true;
                showDiscountAnimation();
                giftCardContainer.setVisibility(View.GONE);

                Toast.makeText(
                        this,
                        getResources().getString(
                                R.string.gift_code_code_success),
                        Toast.LENGTH_SHORT).show();
            } else if (payable == (giftCodeAmount / 10)) {
                payable = 0;
                payAmountBeforeGift = 0;
                totalPayText.setText(priceFormatter.format("" + NumberFormat.getIntegerInstance(Locale.US).format(0)));

                discountAmountView.setText(priceFormatter.format(""
                        + NumberFormat.getIntegerInstance(Locale.US).format(
                        giftCodeAmount / 10)));

                giftApplied = true;
                showDiscountAnimation();
                giftCardContainer.setVisibility(View.GONE);
                // With nothing left to pay, the gateway choice is hidden as well.
                gatewayLayout.setVisibility(View.GONE);

                Toast.makeText(
                        this,
                        getResources().getString(
                                R.string.gift_code_code_success),
                        Toast.LENGTH_SHORT).show();
            } else {
                handleGiftCodeError(false);
                // The gift-card section stays visible so that another code can be tried.
                giftCardContainer.setVisibility(View.VISIBLE);
                giftApplied = false;
                Toast.makeText(
                        this,
                        getResources().getString(
                                R.string.gift_code_amount_greater_error),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Forgets the active and pending codes and resets giftCodeAmount to -1. The generic error
     * toast appears only when notify is true, which lets applyGiftCode show its own message
     * instead.
     */
    private void handleGiftCodeError(boolean notify) {
	    activeGiftCode = null;
	    giftCodeAmount = -1;
	    pendingGiftCode = null;
	    if(notify){
            Toast.makeText(
                    BasketReviewActivity.this,
                    getResources().getString(R.string.gift_code_code_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void showDiscountAnimation() {
        discountContainer.setVisibility(View.VISIBLE);
        // The container's background must be a TransitionDrawable or this cast throws; the
        // cross-fade runs over 1500 ms.
        TransitionDrawable transition = (TransitionDrawable) discountContainer
                .getBackground();
        transition.startTransition(1500);
    }


}
