/*
 * Base for analytics handlers: each one lists the action names it wants, and constructing it
 * subscribes it with TrackerManager for those names before any subclass constructor body runs.
 */
package com.melletro.safeinstall.tracking.trackers;

import android.content.Context;

import com.melletro.safeinstall.tracking.TrackerManager;

import java.util.HashMap;

public abstract class TrackerHandler {

    public TrackerHandler() {
        // getEvents is overridden and runs before subclass fields are initialized, so it must not
        // depend on instance state; a subscription made before TrackerManager.init has created its
        // map is lost.
        subscribeToEvents();
    }

    public boolean subscribeToEvents () {
        // Get list of events
        String [] events =
                getEvents();
        // If it valid
        if ( events != null ) {
            // For each event
            for ( String event : events ) {
                // Subscribe there
                TrackerManager.subscribeToEvent(event, this);
            }
        }

        // True only when at least one event was listed; the constructor ignores this result.
        return (
                events != null &&
                events.length != 0
        );
    }

    public abstract void trackStartActivity (final Context context);

    public abstract void trackStopActivity (final Context context);


    public abstract void trackEvent (final Context context,
                               final String category,
                               final String event);

    public abstract void trackEvent (final Context context,
                               final String category,
                               final String event,
                               final HashMap<String, String> params);

    public abstract String[] getEvents ();
}
