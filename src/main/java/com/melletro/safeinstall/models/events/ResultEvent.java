package com.melletro.safeinstall.models.events;

import com.melletro.safeinstall.models.AppInfo;

import java.util.ArrayList;

/**
 * Holds a list of AppInfo results; the getter hands back the very list given to the constructor.
 */
public class ResultEvent {
    private final ArrayList<AppInfo> mAppInfos;

    public ResultEvent(ArrayList<AppInfo> appInfos) {
        mAppInfos = appInfos;
    }

    public ArrayList<AppInfo> getAppInfos() {
        return mAppInfos;
    }
}
