/*
 * Rebuilds a BeaconRegionRecord from a Parcel through its parcel constructor, and gives typed
 * arrays for reading records in bulk.
 */
package com.vellatra.recosdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * BeaconRegionRecord.CREATOR; only the state comes back from the parcel.
 */
final public class BeaconRegionRecordCreator implements Parcelable.Creator<BeaconRegionRecord> {

    @Override
    public final BeaconRegionRecord createFromParcel(Parcel in) {
        return new BeaconRegionRecord(in);
    }

    @Override
    public final BeaconRegionRecord[] newArray(int size) {
        return new BeaconRegionRecord[size];
    }
}
