/*
 * Shows a menu page whose address comes from the menu_link extra, in the same layout as the
 * buy-deal browser. Online, it starts LoadMenuTask and attaches a cancel listener to
 * progressDialog; offline, it shows a short toast and finishes.
 */
package com.obranor.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.DalvaDex.Obranor.R;
import com.obranor.base.AnalyticsActivity;
import com.obranor.util.NetworkChecker;

public class MenuBrowserActivity extends AnalyticsActivity {
	private android.support.v7.a.a actionBar;

    NetworkChecker connectionChecker;
    Boolean online = false;
    WebView webView;
    ProgressDialog progressDialog;
    String menuLink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = a_3.b();
        actionBar.a(true);

        setContentView(R.layout.activity_buydealbrowser);

        Bundle mBundle = getIntent().getExtras();
        // The starting intent must carry extras with menu_link; without extras getExtras returns
        // null.
        menuLink=mBundle.getString("menu_link");
        connectionChecker = new NetworkChecker(getApplicationContext()); 
		online = connectionChecker.isOnline();
		if (!online) {
			Toast.makeText(MenuBrowserActivity.this,
					"\u0639\u062f\u0645 \u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a", Toast.LENGTH_SHORT)
					.show();
			finish();
		}
		else
		{
			new LoadMenuTask(this, (byte) 0).execute();
			
	        progressDialog.setOnCancelListener(new MenuCancelListener(
					MenuBrowserActivity.this));
		}

    }
    
}
