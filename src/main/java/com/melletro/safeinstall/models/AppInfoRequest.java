/*
 * Scans the installed apps on a background thread and reports them over the default EventBus. A
 * Builder fixes the system-app filter, the extended-info switch and the blacklist. request() then
 * fetches the API manager and PackageManager on the calling thread and, only if both exist, starts
 * a new worker. The worker posts a StartEvent, a ProgressEvent per accepted app and a sticky
 * ResultEvent. With extended info on, it instead fetches each app's rating through the API
 * manager, posting an ExtendedProgressEvent per app and a sticky ExtendedResultEvent. The app's
 * own package is never included.
 */
package com.melletro.safeinstall.models;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.android.volley.toolbox.RequestFuture;
import com.melletro.safeinstall.appcrawlr.ApiManager;
import com.melletro.safeinstall.appcrawlr.AppBasicInfo;
import com.melletro.safeinstall.main.MainApplication_;
import com.melletro.safeinstall.models.events.ExtendedProgressEvent;
import com.melletro.safeinstall.models.events.ExtendedResultEvent;
import com.melletro.safeinstall.models.events.ProgressEvent;
import com.melletro.safeinstall.models.events.ResultEvent;
import com.melletro.safeinstall.models.events.StartEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

public class AppInfoRequest {

    private PackageManager mPackageManager;
    private boolean mIgnoreSystem;
    private boolean mExtendedInfo;
    /**
     * This is the Builder's own list, not a copy, so patterns added to the Builder after build()
     * also apply here.
     */
    private ArrayList<Pattern> mBlacklist;
    private ApiManager mApiManager;

    /**
     * Private, so instances come only from Builder.build().
     */
    private AppInfoRequest() {
    }

    /**
     * Each call starts a fresh thread; when setup fails nothing is posted at all, not even a
     * StartEvent.
     */
    public void request(final Context context) {
        if (this.setup(context)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    doRequest(context);
                }
            }).start();
        }
    }

    /**
     * Overwrites both fields on every call, so a reused request picks up the current API manager.
     */
    private boolean setup(final Context context) {
        this.mApiManager = MainApplication_.getInstance().getAppCrawlrApiManager();
        this.mPackageManager = context.getPackageManager();
        return (this.mApiManager != null && this.mPackageManager != null);
    }

    private void doRequest(final Context context) {
        String currentPackage = context.getPackageName();
        EventBus.getDefault().post(new StartEvent());
        ArrayList<AppInfo> result = new ArrayList<AppInfo>();
        List<ApplicationInfo> installedApps = this.mPackageManager.getInstalledApplications(0);
        for (int idx = 0; idx < installedApps.size(); idx++) {
            ApplicationInfo info = installedApps.get(idx);
            if (!info.packageName.equals(currentPackage)) {
                AppInfo appInfo = AppInfo.fromPackageName(context, info.packageName);
                if (appInfo != null && satisfyFilters(appInfo)) {
                    // Progress is the app's index over the last index, counting skipped apps too:
                    // with 5 installed apps, an accepted app at index 2 reports 0.5 and one at
                    // index 4 reports 1.0.
                    EventBus.getDefault().post(new ProgressEvent((float)idx/(installedApps.size() - 1), appInfo));
                    result.add(appInfo);
                }
            }
        }

        if (this.mExtendedInfo) {
            ArrayList<AppInfoExtended> resultExtended = this.requestExtended(result);
            // Sticky, so a subscriber that registers after the scan ends still receives the last
            // result.
            EventBus.getDefault().postSticky(new ExtendedResultEvent(resultExtended));
        } else {
            EventBus.getDefault().postSticky(new ResultEvent(result));
        }
    }

    private boolean satisfyFilters(AppInfo appInfo) {
        return applySystemFilter(appInfo) && applyBlacklistFilter(appInfo);
    }

    private boolean applySystemFilter(AppInfo appInfo) {
        boolean result = true;
        if (this.mIgnoreSystem && appInfo.isSystem()) {
            result = false;
        }

        return result;
    }

    /**
     * matches() must cover the whole package name, and the loop stops at the first pattern that
     * matches; an empty blacklist keeps every app. For example "^android\\..*$" rejects
     * "android.foo" but keeps "com.example.android".
     */
    private boolean applyBlacklistFilter(AppInfo appInfo) {
        boolean result = true;
        String packageName = appInfo.getPackageName();
        Iterator<Pattern> iter = this.mBlacklist.iterator();
        while (result && iter.hasNext()) {
            Pattern pattern = iter.next();
            if (!pattern.matcher(packageName).matches()) {
                result = true;
                continue;
            }
            result = false;
        }

        return result;
    }

    /**
     * Every request is issued before any result is awaited; futures and partialResult share
     * indexes because both are filled in the same order.
     */
    private ArrayList<AppInfoExtended> requestExtended(ArrayList<AppInfo> partialResult) {
        ArrayList<AppInfoExtended> result = new ArrayList<AppInfoExtended>();
        ArrayList<RequestFuture<AppBasicInfo>> futures = new ArrayList<RequestFuture<AppBasicInfo>>();
        for (AppInfo appInfo : partialResult) {
            futures.add(this.mApiManager.getAppBasicInfo(appInfo.getPackageName()));
        }

        for (int idx = 0; idx < futures.size(); idx++) {
            AppInfo appInfo = partialResult.get(idx);
            RequestFuture<AppBasicInfo> future = futures.get(idx);
            try {
                // Blocks the worker thread until this app's response arrives or fails.
                AppBasicInfo appBasicInfo = future.get();
                float score = appBasicInfo.getRating().getScore();
                AppInfoExtended appInfoExtended;
                // A score of 0 is treated as no rating, so the entry's rating() stays null.
                if (score != 0) {
                    appInfoExtended = AppInfoExtended.builder()
                                                     .applicationInfo(appInfo.applicationInfo())
                                                     .isSystem(appInfo.isSystem())
                                                     .rating(score)
                                                     .build();
                } else {
                    appInfoExtended = AppInfoExtended.builder()
                                                     .applicationInfo(appInfo.applicationInfo())
                                                     .isSystem(appInfo.isSystem())
                                                     .build();
                }
                result.add(appInfoExtended);
                // Apps that fail are left out of the result but still count in the fraction's
                // denominator. A single app is all done at once.
                EventBus.getDefault().post(new ExtendedProgressEvent(futures.size() > 1 ? (float)idx/(futures.size() - 1) : 1f, appInfoExtended));
            } catch (InterruptedException e) {
                // Apps whose info could not be fetched are skipped
            } catch (ExecutionException e) {
                // Apps whose info could not be fetched are skipped
            }
        }

        return result;
    }

    /**
     * Defaults: system apps included, no extended info, empty blacklist.
     */
    public static class Builder {
        private boolean mIgnoreSystemApps;
        private boolean mExtendedInfo;
        private final ArrayList<Pattern> mBlacklist;

        public Builder() {
            this.mIgnoreSystemApps = false;
            this.mExtendedInfo = false;
            this.mBlacklist = new ArrayList<Pattern>();
        }

        public Builder ignoreSystemApps(boolean value) {
            this.mIgnoreSystemApps = value;
            return this;
        }

        public Builder extendedInfo(boolean value) {
            this.mExtendedInfo = value;
            return this;
        }

        /**
         * The pattern is compiled here, so an invalid expression throws PatternSyntaxException
         * from this call.
         */
        public Builder addBlacklistPattern(String pattern) {
            this.mBlacklist.add(Pattern.compile(pattern));
            return this;
        }

        public AppInfoRequest build() {
            AppInfoRequest appInfoRequest = new AppInfoRequest();
            appInfoRequest.mIgnoreSystem = this.mIgnoreSystemApps;
            appInfoRequest.mExtendedInfo = this.mExtendedInfo;
            appInfoRequest.mBlacklist = this.mBlacklist;
            return appInfoRequest;
        }

    }
}
