/*
 * Routes a browser redirect back into the app. The URI host is read as a panel name (buy.success
 * or buy.failure) and the first path segment as an action (wallet or deal). Each matching pair
 * opens a screen and shows a toast: a wallet payment goes to the profile screen, a deal success to
 * the purchase-success screen, and a deal failure back to the basket. A URI that matches nothing,
 * or no URI at all, just ends the activity.
 */
package com.DalvaDex.Obranor.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.util.List;

public class BrowserCallbackActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();

        String scheme;
        String panelName;
        String actionName;

        if (uri != null) {
            scheme = uri.getScheme();
            // A missing host becomes the empty string, so the equals checks below need no null
            // test; a URI with no host gives "", which matches neither panel.
            panelName = uri.getHost() != null ? uri.getHost() : "";
            List params = uri.getPathSegments();
            // Only the first path segment is used; for a path of /wallet/extra, actionName is
            // "wallet", and an empty path gives "".
            actionName = params.isEmpty() ? "" : (String) params.get(0);
            if (actionName.equals("wallet")) {
                if (panelName.equals("buy.success")) {
                    startActivity(new Intent(this, ProfileActivity.class));
                    Toast.makeText(this, "عملیات پرداخت و شارژ حساب با موفقیت انجام شد", Toast.LENGTH_LONG).show();
                    finish();
                } else if (panelName.equals("buy.failure")) {
                    Intent intent = new Intent(this, ProfileActivity.class);
                    // With CLEAR_TOP and SINGLE_TOP together, a profile screen already in the task
                    // is brought to the top and reused instead of a second copy being stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    Toast.makeText(this, "عملیات پرداخت با خطا مواجه شد", Toast.LENGTH_LONG).show();
                    finish();
                }
            } else if (actionName.equals("deal")) {
                if (panelName.equals("buy.success")) {
                    finish();
                    Intent intent = new Intent(BrowserCallbackActivity.this, BuySuccessActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    Toast.makeText(this, "خرید با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                } else if (panelName.equals("buy.failure")) {
                    Intent intent = new Intent(this, BasketActivity.class);
                    startActivity(intent);
                    finish();
                    Toast.makeText(this, "عملیات خرید با خطا مواجه شد", Toast.LENGTH_LONG).show();
                }
            }
        }
        // Reached on every path, so the activity never stays on screen, whether or not the URI
        // matched.
        finish();
    }
}
