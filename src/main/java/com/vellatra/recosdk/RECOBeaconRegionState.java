/*
 * The three states a region record can hold, sent across a Parcel as a single int.
 */
package com.vellatra.recosdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A region starts Unknown; the first scan cycle moves it to Inside or Outside. Parcels as its
 * ordinal, which is how BeaconRegionRecord writes it.
 */
public enum RECOBeaconRegionState implements Parcelable {
    RECOBeaconRegionUnknown,
    RECOBeaconRegionInside,
    RECOBeaconRegionOutside;

    public static final Creator<RECOBeaconRegionState> CREATOR = new Creator<RECOBeaconRegionState>() {
        @Override
        public RECOBeaconRegionState createFromParcel(Parcel in) {
            // The int indexes values(), so reordering the constants changes what existing parcels
            // read as, and an int outside 0 to 2 throws.
            return RECOBeaconRegionState.values()[in.readInt()];
        }

        @Override
        public RECOBeaconRegionState[] newArray(int size) {
            return new RECOBeaconRegionState[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.ordinal());
    }
}
