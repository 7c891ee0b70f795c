package com.melletro.safeinstall.models.events;

import com.melletro.safeinstall.models.AppInfoExtended;

import java.util.ArrayList;

/**
 * Wraps a list of AppInfoExtended results. The getter returns the same list object the constructor
 * received, so changes made through either reference show in both.
 */
public class ExtendedResultEvent {
    private final ArrayList<AppInfoExtended> mAppInfoExtendedList;

    public ExtendedResultEvent(ArrayList<AppInfoExtended> appInfoExtendedList) {
        mAppInfoExtendedList = appInfoExtendedList;
    }

    public ArrayList<AppInfoExtended> getAppInfoExtended() {
        return mAppInfoExtendedList;
    }
}
