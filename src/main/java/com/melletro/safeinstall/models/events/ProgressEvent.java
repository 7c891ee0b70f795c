package com.melletro.safeinstall.models.events;

import com.melletro.safeinstall.models.AppInfo;

/**
 * Pairs a progress percentage with the AppInfo it concerns. Both values are fixed at construction
 * and exposed read-only.
 */
public class ProgressEvent {
    private float mPercentage = 0;
    private final AppInfo mAppInfo;

    public ProgressEvent(float percentage, AppInfo appInfo) {
        this.mPercentage = percentage;
        this.mAppInfo = appInfo;
    }

    public float getPercentage() {
        return mPercentage;
    }

    public AppInfo getAppInfo() {
        return mAppInfo;
    }
}
