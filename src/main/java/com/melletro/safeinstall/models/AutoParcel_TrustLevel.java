/*
 * Immutable TrustLevel value built from a concept name, a float percentage and an int concept
 * type, with equality, hashing and Parcelable support over those three fields. Its Builder tracks
 * each property in a BitSet, and build() throws until all three are set. The parcel constructor
 * reads values back in the order writeToParcel writes them and goes through the same null check on
 * concept.
 */
package com.melletro.safeinstall.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.BitSet;

final class AutoParcel_TrustLevel extends TrustLevel {
    private final String concept;
    private final float percentage;
    private final int conceptType;

    private AutoParcel_TrustLevel(
        String concept,
        float percentage,
        int conceptType) {
        // A null concept is rejected here, whether it came from the Builder or from a parcel.
        if (concept == null) {
            throw new NullPointerException("Null concept");
        } else {
            this.concept = concept;
        }
        this.percentage = percentage;
        this.conceptType = conceptType;
    }

    @Override
    public String concept() {
        return concept;
    }

    @Override
    public float percentage() {
        return percentage;
    }

    @Override
    public int conceptType() {
        return conceptType;
    }

    @Override
    public String toString() {
        return "TrustLevel{"
            + "concept=" + concept + ", "
            + "percentage=" + percentage + ", "
            + "conceptType=" + conceptType
            + "}";
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = true;
        if (o == this) {
            return true;
        } else if (o instanceof TrustLevel) {
            TrustLevel that = (TrustLevel) o;
            equal = (this.concept.equals(that.concept()));
            // Comparing raw bits treats NaN as equal to NaN and 0.0f as different from -0.0f,
            // matching how hashCode uses the same bits.
            equal &= (Float.floatToIntBits(this.percentage) == Float.floatToIntBits(that.percentage()));
            equal &= (this.conceptType == that.conceptType());
            return equal;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= concept.hashCode();
        h *= 1000003;
        h ^= Float.floatToIntBits(percentage);
        h *= 1000003;
        // Each field is folded in by multiplying by 1000003 and XOR-ing the field's hash, so field
        // order changes the result.
        h ^= conceptType;
        return h;
    }

    // Parcelable implementation
    public static final Parcelable.Creator<AutoParcel_TrustLevel> CREATOR
        = new Parcelable.Creator<AutoParcel_TrustLevel>() {
        @Override
        public AutoParcel_TrustLevel createFromParcel(Parcel in) {
            return new AutoParcel_TrustLevel(in);
        }

        @Override
        public AutoParcel_TrustLevel[] newArray(int size) {
            return new AutoParcel_TrustLevel[size];
        }
    };

    private static final ClassLoader CL = AutoParcel_TrustLevel.class.getClassLoader();

    private AutoParcel_TrustLevel(Parcel in) {
        // Boxed Float and Integer are unboxed on the way to the main constructor.
        this((String) in.readValue(CL),
             (Float) in.readValue(CL),
             (Integer) in.readValue(CL));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(concept);
        dest.writeValue(percentage);
        dest.writeValue(conceptType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    static final class Builder implements TrustLevel.Builder {
        private String concept;
        private float percentage;
        private int conceptType;
        /**
         * Bits 0, 1 and 2 mark concept, percentage and conceptType; all three are required.
         */
        private final BitSet set$ = new BitSet();

        Builder() {
        }

        /**
         * Copies all three properties, so a builder made from an existing value can build at once.
         */
        Builder(TrustLevel source) {
            this.concept(source.concept());
            this.percentage(source.percentage());
            this.conceptType(source.conceptType());
        }

        @Override
        public Builder concept(String concept) {
            this.concept = concept;
            set$.set(0);
            return this;
        }

        @Override
        public Builder percentage(float percentage) {
            this.percentage = percentage;
            set$.set(1);
            return this;
        }

        @Override
        public Builder conceptType(int conceptType) {
            this.conceptType = conceptType;
            set$.set(2);
            return this;
        }

        @Override
        public TrustLevel build() {
            // With fewer than 3 bits set, the message names each missing property in order:
            // setting only percentage gives "Missing required properties: concept conceptType".
            if (set$.cardinality() < 3) {
                String[] propertyNames = {
                "concept",
                "percentage",
                "conceptType"
                };
                StringBuilder missing = new StringBuilder();
                for (int i = 0; i < 3; i++) {
                    if (!set$.get(i)) {
                        missing.append(' ').append(propertyNames[i]);
                    }
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoParcel_TrustLevel(
                this.concept,
                this.percentage,
                this.conceptType);
        }
    }

}
