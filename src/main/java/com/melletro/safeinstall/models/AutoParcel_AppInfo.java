/*
 * Immutable AppInfo value holding the ApplicationInfo and system flag, with equality, hash code
 * and Parcelable support over exactly those two fields. Both construction paths, direct and from a
 * Parcel, go through the same constructor, so a null ApplicationInfo is rejected either way.
 */
package com.melletro.safeinstall.models;

import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.os.Parcelable;

final class AutoParcel_AppInfo extends AppInfo {
    private final ApplicationInfo applicationInfo;

    private final boolean isSystem;

    AutoParcel_AppInfo(
        ApplicationInfo applicationInfo,
        boolean isSystem) {
        if (applicationInfo == null) {
            throw new NullPointerException("Null applicationInfo");
        } else {
            this.applicationInfo = applicationInfo;
        }
        this.isSystem = isSystem;
    }

    @Override
    public ApplicationInfo applicationInfo() {
        return applicationInfo;
    }

    @Override
    public boolean isSystem() {
        return isSystem;
    }

    @Override
    public String toString() {
        return "AppInfo{"
            + "applicationInfo=" + applicationInfo + ", "
            + "isSystem=" + isSystem
            + "}";
    }

    /**
     * Accepts any AppInfo and reads the other side through its accessors, so the cached icon,
     * title and uninstall flag play no part.
     */
    @Override
    public boolean equals(Object o) {
        boolean equal = true;
        if (o == this) {
            return true;
        } else if (o instanceof AppInfo) {
            AppInfo that = (AppInfo) o;
            equal = (this.applicationInfo.equals(that.applicationInfo()));
            equal &= (this.isSystem == that.isSystem());
            return equal;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= applicationInfo.hashCode();
        h *= 1000003;
        // 1231 and 1237 are the hash codes Boolean uses for true and false.
        h ^= isSystem ? 1231 : 1237;
        return h;
    }

    // Parcelable implementation
    public static final Parcelable.Creator<AutoParcel_AppInfo> CREATOR
        = new Parcelable.Creator<AutoParcel_AppInfo>() {
        @Override
        public AutoParcel_AppInfo createFromParcel(Parcel in) {
            return new AutoParcel_AppInfo(in);
        }

        @Override
        public AutoParcel_AppInfo[] newArray(int size) {
            return new AutoParcel_AppInfo[size];
        }
    };

    /**
     * Class loader handed to readValue for reading back the stored objects.
     */
    private static final ClassLoader CL = AutoParcel_AppInfo.class.getClassLoader();

    /**
     * Reads values in the order writeToParcel writes them; the boxed Boolean is unboxed when
     * passed on.
     */
    private AutoParcel_AppInfo(Parcel in) {
        this((ApplicationInfo) in.readValue(CL),
             (Boolean) in.readValue(CL));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(applicationInfo);
        dest.writeValue(isSystem);
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
