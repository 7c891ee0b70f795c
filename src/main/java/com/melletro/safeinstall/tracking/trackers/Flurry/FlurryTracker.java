/*
 * Forwards the manager's analytics calls to the Flurry SDK. Its event list names every action in
 * the manager's four categories, so the base constructor subscribes it to all of them. Activity
 * start and stop open and close a Flurry session, and events are logged under the category and
 * action joined by an underscore.
 */
package com.melletro.safeinstall.tracking.trackers.Flurry;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.melletro.safeinstall.tracking.TrackerManager.AppDetailsCategory;
import com.melletro.safeinstall.tracking.TrackerManager.BackgroundCategory;
import com.melletro.safeinstall.tracking.TrackerManager.MainCategory;
import com.melletro.safeinstall.tracking.TrackerManager.SafeInstallCategory;
import com.melletro.safeinstall.tracking.trackers.TrackerHandler;

import java.util.HashMap;

public class FlurryTracker
        extends TrackerHandler {

    //--------------------------------CONSTS--------------------------------//
    private static final String API_KEY =
            "YOUR_FLURRY_API_KEY";

    /**
     * Returned by getEvents, which the base-class constructor calls before this class's instance
     * fields exist; being static, the list is already set at that point.
     */
    private static final String[] EVENTS =
            new String[]{
                    // MAIN
                    MainCategory.Events.CLICK_TAB,
                    MainCategory.Events.CLICK_APP_INFO,
                    MainCategory.Events.CLICK_CHECK_UNINSTALL,
                    MainCategory.Events.CLICK_CLEAR,
                    MainCategory.Events.CLICK_UNINSTALL,
                    // APP_DETAILS
                    AppDetailsCategory.Events.CLICK_BACK,
                    AppDetailsCategory.Events.CLICK_INFO,
                    AppDetailsCategory.Events.CLICK_MORE_COMMENTS,
                    AppDetailsCategory.Events.CLICK_UNINSTALL,
                    // SAFE_INSTALL
                    SafeInstallCategory.Events.CLICK_INFO,
                    SafeInstallCategory.Events.CLICK_INSTALL,
                    SafeInstallCategory.Events.ERROR_NO_API_DATA,
                    // BACKGROUND
                    BackgroundCategory.Events.INSTALL_DETECTED,
                    BackgroundCategory.Events.ANALISE_INSTALL,
                    BackgroundCategory.Events.NOTIFY_RESULT,
                    BackgroundCategory.Events.INSTALL_SUCCEEDED
            };
    //--------------------------------CONSTS--------------------------------//

    @Override
    public String[] getEvents() {
        return EVENTS;
    }

    @Override
    public void trackStartActivity(Context context) {
        // Called on each activity start, with the key sent at every session start.
        FlurryAgent.onStartSession(context, API_KEY);
    }

    @Override
    public void trackStopActivity(Context context) {
        FlurryAgent.onEndSession(context);
    }

    @Override
    public void trackEvent(Context context,
                           String category,
                           String action) {
        // e.g. category main and action click_tab give the Flurry event name main_click_tab.
        FlurryAgent.logEvent(
            category + "_" + action
        );
    }

    @Override
    public void trackEvent(Context context,
                           String category,
                           String event,
                           HashMap<String, String> params) {
        // The params map is passed as-is as the event's parameters.
        FlurryAgent.logEvent(
                category + "_" + event,
                params
        );
    }
}
