/*
 * The process-wide Application. It exposes itself and its context statically, sets up the
 * preferences store and the attribution SDK at start, and creates its analytics tracker later,
 * when asked.
 */
package com.DalvaDex.Obranor;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.lang.ref.WeakReference;

import app.attribution.MetrixInitializer;
import app.common.AppStore;

public class MyApplication extends Application {
    /**
     * This starts as an empty reference, so get() returns null until onCreate has run.
     */
    public static WeakReference<Context> appContextRef = new WeakReference<>(null);
    private static MyApplication application;

    private final AppStore appStore = new AppStore();
    private Tracker tracker;

    public static Application getApplication() {
        return application;
    }

    public AppStore getAppStore() {
        return appStore;
    }

    /**
     * Null until initialize() has run on this instance.
     */
    public Tracker getTracker() {
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The statics and preferences are set before MetrixInitializer runs, so they are already
        // in place for anything it reaches.
        application = this;
        appContextRef = new WeakReference<>(getApplicationContext());
        appStore.setSharedPreferences(PreferenceManager.getDefaultSharedPreferences(this));
        MetrixInitializer.initialize(this);
    }

    /**
     * Called by MainActivity once its tabs are set up.
     */
    public void initialize() {
        // Each call builds a new tracker and replaces the previous one.
        tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
    }
}
