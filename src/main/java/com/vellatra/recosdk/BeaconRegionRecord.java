/*
 * Tracks one beacon region: its state, the state before the last update, whether that update
 * changed it, when the region was last entered, and a list of beacons. enterRegion stamps the
 * entry time and sets the state to inside through updateState. isEntryExpired later clears that
 * stamp once more than the given time has passed. Only the state is written to and read from a
 * Parcel.
 */
package com.vellatra.recosdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;

final public class BeaconRegionRecord implements Parcelable {
    public static final Creator<BeaconRegionRecord> CREATOR = new BeaconRegionRecordCreator();
    private RECOBeaconRegionState state;
    private RECOBeaconRegionState previousState;
    private boolean stateChanged;
    private ArrayList<RECOBeacon> beacons;

    /**
     * -1 means no entry is pending; enterRegion sets it and isEntryExpired resets it.
     */
    private long entryTime;

    protected BeaconRegionRecord(){
        this.entryTime = -1L;
        this.previousState = null;
        this.state = RECOBeaconRegionState.RECOBeaconRegionUnknown;
        this.stateChanged = false;
        this.beacons = new ArrayList<>();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Reads back only what writeToParcel wrote, in the same order; beacons start empty and
     * entryTime stays unset here.
     */
    protected BeaconRegionRecord(Parcel in) {
        state = (RECOBeaconRegionState) in.readParcelable(this.getClass().getClassLoader());
        beacons = new ArrayList<>();
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(state, flags);
    }
    
    /**
     * Always stores the old state as previousState, even when nothing changed. stateChanged is a
     * reference comparison, so setting the same state again makes it false.
     */
    protected final void updateState(RECOBeaconRegionState state) {
        RECOBeaconRegionState stateCopy = this.state;
        this.state = state;
        this.stateChanged = stateCopy != state;
        this.previousState = stateCopy;
    }

    protected final boolean isStateChanged() {
        return this.stateChanged;
    }

    /**
     * Always returns true.
     */
    protected final boolean enterRegion(long current) {
        this.entryTime = current;
        this.updateState(RECOBeaconRegionState.RECOBeaconRegionInside);
        return true;
    }
    /**
     * Returns true at most once per entry, because it resets entryTime. Example: entry at 1000
     * with expiration 5000 is not expired at 6000 (gap 5000 is not greater), is expired at 6001,
     * and a later call returns false.
     */
    protected final boolean isEntryExpired(long current, long expirationTimeMillis) {
        boolean expired = this.entryTime != -1L && current - this.entryTime > expirationTimeMillis;
        if (expired) this.entryTime = -1L;
        return expired;
    }

    protected final RECOBeaconRegionState getState() {
        return this.state;
    }

    protected final RECOBeaconRegionState getPreviousState() {
        return this.previousState;
    }

    /**
     * Sorts in place while holding the list's lock and returns that same list, so callers see
     * later changes to it.
     */
    protected final ArrayList<RECOBeacon> getSortedBeacons() {
        synchronized (this.beacons) {
            Collections.sort(this.beacons, RECOBeacon.COMPARATOR);
            return this.beacons;
        }
    }
}
