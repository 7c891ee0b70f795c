/*
 * Drives SupportService the way the system would. A broadcast goes to the receiver the manifest
 * declares, the services that receiver starts are run one by one, and the test then reads back
 * Preferences_ and the posted notification. An install referrer is split into a stored package and
 * client id and opens the pre-install screen. A package install posts a checking notification and
 * consumes a fresh stored referrer. About ten seconds later, a second round of started services
 * replaces that notification with the catalog's verdict, or removes it when the catalog fails.
 */
package com.melletro.safeinstall.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.melletro.safeinstall.PhoneHost;
import com.melletro.safeinstall.R;
import com.melletro.safeinstall.activities.MainActivity_;
import com.melletro.safeinstall.activities.SafeInstallActivity_;
import com.melletro.safeinstall.main.MainApplication_;
import com.melletro.safeinstall.store.Preferences_;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SupportServiceTest {

    /**
     * One hour in milliseconds, the unit System.currentTimeMillis() uses for the stored timestamp.
     */
    private static final long HOUR = 60 * 60 * 1000;

    @Rule
    public final PhoneHost mHost = new PhoneHost();

    private Application mApp;
    private Preferences_ mPreferences;

    @Before
    public void setUp() throws Exception {
        PhoneHost.installPhoneApps();
        mApp = RuntimeEnvironment.getApplication();
        mPreferences = MainApplication_.getInstance().getPreferences();
    }

    /**
     * The host's part: the broadcast reaches the receivers the manifest declares for it (Robolectric's
     * own delivery drops the receivers' data schemes), whose services then run.
     */
    private void broadcast(Intent intent) throws Exception {
        List<ResolveInfo> receivers = mApp.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one receiver must match, so the test fails rather than delivering the intent to
        // none or to several.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(mApp, intent);
        runStartedServices();
    }

    private void runStartedServices() {
        // One IntentService instance handles every queued intent through onHandleIntent, called
        // directly. The intents therefore run on the test's thread, in the order they were
        // started, not on a worker thread.
        SupportService service = Robolectric.buildIntentService(SupportService.class).create().get();
        // getNextStartedService removes each intent it returns, so the loop ends once the queue is
        // empty. Intents started while earlier ones are handled are picked up too.
        for (Intent started; (started = shadowOf(mApp).getNextStartedService()) != null; ) {
            service.onHandleIntent(started);
        }
    }

    private void packageAdded(String packageName) throws Exception {
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }

    /** Ten seconds on, the catalog's answer arrives and the services it starts run. */
    private void checkAfterTenSeconds() throws Exception {
        // Moving the main looper's clock on by ten seconds runs whatever was posted with that
        // delay. The catalog's reply then starts a service, which the next line waits for before
        // running it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        PhoneHost.idleUntil(() -> shadowOf(mApp).peekNextStartedService() != null);
        runStartedServices();
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are looked up by the tag and id the service posts under. A new post with
        // the same tag and id replaces the earlier one, and a cancel makes this return null.
        return shadowOf(manager).getNotification("SupportService", 1);
    }

    private void storeReferrer(String packageName, long age) {
        // The age is subtracted from the current time, so it says how long ago the referrer
        // arrived.
        mPreferences.edit().lastPackageName().put(packageName).lastClientId().put("client-7")
                .lastTimestamp().put(System.currentTimeMillis() - age).apply();
    }

    @Test
    public void referrerIsStoredAndOpensThePreInstallCheck() throws Exception {
        broadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_content=com.example.notes&utm_medium=client-7"));

        assertEquals("com.example.notes", mPreferences.lastPackageName().get());
        assertEquals("client-7", mPreferences.lastClientId().get());
        // The screen is started asynchronously, so the test waits for it.
        PhoneHost.idleUntil(() -> shadowOf(mApp).peekNextStartedActivity() != null);
        Intent screen = shadowOf(mApp).getNextStartedActivity();
        assertEquals(SafeInstallActivity_.class.getName(), screen.getComponent().getClassName());
        assertEquals("com.example.notes", screen.getStringExtra("package_name"));
        assertEquals("client-7", screen.getStringExtra("client_id"));
    }

    @Test
    public void referrerPairWithoutValueIsSkipped() throws Exception {
        broadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source&utm_term=&utm_content=com.example.notes&utm_medium=client-7"));

        assertEquals("com.example.notes", mPreferences.lastPackageName().get());
        assertEquals("client-7", mPreferences.lastClientId().get());
    }

    @Test
    public void packageAddedNotifiesCheckingThenTheVerdict() throws Exception {
        storeReferrer("com.example.notes", 5 * HOUR);

        packageAdded("com.example.notes");

        // The first notification goes out at once, with the installed app's label, before any
        // catalog answer.
        assertEquals("Checking Notes…", notification().extras.getString(Notification.EXTRA_TEXT));
        // The install came from the stored referrer within 6 hours: it is counted once, then cleared.
        assertEquals("", mPreferences.lastPackageName().get());
        assertEquals(0L, mPreferences.lastTimestamp().get().longValue());

        checkAfterTenSeconds();

        Notification verdict = notification();
        assertEquals("Notes is rated well.", verdict.extras.getString(Notification.EXTRA_TEXT));
        // A good verdict uses the ok icon, and tapping it opens the main screen on that package.
        assertEquals(R.mipmap.ic_notification_ok, verdict.getSmallIcon().getResId());
        Intent tap = shadowOf(verdict.contentIntent).getSavedIntent();
        assertEquals(MainActivity_.class.getName(), tap.getComponent().getClassName());
        assertEquals("com.example.notes", tap.getStringExtra("packageName"));
    }

    @Test
    public void referrerOlderThanSixHoursIsKept() throws Exception {
        // One second past six hours falls outside the window, so the referrer is not consumed.
        storeReferrer("com.example.notes", 6 * HOUR + 1000);

        packageAdded("com.example.notes");

        assertEquals("com.example.notes", mPreferences.lastPackageName().get());
    }

    @Test
    public void lowRatingWarnsAndACatalogErrorRemovesTheNotification() throws Exception {
        packageAdded("com.example.flashlight");
        checkAfterTenSeconds();

        // The flashlight's low or missing score gives the warning text and icon.
        assertEquals("Flashlight has a low rating or none: take care.",
                notification().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.ic_notification_warning, notification().getSmallIcon().getResId());

        packageAdded("com.example.unknown");
        checkAfterTenSeconds();

        // The unknown package gets a 404 from the catalog, and the notification is cancelled.
        // Because both installs post under the same tag and id, this also removes the flashlight's
        // warning.
        assertNull(notification());
    }
}
