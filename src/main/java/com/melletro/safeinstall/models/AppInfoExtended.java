/*
 * AppInfo's counterpart with an optional rating: it carries the ApplicationInfo, the system flag
 * and a nullable Float. builder() returns the generated AutoParcel_AppInfoExtended.Builder to make
 * instances. Icon and title are cached on first access just as in AppInfo, and CustomComparator
 * sorts entries by title, ignoring case, in either direction.
 */
package com.melletro.safeinstall.models;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.Comparator;

public abstract class AppInfoExtended implements Parcelable {
    private Drawable mIcon;
    private String mTitle;
    private boolean mUninstall;

    protected AppInfoExtended() {}

    public abstract ApplicationInfo applicationInfo();

    public abstract boolean isSystem();

    /**
     * Null when no rating was given to the builder; AppInfoRequest leaves it unset when the
     * fetched score is 0.
     */
    @Nullable
    public abstract Float rating();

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

    public static Builder builder() {
        return new AutoParcel_AppInfoExtended.Builder();
    }

    /**
     * Each comparison calls getTitle, so the first comparison of an entry may query PackageManager
     * and fill its title cache.
     */
    public static class CustomComparator implements Comparator<AppInfoExtended> {
        private final Context mContext;
        private final boolean mInvert;

        public CustomComparator(Context context, boolean invert) {
            this.mContext = context;
            this.mInvert = invert;
        }

        @Override
        public int compare(AppInfoExtended lhs, AppInfoExtended rhs) {
            // Swapping the operands reverses the order: for titles "apple" and "Banana" the normal
            // branch returns a negative value and the inverted branch a positive one.
            if (this.mInvert) {
                return rhs.getTitle(this.mContext).compareToIgnoreCase(lhs.getTitle(this.mContext));
            } else {
                return lhs.getTitle(this.mContext).compareToIgnoreCase(rhs.getTitle(this.mContext));
            }
        }
    }

    /**
     * applicationInfo and isSystem must both be set before build(); rating may be skipped.
     */
    public interface Builder {
        public Builder applicationInfo(ApplicationInfo applicationInfo);
        public Builder isSystem(boolean isSystem);
        public Builder rating(Float rating);
        public AppInfoExtended build();
    }
}
