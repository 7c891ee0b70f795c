/*
 * Carries a package name and a rating value as one message; both are set in the constructor and
 * only read afterwards.
 */
package com.melletro.safeinstall.models.events;

public class AppRateEvent {
    private final String mPackageName;
    private final float mRate;

    public AppRateEvent(String packageName, float rate) {
        mPackageName = packageName;
        mRate = rate;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public float getRate() {
        return mRate;
    }
}
