/*
 * An immutable value that pairs a concept label, a concept type (positive, neutral or negative)
 * and a percentage. It is created through Builder and is Parcelable, so it can be passed between
 * Android components. Metric.calcMetricValue turns one of these into a good, warning or bad
 * rating, using thresholds that depend on the concept type.
 */
package com.melletro.safeinstall.models;

import android.os.Parcelable;

import auto.parcel.AutoParcel;

@AutoParcel
public abstract class TrustLevel implements Parcelable {

    public static final int POSITIVE_CONCEPT = 0;
    public static final int NEUTRAL_CONCEPT = 1;
    public static final int NEGATIVE_CONCEPT = 2;

    public abstract String concept();
    public abstract int conceptType();
    public abstract float percentage();

    public static Builder builder() {
        return new AutoParcel_TrustLevel.Builder();
    }

    @AutoParcel.Builder
    public interface Builder {
        Builder concept(String concept);
        Builder conceptType(int conceptType);
        Builder percentage(float percentage);

        TrustLevel build();
    }

    public static class Metric {
        public static final int GOOD_METRIC = 0;
        public static final int WARNING_METRIC = 1;
        public static final int BAD_METRIC = 2;

        /**
         * Positive concepts rate good at 66 or more, warning at 33 or more, and bad below that.
         * Negative concepts use the reverse of this. Neutral concepts give a warning at 50 or more
         * and good below 50, so they never rate bad. For example, a positive 70 gives GOOD and a
         * negative 40 gives WARNING.
         */
        public static int calcMetricValue(TrustLevel trustLevel) {
            // Any conceptType other than the three constants keeps this default, so a type of 3
            // yields BAD_METRIC.
            int result = BAD_METRIC;
            if (trustLevel.conceptType() == TrustLevel.POSITIVE_CONCEPT) {
                if (trustLevel.percentage() >= 66) {
                    result = GOOD_METRIC;
                } else if (trustLevel.percentage() >= 33) {
                    result = WARNING_METRIC;
                } else {
                    result = BAD_METRIC;
                }
            } else if (trustLevel.conceptType() == TrustLevel.NEUTRAL_CONCEPT) {
                if (trustLevel.percentage() >= 50) {
                    result = WARNING_METRIC;
                } else {
                    result = GOOD_METRIC;
                }
            } else if (trustLevel.conceptType() == TrustLevel.NEGATIVE_CONCEPT) {
                if (trustLevel.percentage() >= 66) {
                    result = BAD_METRIC;
                } else if (trustLevel.percentage() >= 33) {
                    result = WARNING_METRIC;
                } else {
                    result = GOOD_METRIC;
                }
            }

            return result;
        }
    }
}
