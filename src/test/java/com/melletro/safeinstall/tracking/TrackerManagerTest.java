/*
 * Checks TrackerManager.trackEvent against the analytics classes here, which write to the Android
 * log. An event the trackers subscribe to goes to Flurry as category_action and to Google
 * Analytics as a hit; an unsubscribed one goes nowhere. Only foreground events raise the action
 * counter. A parameter becomes a custom dimension when the tracker configuration maps it, and
 * otherwise goes into the event label.
 */
package com.melletro.safeinstall.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackerManagerTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Robolectric's ShadowLog keeps every Log call, so the messages under a tag show what each
     * analytics class received.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The Google Analytics hit that one event with these parameters sends. */
    private String hit(String... keysAndValues) {
        HashMap<String, String> params = new HashMap<>();
        // Arguments come as key, value pairs; an odd count would throw at keysAndValues[i + 1].
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        TrackerManager.trackEvent(mContext, "main", "click_tab", params);
        List<String> hits = logs("GoogleAnalytics");
        // ShadowLog keeps the hits of earlier calls in the same test, so only the last hit belongs
        // to this event.
        return hits.get(hits.size() - 1);
    }

    @Test
    public void eventsReachTheirSubscribersAndOnlyForegroundOnesAreCounted() {
        // The counter is held by the class and outlives a test, so it is set back to zero here.
        TrackerManager.resetActionCounter();

        TrackerManager.trackEvent(mContext, "main", "click_clear");
        TrackerManager.trackEvent(mContext, "background", "install_detected");
        TrackerManager.trackEvent(mContext, "main", "not_subscribed");

        assertEquals(2, TrackerManager.getActionCounter());
        assertEquals("[event main_click_clear, event background_install_detected]", logs("FlurryAgent").toString());
        List<String> hits = logs("GoogleAnalytics");
        assertEquals(2, hits.size());
        // Tracker prints parameters sorted by key, so the expected text can be matched exactly.
        assertTrue(hits.get(0).endsWith("{ea=click_clear, ec=main, t=event}"));
        assertTrue(hits.get(1).endsWith("{ea=install_detected, ec=background, t=event}"));
    }

    @Test
    public void parametersGoToTheirCustomDimensionOrTheLabel() {
        // analytics.xml makes package_name custom dimension 1.
        assertTrue(hit("package_name", "com.x").endsWith("{cd1=com.x, ea=click_tab, ec=main, t=event}"));
        // A lone unmapped parameter becomes the label as its bare value, with no key.
        assertTrue(hit("tab_id", "four+").endsWith("{ea=click_tab, ec=main, el=four+, t=event}"));
        // With two parameters, the one left for the label is written as key=value, even though it
        // is the only one there.
        assertTrue(hit("package_name", "com.x", "value", "true")
                .endsWith("{cd1=com.x, ea=click_tab, ec=main, el=value=true, t=event}"));
        String joined = hit("tab_id", "all", "value", "false");
        // Unmapped pairs are joined with &, in HashMap order, so either order is accepted.
        assertTrue(joined, joined.contains("el=tab_id=all&value=false,") || joined.contains("el=value=false&tab_id=all,"));
    }
}
