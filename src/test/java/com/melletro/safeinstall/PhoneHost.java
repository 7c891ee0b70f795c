/*
 * Sets up the host side of Robolectric runs. As a JUnit rule it starts the catalog server before
 * each test and stops it after. Its static helpers add or remove fake apps in the shadow package
 * manager, pump the main looper until a condition holds, and read back the app list's rows. Tests
 * install apps, launch an activity, then wait with idleUntil before reading anything.
 */
package com.melletro.safeinstall;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melletro.safeinstall.config.Config;
import com.melletro.safeinstall.ui.RateView;

import catalog.CatalogServer;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a run: the catalog stand-in behind the proxy setting (as a test rule, or
 * started by hand), the phone's other apps in Robolectric's package manager, the main looper
 * turned until something has arrived, and the app list's rows as they show.
 */
public final class PhoneHost extends ExternalResource {

    /**
     * Set in before and stopped in after, once per test.
     */
    private CatalogServer mCatalog;

    @Override
    protected void before() throws Exception {
        mCatalog = startCatalog();
    }

    @Override
    protected void after() {
        mCatalog.stop();
    }

    /** Starts the catalog and clears what an earlier run left on the event bus. */
    public static CatalogServer startCatalog() throws Exception {
        // EventBus.getDefault is one bus for the whole process, so a sticky event left by an
        // earlier test would otherwise reach the next test's subscribers as soon as they register.
        EventBus.getDefault().removeAllStickyEvents();
        return CatalogServer.start(Config.APP_CRAWLR_BASE_PATH);
    }

    /**
     * Apps the catalog rates at 4.57, 4.0, 3.2, 2.0, 1.5 and 0, one it does not know, and a system
     * app and a blacklisted one that it rates.
     */
    public static void installPhoneApps() {
        install("com.example.notes", "Notes", false);
        install("com.example.weather", "Weather", false);
        install("com.example.game", "Puzzle Game", false);
        install("com.example.chat", "Chat", false);
        install("com.example.flashlight", "Flashlight", false);
        install("com.example.scanner", "Scanner", false);
        install("com.example.unknown", "Unknown App", false);
        install("com.example.systemtool", "System Tool", true);
        install("com.android.chrome", "Browser", false);
    }

    /**
     * Only the name, label and system flag are set; FLAG_SYSTEM or 0 decides whether the app
     * counts as a system app. Once installed, DeviceInfo.isInstalled finds it; after uninstall its
     * lookup throws and it returns false.
     */
    public static void install(String packageName, String label, boolean system) {
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = packageName;
        applicationInfo.nonLocalizedLabel = label;
        applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = applicationInfo;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
    }

    public static void uninstall(String packageName) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(packageName);
    }

    /** Runs the main looper while background threads work, until the condition holds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is 20 s from the first call. The condition is checked after every idle, so
        // one that already holds returns after a single pass.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("nothing arrived within 20 s");
            }
            // The pause lets background threads make progress before the looper is idled again.
            Thread.sleep(10);
        }
    }

    /** Each row of the app list as it shows: its title, then its rating or "-" where the bar is disabled. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as the recycled view makes the adapter build a fresh row for each
            // position.
            View row = adapter.getView(i, null, list);
            RateView rate = (RateView) row.findViewById(R.id.rate_bar);
            // String.valueOf prints the raw float, so 4.57f reads "4.57" and 2.0f reads "2.0".
            rows.add(((TextView) row.findViewById(R.id.app_title)).getText()
                    + " " + (rate.isEnabled() ? String.valueOf(rate.getValue()) : "-"));
        }
        return rows;
    }
}
