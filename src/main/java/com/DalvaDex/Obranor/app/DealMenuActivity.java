/*
 * Shows a menu page in a WebView. It reads the menu_link extra, sets up the toolbar with a title
 * drawn in a custom font, and forces a left-to-right layout. Only when the network is connected
 * does it show a cancellable progress dialog and load the link with JavaScript and zoom enabled.
 * MenuWebViewClient and MenuLoadingCancelListener are each given the activity, and the dialog is
 * kept in a package-visible field. Without a connection it shows a toast and closes.
 */
package com.DalvaDex.Obranor.app;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.webkit.WebView;
import android.widget.Toast;

import com.DalvaDex.Obranor.R;
import com.DalvaDex.Obranor.util.FontCustom;
import com.DalvaDex.Obranor.util.NetworkUtils;

import java.util.Locale;

public class DealMenuActivity extends android.support.v7.a.ag {
    private String menuLink;
    ProgressDialog progressDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_menu);

        // The launching intent must carry extras holding menu_link; this value is passed straight
        // to loadUrl below.
        menuLink = getIntent().getExtras().getString("menu_link");
        // Init toolbar with back arrow
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        a(toolbar);

        android.support.v7.a.a_2 ab = c();
        if (ab != null) {
            ab.a(true);
            ab.b(true);

            ab.a(0.0f);

            CharSequence title = ab.a();
            if (title != null) {
                // The existing title is wrapped in a span covering its full length, so FontCustom
                // draws every character in IRANSans.
                SpannableString s = new SpannableString(title);
                s.setSpan(new FontCustom(DealMenuActivity.this, "IRANSans"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                c().a(s);
            }
            // Any exception while setting the back icon is swallowed, so a failure there cannot
            // stop onCreate before the WebView loads.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    ab.a(R.drawable.ab_back_icon_right);
                }
            } catch (Exception ignored) {
            }
        }

        forceLtrLayout();

        if (NetworkUtils.isConnected(DealMenuActivity.this)) {
            WebView myWebView = (WebView) findViewById(R.id.webView);

            progressDialog = new ProgressDialog(DealMenuActivity.this);
            progressDialog.setMessage(getString(R.string.dialog_loading));
            // Unlike the deal detail screen, this dialog can be dismissed with back, and the
            // listener attached after loadUrl handles that cancel.
            progressDialog.setCancelable(true);
            progressDialog.show();
            myWebView.setWebViewClient(new MenuWebViewClient(this));

            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.getSettings().setSupportZoom(true);
            myWebView.getSettings().setBuiltInZoomControls(true);
            // Overview mode together with a wide viewport makes the page open zoomed out to its
            // full width, and the zoom settings above let the user enlarge it.
            myWebView.getSettings().setLoadWithOverviewMode(true);
            myWebView.getSettings().setUseWideViewPort(true);

            myWebView.loadUrl(menuLink);

            progressDialog.setOnCancelListener(new MenuLoadingCancelListener(this));
        } else {
            Toast.makeText(this, R.string.toast_no_internet_connection, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * On API 17 and later, this sets the layout direction of the activity's resource configuration
     * from an English locale, which is left to right, and applies it with updateConfiguration. On
     * older versions it does nothing.
     */
    public void forceLtrLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration config = getResources().getConfiguration();
            config.setLayoutDirection(new Locale("en"));
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
    }
}
