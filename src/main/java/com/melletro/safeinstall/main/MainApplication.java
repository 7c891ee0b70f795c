/*
 * Process-wide holder for shared services. onCreate builds the font cache and initialises
 * TrackerManager with the application context. The catalog API manager and each analytics tracker
 * are created on their first request and then reused. The preferences accessor is injected by the
 * AndroidAnnotations subclass that @EApplication generates, and other code reaches everything
 * through the getters.
 */
package com.melletro.safeinstall.main;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.melletro.safeinstall.R;
import com.melletro.safeinstall.appcrawlr.ApiManager;
import com.melletro.safeinstall.store.Preferences_;
import com.melletro.safeinstall.tracking.TrackerManager;
import com.melletro.safeinstall.utils.FontCache;

import java.util.HashMap;

import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EApplication
public class MainApplication extends Application {
    private FontCache mFontCache;
    /**
     * Trackers keyed by name; the map is only touched inside the synchronized getTracker.
     */
    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    private ApiManager mApiManager;

    @Pref
    protected Preferences_ mPreferences;

    @Override
    public void onCreate() {
        initFontCache();
        initTrackerManager();
    }

    private void initFontCache(){
        this.mFontCache = new FontCache(this);
    }

    private void initTrackerManager() {
        TrackerManager.init(this.getApplicationContext());
    }

    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
    }

    public FontCache getFontCache(){
        return this.mFontCache;
    }

    /**
     * Lazy: the first call creates the manager and later calls return the same one.
     */
    public ApiManager getAppCrawlrApiManager() {
        if (this.mApiManager == null) {
            this.mApiManager = new ApiManager(this.getApplicationContext());
        }
        return this.mApiManager;
    }

    /**
     * Synchronized so two threads cannot both create a tracker for the same name; only APP_TRACKER
     * gets a tracker, built from the app_tracker XML resource.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!this.mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker = null;
            if (TrackerName.APP_TRACKER == trackerId) {
                tracker = analytics.newTracker(R.xml.app_tracker);
            }
            this.mTrackers.put(trackerId, tracker);
        }
        return this.mTrackers.get(trackerId);
    }

    public Preferences_ getPreferences() {
        return this.mPreferences;
    }

}
