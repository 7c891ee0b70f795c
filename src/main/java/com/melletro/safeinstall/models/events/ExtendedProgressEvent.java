package com.melletro.safeinstall.models.events;

import com.melletro.safeinstall.models.AppInfoExtended;

/**
 * Reports progress for one AppInfoExtended by pairing a percentage with the item it concerns. Both
 * fields are set only by the constructor, which always overwrites the 0 initializer on
 * mPercentage.
 */
public class ExtendedProgressEvent {
    private float mPercentage = 0;
    private final AppInfoExtended mAppInfoExtended;

    public ExtendedProgressEvent(float percentage, AppInfoExtended appInfoExtended) {
        this.mPercentage = percentage;
        this.mAppInfoExtended = appInfoExtended;
    }

    public float getPercentage() {
        return mPercentage;
    }

    public AppInfoExtended getAppInfoExtended() {
        return mAppInfoExtended;
    }
}
