package com.melletro.safeinstall.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.VolleyError;
import com.melletro.safeinstall.R;
import com.melletro.safeinstall.activities.MainActivity_;
import com.melletro.safeinstall.activities.SafeInstallActivity_;
import com.melletro.safeinstall.appcrawlr.ApiCallback;
import com.melletro.safeinstall.appcrawlr.ApiManager;
import com.melletro.safeinstall.appcrawlr.AppBasicInfo;
import com.melletro.safeinstall.config.Config;
import com.melletro.safeinstall.main.MainApplication;
import com.melletro.safeinstall.main.MainApplication_;
import com.melletro.safeinstall.store.Preferences_;
import com.melletro.safeinstall.tracking.TrackerManager;
import com.melletro.safeinstall.tracking.TrackerManager.BackgroundCategory;
import com.melletro.safeinstall.utils.MeasurementProtocol;

import java.util.HashMap;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class SupportService extends IntentService {

    private static final String TAG = "SupportService";

    /**
     * Actions and extras are private, so only the static starters below build intents this service
     * understands.
     */
    private static final String ACTION_PACKAGE_ADDED = "com.melletro.helper.service.action.PACKAGE_ADDED";
    private static final String ACTION_SHOW_NOTIFICATION = "com.melletro.helper.service.action.SHOW_NOTIFICATION";
    private static final String ACTION_CANCEL_NOTIFICATION = "com.melletro.helper.service.action.CANCEL_NOTIFICATION";
    private static final String ACTION_PROCESS_REFERRER = "com.melletro.helper.service.action.PROCESS_REFERRER";

    private static final String EXTRA_PACKAGE_NAME = "com.melletro.helper.service.extra.PACKAGE_NAME";
    private static final String EXTRA_CHECK_STATUS = "com.melletro.helper.service.extra.CHECK_STATUS";
    private static final String EXTRA_REFERRER = "com.melletro.helper.service.extra.REFERRER";

    // Notification ID.
    private static final int NOTIFICATION_ID = 1;

    /**
     * Values sent in EXTRA_CHECK_STATUS. A missing extra reads as STATUS_NEUTRAL.
     */
    public static final int STATUS_NEUTRAL = 0;
    public static final int STATUS_OK = 1;
    public static final int STATUS_WARNING = 2;

    //region IntentService initializer and handler.

    /**
     * Fired when the application's package got installed.
     * param context Application context.
     * param packageName Just-installed package name.
     */
    public static void startActionPackageAdded(Context context, String packageName) {
        // Each starter queues an intent; IntentService handles queued intents one at a time, in
        // order, on its worker thread.
        Intent intent = new Intent(context, SupportService.class);
        intent.setAction(ACTION_PACKAGE_ADDED);
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        context.startService(intent);
    }

    /**
     * Shows a notification.
     * param context Application context.
     * param checkStatus Status of the application to check (neutral/ok/warning).
     * param packageName Package name of the application being checked.
     */
    public static void startActionShowNotification(Context context, int checkStatus, String packageName) {
        Intent intent = new Intent(context, SupportService.class);
        intent.setAction(ACTION_SHOW_NOTIFICATION);
        intent.putExtra(EXTRA_CHECK_STATUS, checkStatus);
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        context.startService(intent);
    }

    /**
     * Cancels current showing notification.
     * param context Application context.
     */
    public static void startActionCancelNotification(Context context) {
        Intent intent = new Intent(context, SupportService.class);
        intent.setAction(ACTION_CANCEL_NOTIFICATION);
        context.startService(intent);
    }

    /**
     * Process the Referrer event.
     * param context Application context.
     * param referrer Referrer intent.
     */
    public static void startActionProcessReferrer(Context context, String referrer) {
        Intent intent = new Intent(context, SupportService.class);
        intent.setAction(ACTION_PROCESS_REFERRER);
        intent.putExtra(EXTRA_REFERRER, referrer);
        context.startService(intent);
    }

    /**
     * Creates a new instance of this service using the given arguments.
     */
    public SupportService() {
        super("SupportService");
    }

    /**
     * Handles any of the initialized intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is skipped. Unknown actions fall through the switch and are ignored.
        if (intent != null) {
            final String action = intent.getAction();
            switch (action) {
                case ACTION_PACKAGE_ADDED: {
                    final String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
                    handleActionPackageAdded(packageName);
                    break;
                }
                case ACTION_SHOW_NOTIFICATION:{
                    final int checkStatus = intent.getIntExtra(EXTRA_CHECK_STATUS, STATUS_NEUTRAL);
                    final String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
                    handleActionShowNotification(checkStatus, packageName);
                    break;
                }
                case ACTION_CANCEL_NOTIFICATION: {
                    handleActionCancelNotification();
                    break;
                }
                case ACTION_PROCESS_REFERRER:{
                    final String referrer = intent.getStringExtra(EXTRA_REFERRER);
                    handleActionProcessReferrer(referrer);
                    break;
                }
            }
        }
    }
    //endregion

    //region Private Intent handlers.

    /**
     * Intent for handling ACTION_PACKAGE_ADDED action. Checks for the package
     * in the repository (using API) and sends out a notification via @showNotification
     * method. Also registers event on Measurement Protocol.
     * param packageName Package name of just installed application.
     */
    private void handleActionPackageAdded(final String packageName) {

        // Track background checking.
        final HashMap<String, String> params = new HashMap<>();
        // The same params map is reused by every tracking call for this install, including the
        // delayed ones.
        params.put(BackgroundCategory.EventParam.PACKAGE_NAME, packageName);
        TrackerManager.trackEvent(this, BackgroundCategory.NAME, BackgroundCategory.Events.INSTALL_DETECTED, params);

        // Show checking notification; if we're finished checking, this notification gets overriden
        // by the proper one.
        SupportService.startActionShowNotification(this, SupportService.STATUS_NEUTRAL, packageName);

        // Check if this package was installed from SafeInstall App; if this is the case,
        // mark the installation as successful.
        final MainApplication app = MainApplication_.getInstance();
        final Preferences_ preferences = app.getPreferences();
        final String lastPackageName = preferences.lastPackageName().get();
        final String lastClientId = preferences.lastClientId().get();
        final long lastTimestamp = preferences.lastTimestamp().get();
        // A stored empty string never equals a real package name, so a cleared record does not
        // match.
        if (lastPackageName != null && lastPackageName.equals(packageName)) {
            // The window is 6 * 60 * 60 * 1000 = 21,600,000 ms after the referrer was stored.
            // Older records are neither tracked nor cleared.
            if (System.currentTimeMillis() - lastTimestamp < 6 * 60 * 60 * 1000) {
                // Less than 6 hours passed since the referrer was processed.
                // Track installation as successful.
                if (lastClientId != null) {
                    final MeasurementProtocol measurementProtocol = MeasurementProtocol.getInstance(this);
                    measurementProtocol.trackEvent(lastClientId, Config.TRACK_CATEGORY, Config.TRACK_INSTALL_SUCCESS_EVENT, lastPackageName);
                }
                // Track installation success.
                TrackerManager.trackEvent(this, BackgroundCategory.NAME, BackgroundCategory.Events.INSTALL_SUCCEEDED, params);

                // Reset preferences.
                preferences.lastPackageName().put("");
                // All three keys are cleared after a match, so a later install of the same package
                // is not counted as a success again.
                preferences.lastClientId().put("");
                preferences.lastTimestamp().put(0L);
            }
        }

        // Wait 10 seconds before querying for the app's status.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                // This runs on the main looper 10,000 ms after posting, not on the IntentService
                // worker thread.
                Log.d(TAG, "Analysis completed.");

                // Track background checking completed.
                TrackerManager.trackEvent(SupportService.this, BackgroundCategory.NAME, BackgroundCategory.Events.ANALISE_INSTALL, params);

                // Grab API manager instance.
                final MainApplication app = MainApplication_.getInstance();
                final ApiManager apiManager = app.getAppCrawlrApiManager();

                // Query for the application.
                apiManager.getAppBasicInfo(packageName, new ApiCallback<AppBasicInfo>() {
                    // A missing rating, or a score of exactly 3.5, gives the warning status. The
                    // cancel intent is queued before the show intent, so it is handled first.
                    @Override
                    public void onResponse(AppBasicInfo result) {

                        // Track final result available in repository.
                        TrackerManager.trackEvent(SupportService.this, BackgroundCategory.NAME, BackgroundCategory.Events.NOTIFY_RESULT, params);

                        // App status is OK if it has a rating and its score is greater than 3.5.
                        if (result.getRating() != null && result.getRating().getScore() > 3.5F) {
                            // Cancel any existing notification.
                            SupportService.startActionCancelNotification(SupportService.this);
                            // Show OK status.
                            SupportService.startActionShowNotification(SupportService.this, SupportService.STATUS_OK, packageName);
                        } else {
                            // Cancel any existing notification.
                            SupportService.startActionCancelNotification(SupportService.this);
                            // Show warning status.
                            SupportService.startActionShowNotification(SupportService.this, SupportService.STATUS_WARNING, packageName);
                        }

                    }

                    // On error the checking notification is removed and no status is shown.
                    @Override
                    public void onError(VolleyError error) {
                        // Cancel any existing notification.
                        SupportService.startActionCancelNotification(SupportService.this);
                    }
                });

            }
        }, 10 * 1000);

    }

    /**
     * Intent for handling ACTION_SHOW_NOTIFICATION action. Shows a notification to let user
     * be informed about the 'safety' status of the just-installed app.
     * The notification is ongoing and auto-cancels when tapped.
     */
    private void handleActionShowNotification(int checkStatus, String packageName) {

        // Build up intent for notification tap.
        final Intent intent = MainActivity_.intent(this).packageName(packageName).get();
        // FLAG_UPDATE_CURRENT replaces the extras of the existing pending intent. A tap therefore
        // opens the package from the latest notification.
        final PendingIntent pending = PendingIntent.getActivity(this, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Build up message.
        final String message = this.getStatusMessage(checkStatus, packageName);

        // Build up notification.
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.notification_title))
                .setContentText(message)
                .setSmallIcon(this.getStatusIcon(checkStatus))
                .setContentIntent(pending)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setOngoing(true)
                .setAutoCancel(true);
        // Ongoing keeps the notification from being swiped away. Auto-cancel removes it when
        // tapped.
        Notification notification = notificationBuilder.build();

        // Show notification in the status bar.
        final NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // The tag and id pair is the same one used by the cancel handler. Each new notification
        // replaces the previous one rather than adding another.
        notificationManager.notify(TAG, NOTIFICATION_ID, notification);

    }

    /**
     * Intent for handling ACTION_CANCEL_NOTIFICATION.
     * Cancels any existing notification from the status bar.
     */
    private void handleActionCancelNotification() {

        // Cancels only the notification posted with this TAG and NOTIFICATION_ID.
        final NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        // Remove notification from the status bar.
        notificationManager.cancel(TAG, NOTIFICATION_ID);

    }

    /**
     * Intent for processing the referrer string.
     * Actions done:
     *  - Create a Measurement Protocol event to track 'open' events.
     *  - Start 'safe' install screen.
     * param referrer Contains full string of the referrer.
     */
    private void handleActionProcessReferrer(String referrer) {

        Log.i(TAG, "handleActionProcessReferrer -> " + referrer);

        // Parse referrer string.
        final HashMap<String, String> mapParams = new HashMap<>();
        // A pair without a value is skipped, so "a=1&b&c=&d=4" keeps a and d. Any exception stops
        // parsing but keeps the pairs already read.
        try {
            if (referrer != null) {
                // parse referrer string to build up a map of params.
                String[] params = referrer.split("&");
                for (String param : params) {
                    // "a=b=c" splits into three parts, so only "b" is stored under "a".
                    String[] entry = param.split("=");
                    if (entry.length > 1)
                        mapParams.put(entry[0], entry[1]);
                }
            }
        } catch (Exception ignored) {}

        // Grab API manager instance.
        final MainApplication app = MainApplication_.getInstance();
        // Without the application or its API manager, nothing is stored, tracked or shown.
        ApiManager apiManager = null;
        if (app != null)
            apiManager = app.getAppCrawlrApiManager();

        // This API manager is used to check whether the app can be checked by SafeInstall.
        if (apiManager != null) {

            // The package name comes from utm_content and the client id from utm_medium.
            final String packageName = mapParams.get("utm_content");
            final String clientId = mapParams.get("utm_medium");

            // Both keys are required; otherwise the referrer is dropped without touching
            // preferences.
            if (packageName != null && clientId != null) {

                // Store parameters into preferences.
                final Preferences_ preferences = app.getPreferences();
                preferences.lastPackageName().put(packageName);
                preferences.lastClientId().put(clientId);
                // The timestamp starts the 6-hour window checked when the package is installed.
                preferences.lastTimestamp().put(System.currentTimeMillis());

                // Perform API call to check if the app would match SafeInstall service.
                apiManager.getAppBasicInfo(packageName, new ApiCallback<AppBasicInfo>() {
                    @Override
                    public void onResponse(AppBasicInfo result) {
                        // App's known! Track 'open app' event.
                        final MeasurementProtocol measurementProtocol = MeasurementProtocol.getInstance(SupportService.this);
                        // The 'openApp' event and the screen are sent only when the API knows the
                        // package.
                        measurementProtocol.trackEvent(clientId, Config.TRACK_CATEGORY, Config.TRACK_OPEN_APP_EVENT, packageName);
                        // Show resulting scren and bail out.
                        SafeInstallActivity_.intent(SupportService.this)
                                .packageName(packageName)
                                .clientId(clientId)
                                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .start();
                    }

                    // An unknown package leaves the stored preferences in place, so a later
                    // install can still match.
                    @Override
                    public void onError(VolleyError error) {
                        // App's unknown. Do not track anything.
                    }
                });

            }
        }

    }

    //endregion

    //region Private helpers.

    /**
     * Returns the appropriate product icon to be shown in the notification, depending on the
     * check status.
     * @param checkStatus Status of the item to be checked. Used to determine icon to be shown.
     * @return Icon resource value.
     */
    private int getStatusIcon(int checkStatus) {
        // Unknown statuses fall back to the neutral icon.
        int result;
        switch (checkStatus) {
            case SupportService.STATUS_NEUTRAL:
                result = R.mipmap.ic_notification;
                break;
            case SupportService.STATUS_OK:
                result = R.mipmap.ic_notification_ok;
                break;
            case SupportService.STATUS_WARNING:
                result = R.mipmap.ic_notification_warning;
                break;
            default:
                result = R.mipmap.ic_notification;
                break;
        }
        return result;
    }

    /**
     * Returns the appropriate product message to be shown in the notification.
     * @param checkStatus Status of the item to be checked. Used to determine message to be shown.
     * @param packageName Package name of the item.
     * @return Status message (used by notification), or null if the app title is unknown.
     */
    private String getStatusMessage(int checkStatus, String packageName) {
        // Returns null when the app label cannot be read or the status is unknown. The
        // notification is then built with null text.
        String result = null;
        String appTitle = this.getAppTitle(packageName);
        if (appTitle != null) {
            switch (checkStatus) {
                case SupportService.STATUS_NEUTRAL:
                    result = getString(R.string.neutral_message, appTitle);
                    break;
                case SupportService.STATUS_OK:
                    result = getString(R.string.ok_message, appTitle);
                    break;
                case SupportService.STATUS_WARNING:
                    result = getString(R.string.warning_message, appTitle);
                    break;
            }
        }
        return result;
    }

    /**
     * Obtains the item title from its package name.
     * @param packageName Package name of the item.
     * @return Item title.
     */
    private String getAppTitle(String packageName) {
        // Any failure, including a package that is not installed, yields null.
        String result = null;
        final PackageManager packageManager;
        ApplicationInfo applicationInfo;
        try {
            packageManager = getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            result = packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (Exception ignored) {}
        return result;
    }

    //endregion
}
