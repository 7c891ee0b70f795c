/*
 * Routes analytics calls from the app to a fixed set of tracker handlers, all held in static
 * state. init first creates the event-to-handler subscription map and then builds the two
 * handlers, whose constructors register themselves through subscribeToEvent, so the map must exist
 * before any handler is created. Activity start and stop calls go to every handler in the list,
 * while trackEvent looks up only the handlers subscribed to the action name and then counts the
 * event toward a session action counter. The nested category classes hold the category, event and
 * parameter-key strings that callers and handlers share.
 */
package com.melletro.safeinstall.tracking;

import android.content.Context;

import com.melletro.safeinstall.R;
import com.melletro.safeinstall.tracking.trackers.Flurry.FlurryTracker;
import com.melletro.safeinstall.tracking.trackers.GoogleAnalytics.GoogleTracker;
import com.melletro.safeinstall.tracking.trackers.TrackerHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackerManager {

    //--------------------------------CATEGORIES--------------------------------//
    public static class MainCategory {
        /**
         * Category name passed as the category argument of trackEvent; handlers receive it
         * alongside the action.
         */
        public static final String NAME =
                "main";

        /**
         * Action names; each one is also a key in the subscription map, so handlers listen by
         * these exact strings.
         */
        public static class Events {
            public static final String CLICK_TAB =
                    "click_tab";
            public static final String CLICK_APP_INFO =
                    "click_appInfo";
            public static final String CLICK_CHECK_UNINSTALL =
                    "click_checkUninstall";
            public static final String CLICK_CLEAR =
                    "click_clear";
            public static final String CLICK_UNINSTALL =
                    "click_uninstall";
        }

        public static class EventClickTab {
            public static final String TAB_ID =
                    "tab_id";
        }

        public static class EventClickAppInfo {
            public static final String PACKAGE_NAME =
                    "package_name";
        }

        /**
         * Keys for the params map of the check-uninstall event; with two entries, GoogleTracker
         * turns any key without a custom dimension into a key=value label part joined by '&'.
         */
        public static class EventClickCheckUninstall {
            public static final String PACKAGE_NAME =
                    "package_name";
            public static final String VALUE =
                    "value";
        }

        public static class EventClickUninstall {
            public static final String PACKAGE_NAMES =
                    "package_names";
        }
    }

    public static class AppDetailsCategory {
        public static final String NAME =
                "app_details";

        public static class Events {
            public static final String CLICK_BACK =
                    "click_back";
            public static final String CLICK_INFO =
                    "click_info";
            public static final String CLICK_MORE_COMMENTS =
                    "click_moreComments";
            /**
             * Same string as MainCategory's click_uninstall, so both share one subscriber list,
             * since subscriptions are keyed by action alone; only the category passed to the
             * handlers tells them apart.
             */
            public static final String CLICK_UNINSTALL =
                    "click_uninstall";
        }

        public static class EventClickUninstall {
            public static final String PACKAGE_NAME =
                    "package_name";
        }
    }

    public static class SafeInstallCategory {
        public static final String NAME =
                "safe_install";

        public static class Events {
            public static final String CLICK_INFO =
                    "click_info";
            public static final String CLICK_INSTALL =
                    "click_install";
            public static final String ERROR_NO_API_DATA =
                    "error_noApiData";
        }

        public static class EventClickInstall {
            public static final String PACKAGE_NAME =
                    "package_name";
        }

        public static class EventErrorNoApiData {
            public static final String PACKAGE_NAME =
                    "package_name";
        }
    }

    /**
     * Events in this category are treated as automatic: isAutomaticEvent matches on this NAME, so
     * they never raise the action counter.
     */
    public static class BackgroundCategory {
        public static final String NAME =
                "background";

        public static class Events {
            public static final String INSTALL_DETECTED =
                    "install_detected";
            public static final String ANALISE_INSTALL =
                    "analise_install";
            public static final String NOTIFY_RESULT =
                    "notify_result";
            public static final String INSTALL_SUCCEEDED =
                    "install_succeeded";
        }

        /**
         * Single parameter key shared by all background events.
         */
        public static class EventParam {
            public static final String PACKAGE_NAME =
                    "package_name";
        }
    }
    //--------------------------------CATEGORIES--------------------------------//

    //--------------------------------VARIABLES--------------------------------//
    // List of all tracker handlers
    protected static List<TrackerHandler> trackHandlers =
            null;

    // Map of subscribers - keys is event names and values is list of handlers
    protected static Map< String, List<TrackerHandler> > subscriptions;

    // On/Off switch
    protected static Boolean enableTracking =
            true;

    // Session stat
    protected static int actionCounter =
            0;
    //--------------------------------VARIABLES--------------------------------//

    //--------------------------------INITIALIZATION--------------------------------//
    public static void init (Context context) {
        // Init subscriptions list
        subscriptions =
                new HashMap< String, List<TrackerHandler> >();

        // Init trackers
        trackHandlers =
                new ArrayList<TrackerHandler>();
        // Add each tracker handler
        trackHandlers.add( new GoogleTracker(context, R.xml.analytics) );
        // Each handler's constructor calls subscribeToEvent for its events, which is why
        // subscriptions is assigned above before these are created.
        trackHandlers.add( new FlurryTracker() );
    }
    //--------------------------------INITIALIZATION--------------------------------//


    //--------------------------------LOGIC--------------------------------//
    public static void subscribeToEvent (String event,
                                         TrackerHandler handler) {
        // Without a map the subscription is dropped, not queued. Past this check a new event gets
        // a fresh list that is stored in the map, a key mapped to null is skipped, and a handler
        // already in the list is not added twice, so repeat subscriptions are harmless.
        if ( subscriptions == null ) {
            return;
        }

        // Otherwise we already have valid subscriptions map
        List<TrackerHandler> subscribers =
                null;

        // If this event alreay have subscribers
        if ( subscriptions.containsKey(event) ) {
            // Get it's subscribers
            subscribers =
                    subscriptions.get(event);
            // Otherwise it doesn't have any subscribers
        } else {
            // Create subscribers list
            subscribers =
                    new ArrayList<TrackerHandler>();
        }

        // But susbcribers handler still null
        if ( subscribers == null ) {
            // Its also isn't correct situation
            return;
        }

        // Otherwise we already have subscribers list
        // First check for containing it already
        if ( subscribers.contains(handler) ) {
            // If it is contained - do nothing
            return;
        }

        // Otherwise - add it to list
        subscribers.add(handler);
        // Update subscriptions for this event
        subscriptions.put(event, subscribers);
    }

    /**
     * Returns null both before init and for an action nobody subscribed to; trackEvent treats the
     * two cases alike and sends nothing.
     */
    protected static List<TrackerHandler> getEventSubscribers (String event) {
        return (
                subscriptions != null ?
                subscriptions.get(event) :
                null
        );
    }

    /**
     * Only gates dispatch to handlers; trackEvent still updates the action counter while tracking
     * is off.
     */
    public static void setTrackingEnabled (Boolean enable) {
        // Just change it
        enableTracking =
                enable;
    }
    //--------------------------------LOGIC--------------------------------//

    //--------------------------------TRACK--------------------------------//
    public static void trackStartActivity (Context context) {
        // If we have trackers
        if ( trackHandlers != null ) {

            // If we don't blocking - do it
            if ( enableTracking ) {

                // For each handler
                for (TrackerHandler handler : trackHandlers) {
                    // Do action
                    handler.trackStartActivity(context);
                }
            }
        }
    }

    /**
     * Like trackStartActivity, goes to every handler in the list with no subscription lookup.
     */
    public static void trackStopActivity (Context context) {
        // If we have trackers
        if ( trackHandlers != null ) {

            // If we don't blocking - do it
            if ( enableTracking ) {

                // For each handler
                for (TrackerHandler handler : trackHandlers) {
                    // Do action
                    handler.trackStopActivity(context);
                }
            }
        }
    }

    /**
     * Handlers are chosen by action alone, so the category only travels along as data; e.g.
     * trackEvent(ctx, "main", "click_tab") reaches every handler subscribed to click_tab and then
     * raises the counter from 0 to 1.
     */
    public static void trackEvent (Context context,
                                   String category,
                                   String action) {
        List<TrackerHandler> handlers =
                getEventSubscribers(action);
        if ( handlers != null &&
             enableTracking ) {
            for (TrackerHandler handler : handlers) {
                handler.trackEvent(context, category, action);
            }
        }

        // Runs whether or not any handler received the event or tracking is enabled.
        updateActionCounter(category, action);
    }

    /**
     * Same flow as the three-argument form, with the params map handed unchanged to each handler.
     */
    public static void trackEvent (Context context,
                              String category,
                              String action,
                              HashMap<String, String> params) {
        List<TrackerHandler> handlers =
                getEventSubscribers(action);
        if ( handlers != null &&
                enableTracking ) {
            for (TrackerHandler handler : handlers) {
                handler.trackEvent(context, category, action, params);
            }
        }

        updateActionCounter(category, action);
    }
    //--------------------------------TRACK--------------------------------//

    //--------------------------------ACTIONS_COUNTER--------------------------------//
    public static int getActionCounter() {
        // Number of non-background events since class load or the last resetActionCounter call.
        return actionCounter;
    }

    public static void resetActionCounter() {
        actionCounter =
                0;
    }

    /**
     * category must be non-null, because isAutomaticEvent calls compareTo on it.
     */
    protected static void updateActionCounter(String category,
                                              String event) {
        if ( !isAutomaticEvent(category, event) ) {
            // If it's not automatic event - count it
            actionCounter++;
        }
    }

    protected static boolean isAutomaticEvent (String category,
                                               String event) {
        // Only the category decides and the event argument is unused, so every background event,
        // e.g. install_detected, is automatic and any other category counts.
        return (
                category.compareTo(BackgroundCategory.NAME) == 0
        );
    }
    //--------------------------------ACTIONS_COUNTER--------------------------------//
}
