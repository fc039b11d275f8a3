/*
 * Runs a social login in a WebView. onCreate clears stored cookies and sets up the WebView with a
 * custom client, JavaScript and a script bridge. Then postYahooLogin sends the device id and app
 * version to the login endpoint as a POST.
 */
package com.DalvaDex.Obranor.app;

import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.DalvaDex.Obranor.R;
import com.DalvaDex.Obranor.utils.AppUtils;

import org.apache.http.util.EncodingUtils;

public class YahooLogin extends BaseActivity {

    WebView webView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yahoo_login);

        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        webView = (WebView) findViewById(R.id.yahoo_web_view);

        CookieManager cookieManager = CookieManager.getInstance();
        // Below API 21 the older cookie calls are used after CookieSyncManager is created; from 21
        // on a single removeAllCookies call clears them, so the login starts without cookies from
        // an earlier session.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(YahooLogin.this);
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieManager.removeExpiredCookie();
        }else {
            cookieManager.removeAllCookies(null);
        }
        cookieManager.setAcceptCookie(true);

        YahooWebViewClient yahooWebViewClient = new YahooWebViewClient(YahooLogin.this);
        webView.setWebViewClient(yahooWebViewClient);

        WebSettings webSettings = webView.getSettings();
        webView.setFocusable(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setBlockNetworkImage(false);

        // Page scripts can reach the YahooJsInterface object under the name HTMLOUT.
        webView.addJavascriptInterface(new YahooJsInterface(YahooLogin.this), "HTMLOUT");

        postYahooLogin();

    }

    private void postYahooLogin(){

        String userId= AppUtils.getDeviceId(this);
        String appVersion= AppUtils.getAppVersion(this);

        // Form fields are joined as name=value pairs with &; the device id and version are added
        // without URL encoding.
        String postData = "data[device][device_id]=" + userId
                + "&data[device][device_version]=" + appVersion
                + "&data[ApiKey]=YOUR_API_KEY";

        webView.postUrl("https://deals.example/social_app_users/social_login/yahoo",EncodingUtils.getBytes(postData,"base64"));

    }

}
