/*
 * Launches whatever activity the manifest names as the launcher, with the catalog and the fake
 * apps in place, and waits until the list or its empty text shows. It then prints the list and,
 * for each tab after clicking it, that tab's rows or its empty text. No rule runs here, so the
 * catalog is stopped by hand at the end.
 */
package com.melletro.safeinstall;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import catalog.CatalogServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as a phone would, with Robolectric as its host and the catalog stand-in behind
 * the proxy setting, and prints what the launcher screen shows. Run it with
 * {@code mvn -q test -Dtest=StartApp}; the ordinary test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * In the same order as the tab labels All, N/A, 1, 2, 3 and 4+.
     */
    private static final int[] TABS = {R.id.tab_all, R.id.tab_na, R.id.tab_one, R.id.tab_two, R.id.tab_three,
            R.id.tab_four_plus};

    @Test
    public void start() throws Exception {
        // Sends the app's android.util.Log output to the console alongside the printed rows.
        ShadowLog.stream = System.out;
        CatalogServer catalog = PhoneHost.startCatalog();
        PhoneHost.installPhoneApps();

        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is loaded by the name in the launch intent, so the run follows the manifest
        // rather than a fixed activity.
        final Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.app_list_view);
        final TextView empty = (TextView) activity.findViewById(R.id.empty_disclaimer);
        PhoneHost.idleUntil(() -> list.getVisibility() == View.VISIBLE || empty.getVisibility() == View.VISIBLE);

        System.out.println("== " + activity.getClass().getSimpleName() + ": the list");
        for (String row : PhoneHost.rows(list)) {
            System.out.println("  " + row);
        }
        for (int tab : TABS) {
            TextView tabView = (TextView) activity.findViewById(tab);
            tabView.performClick();
            // A tab with no apps hides the list, so its empty-state text is printed instead.
            System.out.println("== tab " + tabView.getText() + ": " + (list.getVisibility() == View.VISIBLE
                    ? String.join(", ", PhoneHost.rows(list)) : empty.getText()));
        }
        catalog.stop();
    }
}
