// Stand-in for the Flurry analytics SDK, which no registry here serves: only the members the app
// calls. Sessions and events go to the Android log (tag "FlurryAgent") instead of Flurry.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "start session " + apiKey + " in " + context.getClass().getName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "end session in " + context.getClass().getName());
    }

    public static void logEvent(String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        // The parameters are printed sorted by key; the Flurry SDK writes no such log line.
        Log.i(TAG, "event " + eventId + " " + new TreeMap<>(parameters));
    }
}
