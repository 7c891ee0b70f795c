/*
 * Checks that a plain AppInfoRequest, built with system apps ignored and two blacklist regexes,
 * reports the phone's remaining packages. The result arrives as a sticky ResultEvent on the
 * default EventBus.
 */
package com.melletro.safeinstall.models;

import static org.junit.Assert.assertEquals;

import com.melletro.safeinstall.PhoneHost;
import com.melletro.safeinstall.models.events.ResultEvent;

import de.greenrobot.event.EventBus;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInfoRequestTest {

    @Test
    public void plainRequestFiltersSystemAndBlacklistedAppsWithoutTheCatalog() throws Exception {
        // The result is sticky, so one left by an earlier test would satisfy the wait at once.
        // Clearing it first makes the wait see only this request's event.
        EventBus.getDefault().removeAllStickyEvents();
        PhoneHost.installPhoneApps();

        // The two patterns drop every com.android.* package and any package ending in .game.
        new AppInfoRequest.Builder().ignoreSystemApps(true).addBlacklistPattern("^com\\.android\\..*$")
                .addBlacklistPattern("^.*\\.game$").build().request(RuntimeEnvironment.getApplication());
        PhoneHost.idleUntil(() -> EventBus.getDefault().getStickyEvent(ResultEvent.class) != null);

        Set<String> packages = new TreeSet<>();
        for (AppInfo app : EventBus.getDefault().getStickyEvent(ResultEvent.class).getAppInfos()) {
            packages.add(app.getPackageName());
        }
        // No catalog runs: the unknown and the 0-rated apps stay, as only the extended request asks it.
        assertEquals("[com.example.chat, com.example.flashlight, com.example.notes, com.example.scanner, "
                + "com.example.unknown, com.example.weather]", packages.toString());
    }
}
