/*
 * Describes one installed app as a parcelable value: its platform ApplicationInfo and whether the
 * system flag is set, both held by the AutoParcel_AppInfo subclass. fromPackageName asks
 * PackageManager for the package and yields null when it is not installed. Icon and title are
 * looked up on the first call and cached on the instance. These caches and the uninstall flag are
 * not part of the parceled or compared state.
 */
package com.melletro.safeinstall.models;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;

public abstract class AppInfo implements Parcelable {
    private Drawable mIcon;
    private String mTitle;
    private boolean mUninstall;

    public abstract ApplicationInfo applicationInfo();
    public abstract boolean isSystem();

    private static AppInfo create(ApplicationInfo applicationInfo, boolean isSystem) {
        return new AutoParcel_AppInfo(applicationInfo, isSystem);
    }

    public static AppInfo fromPackageName(Context context, String packageName) {
        AppInfo result = null;
        ApplicationInfo appInfo = AppInfo.getApplicationInfo(context, packageName);
        if (appInfo != null) {
            // FLAG_SYSTEM is a single bit in flags, so a non-zero AND means the app is a system
            // app.
            result = AppInfo.create(appInfo, (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
        }

        return result;
    }

    /**
     * The context is used only on the first call; later calls return the cached icon whatever
     * context is passed.
     */
    public Drawable getIcon(Context context) {
        if (this.mIcon == null) {
            PackageManager packageManager = context.getPackageManager();
            this.mIcon = packageManager.getApplicationIcon(applicationInfo());
        }

        return this.mIcon;
    }

    public String getTitle(Context context) {
        if (this.mTitle == null) {
            PackageManager packageManager = context.getPackageManager();
            this.mTitle = String.valueOf(packageManager.getApplicationLabel(applicationInfo()));
        }

        return this.mTitle;
    }

    public void setUninstallFlag(boolean value) {
        this.mUninstall = value;
    }

    public Boolean getUninstallFlag() {
        return this.mUninstall;
    }

    public String getPackageName() {
        return applicationInfo().packageName;
    }

    /**
     * Flags 0 asks for no extra metadata; null comes back when there is no PackageManager or the
     * package is not installed.
     */
    private static ApplicationInfo getApplicationInfo(Context context, String packageName) {
        ApplicationInfo result = null;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            try {
                result = packageManager.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // Package not installed
            }
        }

        return result;
    }
}
