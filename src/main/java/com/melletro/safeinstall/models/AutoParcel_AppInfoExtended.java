/*
 * Immutable AppInfoExtended value holding the ApplicationInfo, system flag and a nullable rating,
 * with null-aware equality and hashing, Parcelable support, and the Builder that
 * AppInfoExtended.builder() hands out. The Builder notes in a BitSet which required properties
 * were set. build() throws until applicationInfo and isSystem have both been given; rating may be
 * left out and is then null. Parceling writes and reads the three fields in one fixed order.
 */
package com.melletro.safeinstall.models;

import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.BitSet;

final class AutoParcel_AppInfoExtended extends AppInfoExtended {
    private final ApplicationInfo applicationInfo;
    private final boolean isSystem;
    private final Float rating;

    /**
     * Private, so instances come only from the Builder or the Parcel creator.
     */
    private AutoParcel_AppInfoExtended(
        ApplicationInfo applicationInfo,
        boolean isSystem,
        Float rating) {
        // The Builder checks only that applicationInfo was set, not that it is non-null, so
        // passing null there fails here.
        if (applicationInfo == null) {
            throw new NullPointerException("Null applicationInfo");
        } else {
            this.applicationInfo = applicationInfo;
        }
        this.isSystem = isSystem;
        this.rating = rating;
    }

    @Override
    public ApplicationInfo applicationInfo() {
        return applicationInfo;
    }

    @Override
    public boolean isSystem() {
        return isSystem;
    }

    @Nullable
    @Override
    public Float rating() {
        return rating;
    }

    @Override
    public String toString() {
        return "AppInfoExtended{"
            + "applicationInfo=" + applicationInfo + ", "
            + "isSystem=" + isSystem + ", "
            + "rating=" + rating
            + "}";
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = true;
        if (o == this) {
            return true;
        } else if (o instanceof AppInfoExtended) {
            AppInfoExtended that = (AppInfoExtended) o;
            equal = (this.applicationInfo.equals(that.applicationInfo()));
            equal &= (this.isSystem == that.isSystem());
            // Two null ratings count as equal; a null rating never equals a non-null one.
            equal &= (this.rating == null) ? (that.rating() == null) : this.rating.equals(that.rating());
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
        h ^= isSystem ? 1231 : 1237;
        h *= 1000003;
        // A null rating adds 0, which keeps the hash consistent with the null-aware equals.
        h ^= (rating == null) ? 0 : rating.hashCode();
        return h;
    }

    // Parcelable implementation
    public static final Parcelable.Creator<AutoParcel_AppInfoExtended> CREATOR
        = new Parcelable.Creator<AutoParcel_AppInfoExtended>() {
        @Override
        public AutoParcel_AppInfoExtended createFromParcel(Parcel in) {
            return new AutoParcel_AppInfoExtended(in);
        }

        @Override
        public AutoParcel_AppInfoExtended[] newArray(int size) {
            return new AutoParcel_AppInfoExtended[size];
        }
    };

    private static final ClassLoader CL = AutoParcel_AppInfoExtended.class.getClassLoader();

    /**
     * writeValue(null) round-trips to null, so an absent rating stays absent after unparcelling.
     */
    private AutoParcel_AppInfoExtended(Parcel in) {
        this((ApplicationInfo) in.readValue(CL),
             (Boolean) in.readValue(CL),
             (Float) in.readValue(CL));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(applicationInfo);
        dest.writeValue(isSystem);
        dest.writeValue(rating);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    static final class Builder implements AppInfoExtended.Builder {
        private ApplicationInfo applicationInfo;
        private boolean isSystem;
        private Float rating;
        /**
         * Bit 0 marks applicationInfo and bit 1 marks isSystem; rating has no bit because it is
         * optional.
         */
        private final BitSet set$ = new BitSet();

        Builder() {
        }

        /**
         * Copies all properties from an existing value, marking both required ones as set.
         */
        Builder(AppInfoExtended source) {
            this.applicationInfo(source.applicationInfo());
            this.isSystem(source.isSystem());
            this.rating(source.rating());
        }

        @Override
        public Builder applicationInfo(ApplicationInfo applicationInfo) {
            this.applicationInfo = applicationInfo;
            set$.set(0);
            return this;
        }

        @Override
        public Builder isSystem(boolean isSystem) {
            this.isSystem = isSystem;
            set$.set(1);
            return this;
        }

        @Override
        public Builder rating(Float rating) {
            // No bit is set, so calling this or not has no effect on the build() check.
            this.rating = rating;
            return this;
        }

        @Override
        public AppInfoExtended build() {
            // A cardinality below 2 means at least one required property is missing: if only
            // applicationInfo was set, the message reads "Missing required properties: isSystem".
            if (set$.cardinality() < 2) {
                String[] propertyNames = {
                "applicationInfo",
                "isSystem"
                };
                StringBuilder missing = new StringBuilder();
                for (int i = 0; i < 2; i++) {
                    if (!set$.get(i)) {
                        missing.append(' ').append(propertyNames[i]);
                    }
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoParcel_AppInfoExtended(
                this.applicationInfo,
                this.isSystem,
                this.rating);
        }
    }

}
