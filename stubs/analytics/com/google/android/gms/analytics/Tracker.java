// Stand-in for Google Analytics' Tracker: each hit goes to the Android log (tag "GoogleAnalytics")
// with the screen name and every parameter it carries.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    private static final String TAG = "GoogleAnalytics";

    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        // Nothing is queued or dispatched as the library's Tracker does; the parameters are only
        // printed, sorted by key.
        Log.i(TAG, "hit " + mTrackingId + " screen=" + mScreenName + " " + new TreeMap<>(params));
    }
}
