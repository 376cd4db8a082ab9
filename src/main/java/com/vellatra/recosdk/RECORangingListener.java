/*
 * Receives, for each ranged region, the beacons of every scan period or a failure.
 */
package com.vellatra.recosdk;

import java.util.Collection;

/**
 * Called on the main thread at the end of each scan period, once per ranged region.
 */
public interface RECORangingListener {
    /**
     * The beacons of the region seen in this scan period, nearest first; may be empty.
     */
    void didRangeBeaconsInRegion(Collection<RECOBeacon> beacons, RECOBeaconRegion region);

    /**
     * Called once for each ranged region on the same failures that monitoring gets.
     */
    void rangingBeaconsDidFailForRegion(RECOBeaconRegion region, RECOErrorCode errorCode);
}
