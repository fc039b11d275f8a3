/*
 * Application subclass that installs MultiDex while attaching its base context and sets up crash
 * reporting with the stored user identity in onCreate. It also lazily builds a single analytics
 * tracker, which the activities fetch through getTracker.
 */
package com.DalvaDex.Obranor.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.DalvaDex.Obranor.R;
import com.DalvaDex.Obranor.util.AppPrefs;
import com.DalvaDex.Obranor.util.AppUtils;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

public class AppController extends Application {
    private Tracker tracker;

    /**
     * Synchronized so that two first calls cannot build two trackers; every later call returns the
     * same instance.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }

        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initCrashlytics();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so classes in secondary dex files can be loaded
        // by the time initialization starts.
        MultiDex.install(this);
    }

    private void initCrashlytics() {
        // Everything runs inside one try, so any failure is printed and swallowed and app startup
        // continues.
        try {
            Fabric.with(this, new Crashlytics());

            String userName = AppPrefs.getUserName(this), userEmail = AppPrefs.getUserEmail(this);
            // Values that fail AppUtils.isNotEmpty are reported as Unknown; the user id is sent as
            // its string form.
            userName = AppUtils.isNotEmpty(userName) ? userName : "Unknown";
            userEmail = AppUtils.isNotEmpty(userEmail) ? userEmail : "Unknown";

            Crashlytics.setUserName(userName);
            Crashlytics.setUserEmail(userEmail);
            Crashlytics.setUserIdentifier(String.valueOf(AppPrefs.getUserId(this)));
        } catch (Exception ex) { ex.printStackTrace(); }
    }
}
