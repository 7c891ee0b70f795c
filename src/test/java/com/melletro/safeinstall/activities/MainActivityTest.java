/*
 * Drives the main screen, built from the manifest or from MainActivity_, with the fake apps
 * installed, waiting each time until the list or its empty text shows. The tests cover which apps
 * are listed and how they sort, how ratings fall into the six tabs, and marking apps with the
 * footer counter. They also cover chained uninstall dialogs, uninstalling from the details screen,
 * a launch that names a package, and recreation keeping the marks and the active tab. Row
 * positions follow title order: Chat, Flashlight, Notes, Puzzle Game, Scanner, Weather.
 */
package com.melletro.safeinstall.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melletro.safeinstall.PhoneHost;
import com.melletro.safeinstall.R;
import com.melletro.safeinstall.main.MainApplication_;
import com.melletro.safeinstall.models.AppInfoExtended;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final PhoneHost mHost = new PhoneHost();

    /**
     * Returns the controller rather than the activity, so the recreation tests can call recreate
     * on it.
     */
    private static ActivityController<MainActivity_> launch(Intent intent) throws Exception {
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class, intent).setup();
        final MainActivity activity = controller.get();
        // The list or the empty text becoming visible marks that loading has finished, even when
        // no app qualifies.
        PhoneHost.idleUntil(() -> activity.mAppListView.getVisibility() == View.VISIBLE
                || activity.mEmptyDisclaimerView.getVisibility() == View.VISIBLE);
        return controller;
    }

    /** The list's rows, or none while the list is hidden. */
    private static List<String> rows(MainActivity activity) {
        // An empty tab leaves the list INVISIBLE, so a hidden list is reported as having no rows
        // instead of being read from its adapter.
        return activity.mAppListView.getVisibility() == View.VISIBLE
                ? PhoneHost.rows(activity.mAppListView) : new ArrayList<String>();
    }

    private static View row(MainActivity activity, int position) {
        // Builds a fresh row view for the position, as PhoneHost.rows does; clicks on its checkbox
        // still reach the activity's marking state.
        return activity.mAppListView.getAdapter().getView(position, null, activity.mAppListView);
    }

    private static void clickTab(MainActivity activity, int tabId) {
        activity.findViewById(tabId).performClick();
    }

    @Test
    public void launcherFromTheManifestStartsWithTheSixRatingTabs() throws Exception {
        // The launch intent comes from the manifest, so this checks which activity and application
        // class the app declares.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.melletro.safeinstall");
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        assertTrue(activity.getApplication() instanceof MainApplication_);
        String[] labels = {"All", "N/A", "1", "2", "3", "4+"};
        int[] ids = {R.id.tab_all, R.id.tab_na, R.id.tab_one, R.id.tab_two, R.id.tab_three, R.id.tab_four_plus};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(labels[i], ((TextView) activity.findViewById(ids[i])).getText().toString());
        }
    }

    @Test
    public void listShowsTheCatalogsRatingsSortedByTitle() throws Exception {
        PhoneHost.installPhoneApps();
        MainActivity activity = launch(null).get();

        // Unknown to the catalog, system, blacklisted and this app are left out.
        assertEquals(Arrays.asList("Chat 2.0", "Flashlight 1.5", "Notes 4.57", "Puzzle Game 3.2", "Scanner -",
                "Weather 4.0"), rows(activity));
    }

    @Test
    public void eachRatedAppFallsInExactlyOneTab() throws Exception {
        PhoneHost.installPhoneApps();
        MainActivity activity = launch(null).get();

        // Each tab takes scores from its own number up to the next, lower bound included: 2.0 goes
        // to tab two and 4.0 to four-plus, while Scanner's score of 0 goes to N/A.
        clickTab(activity, R.id.tab_na);
        assertEquals(Arrays.asList("Scanner -"), rows(activity));
        clickTab(activity, R.id.tab_one);
        assertEquals(Arrays.asList("Flashlight 1.5"), rows(activity));
        clickTab(activity, R.id.tab_two);
        assertEquals(Arrays.asList("Chat 2.0"), rows(activity));
        clickTab(activity, R.id.tab_three);
        assertEquals(Arrays.asList("Puzzle Game 3.2"), rows(activity));
        clickTab(activity, R.id.tab_four_plus);
        assertEquals(Arrays.asList("Notes 4.57", "Weather 4.0"), rows(activity));
    }

    @Test
    public void emptyTabShowsItsOwnText() throws Exception {
        // Only Notes, rated 4.57, is installed, so tab one has nothing to show.
        PhoneHost.install("com.example.notes", "Notes", false);
        MainActivity activity = launch(null).get();

        clickTab(activity, R.id.tab_one);

        assertEquals(View.VISIBLE, activity.mEmptyDisclaimerView.getVisibility());
        assertEquals("No apps rated from 1 to 2.", activity.mEmptyDisclaimerView.getText().toString());
        assertEquals(View.INVISIBLE, activity.mAppListView.getVisibility());
    }

    @Test
    public void markingAppsCountsThemAndClearUnmarksThem() throws Exception {
        PhoneHost.installPhoneApps();
        MainActivity activity = launch(null).get();

        ((CheckBox) row(activity, 0).findViewById(R.id.btn_uninstall)).performClick();
        ((CheckBox) row(activity, 1).findViewById(R.id.btn_uninstall)).performClick();

        // Checking rows 0 and 1 marks Chat and Flashlight, so the counter reads 2 and the
        // uninstall button is enabled.
        assertEquals("2", activity.mCounterView.getText().toString());
        assertEquals(View.VISIBLE, activity.mCounterView.getVisibility());
        assertEquals(View.VISIBLE, activity.mClearButton.getVisibility());
        assertTrue(activity.mUninstallButton.isEnabled());

        activity.mClearButton.performClick();

        assertEquals(View.INVISIBLE, activity.mCounterView.getVisibility());
        assertEquals(View.INVISIBLE, activity.mClearButton.getVisibility());
        assertFalse(activity.mUninstallButton.isEnabled());
        assertFalse(((CheckBox) row(activity, 0).findViewById(R.id.btn_uninstall)).isChecked());
    }

    @Test
    public void uninstallRunsOneSystemDialogAfterAnother() throws Exception {
        PhoneHost.installPhoneApps();
        MainActivity activity = launch(null).get();
        ((CheckBox) row(activity, 1).findViewById(R.id.btn_uninstall)).performClick(); // Flashlight
        ((CheckBox) row(activity, 0).findViewById(R.id.btn_uninstall)).performClick(); // Chat

        // Flashlight was marked first although Chat sits above it, and its dialog comes first, so
        // the dialogs follow marking order, not list order.
        activity.mUninstallButton.performClick();
        Intent first = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, first.getAction());
        assertEquals("package:com.example.flashlight", first.getDataString());
        // Only one delete dialog is started at a time; the next waits for this one's result.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The user confirms the first dialog.
        PhoneHost.uninstall("com.example.flashlight");
        // The package is removed before RESULT_OK is sent, as if the system had uninstalled it, so
        // the reload drops Flashlight.
        shadowOf(activity).receiveResult(first, Activity.RESULT_OK, null);

        Intent second = shadowOf(activity).getNextStartedActivity();
        assertEquals("package:com.example.chat", second.getDataString());
        // The user cancels the second one.
        shadowOf(activity).receiveResult(second, Activity.RESULT_CANCELED, null);

        // A cancel ends the chain and clears every remaining mark, so Chat stays listed but
        // unchecked.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList("Chat 2.0", "Notes 4.57", "Puzzle Game 3.2", "Scanner -", "Weather 4.0"),
                rows(activity));
        assertFalse(((CheckBox) row(activity, 0).findViewById(R.id.btn_uninstall)).isChecked());
        assertFalse(activity.mUninstallButton.isEnabled());
    }

    @Test
    public void uninstallFromTheDetailsScreenDropsTheApp() throws Exception {
        PhoneHost.installPhoneApps();
        MainActivity activity = launch(null).get();

        // Clicking a row starts the details screen for that app.
        row(activity, 2).performClick(); // Notes
        Intent detailsIntent = shadowOf(activity).getNextStartedActivity();
        AppDetailsActivity details = Robolectric.buildActivity(AppDetailsActivity_.class, detailsIntent).setup().get();
        details.mUninstallView.performClick();
        Intent delete = shadowOf(details).getNextStartedActivity();
        assertEquals("package:com.example.notes", delete.getDataString());
        PhoneHost.uninstall("com.example.notes");
        shadowOf(details).receiveResult(delete, Activity.RESULT_OK, null);

        assertTrue(details.isFinishing());
        // Robolectric does not hand one activity's result to another, so the details screen's
        // result code and intent are passed to the main screen by hand. The main screen then
        // reloads without Notes.
        shadowOf(activity).receiveResult(detailsIntent, shadowOf(details).getResultCode(),
                shadowOf(details).getResultIntent());
        assertEquals(Arrays.asList("Chat 2.0", "Flashlight 1.5", "Puzzle Game 3.2", "Scanner -", "Weather 4.0"),
                rows(activity));
    }

    @Test
    public void launchedWithAPackageOpensItsDetailsOnceLoaded() throws Exception {
        PhoneHost.installPhoneApps();
        // The packageName extra asks the main screen to open that app's details once the list has
        // loaded.
        Intent intent = MainActivity_.intent(RuntimeEnvironment.getApplication()).packageName("com.example.chat").get();

        MainActivity activity = launch(intent).get();

        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppDetailsActivity_.class.getName(), details.getComponent().getClassName());
        // The details intent carries the app under the extra key appInfoExtended.
        AppInfoExtended app = details.getParcelableExtra("appInfoExtended");
        assertEquals("com.example.chat", app.getPackageName());
    }

    @Test
    public void recreationKeepsTheMarkedAppsAndTheActiveTab() throws Exception {
        PhoneHost.installPhoneApps();
        ActivityController<MainActivity_> controller = launch(null);
        clickTab(controller.get(), R.id.tab_four_plus);
        ((CheckBox) row(controller.get(), 1).findViewById(R.id.btn_uninstall)).performClick(); // Weather

        // recreate saves the instance state and restores it into a new activity object, so the
        // fields must be read from the returned activity.
        MainActivity activity = controller.recreate().get();
        // The list lays out its rows, which report the restored marks to the footer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals(R.id.tab_four_plus, activity.mTabView.getActiveTabId());
        assertEquals(Arrays.asList("Notes 4.57", "Weather 4.0"), rows(activity));
        assertEquals("1", activity.mCounterView.getText().toString());
        assertTrue(activity.mUninstallButton.isEnabled());
        // The laid-out child is read here, so the check covers the row the list built with the
        // restored mark, not a fresh adapter view.
        assertTrue(((CheckBox) activity.mAppListView.getChildAt(1).findViewById(R.id.btn_uninstall)).isChecked());
    }

    @Test
    public void recreationShowsTheFooterForMarksOutsideTheActiveTab() throws Exception {
        PhoneHost.installPhoneApps();
        ActivityController<MainActivity_> controller = launch(null);
        ((CheckBox) row(controller.get(), 0).findViewById(R.id.btn_uninstall)).performClick(); // Chat
        // Chat was marked in the All tab, and tab one shows only Flashlight, so the mark lies
        // outside the active tab.
        clickTab(controller.get(), R.id.tab_one);

        MainActivity activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals(Arrays.asList("Flashlight 1.5"), rows(activity));
        // The footer counts every mark, not only those in the visible rows.
        assertEquals(View.VISIBLE, activity.mCounterView.getVisibility());
        assertEquals("1", activity.mCounterView.getText().toString());
        assertTrue(activity.mUninstallButton.isEnabled());
    }
}
