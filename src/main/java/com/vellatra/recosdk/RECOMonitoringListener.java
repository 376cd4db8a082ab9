/*
 * The callbacks the manager makes for monitored regions as their states are decided.
 */
package com.vellatra.recosdk;

import java.util.Collection;

/**
 * Called on the main thread for monitored regions.
 */
public interface RECOMonitoringListener {
    /**
     * Called when the state of a region changes, and in answer to requestStateForRegion.
     */
    void didDetermineStateForRegion(RECOBeaconRegionState state, RECOBeaconRegion region);

    /**
     * Called when a region moves to Inside, with the beacons that put it there.
     */
    void didEnterRegion(RECOBeaconRegion region, Collection<RECOBeacon> beacons);

    /**
     * Called when a region that was Inside moves to Outside.
     */
    void didExitRegion(RECOBeaconRegion region);

    /**
     * Posted after every startMonitoringForRegion call, including a repeated start for the same
     * region.
     */
    void didStartMonitoringForRegion(RECOBeaconRegion region);

    /**
     * Called once for each monitored region when Bluetooth is unavailable at the start of a scan,
     * or when a scan fails.
     */
    void monitoringDidFailForRegion(RECOBeaconRegion region, RECOErrorCode errorCode);
}
