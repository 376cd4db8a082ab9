/*
 * Keeps the ranged and monitored regions, one BeaconRegionRecord each, and runs the scan cycle on
 * a main-looper Handler. startScan clears the seen set and starts an unfiltered LE scan. Each
 * result is parsed, its RSSI is smoothed per beacon key, and the latest beacon per key is kept.
 * endScan stops the scan, hands a copy of the beacons to updateRegions, which sets each record's
 * state and calls the listeners, and then posts the next start after the sleep period. updateCycle
 * starts the cycle when records go from empty to non-empty and stops it when they go back. The
 * seenBeacons lock guards both seenBeacons and smoothers.
 */
package com.vellatra.recosdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Scans with Android's Bluetooth LE scanner in cycles: scan for the scan period, hand the beacons
 * seen to the regions, sleep for the sleep period, and again, for as long as any region is ranged
 * or monitored. Every listener call is made on the main thread.
 */
final public class RECOBeaconManager {
    /**
     * A region that was Inside moves to Outside once none of its beacons has been seen for this
     * long.
     */
    protected static final long REGION_EXPIRATION_MILLIS = 10000L;

    /**
     * Used only to reach the Bluetooth system service.
     */
    private Context context;
    // With it on, only records that pass BeaconParser's service checks give beacons.
    private boolean scanRecoOnly;
    // With it on, a ranged region is reported only while it is Inside.
    private boolean rangingTimeout;

    /**
     * With the defaults a full cycle is 1000 + 5000 = 6000 ms from one scan start to the next,
     * plus processing time.
     */
    private long scanPeriod = 1000L;
    private long sleepPeriod = 5000L;

    /**
     * Either listener may be null; every call checks first.
     */
    private RECORangingListener rangingListener;
    private RECOMonitoringListener monitoringListener;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A region can be in both lists; it then shares one record, so ranging and monitoring see the
     * same state.
     */
    private final ArrayList<RECOBeaconRegion> rangedRegions = new ArrayList<RECOBeaconRegion>();
    private final ArrayList<RECOBeaconRegion> monitoredRegions = new ArrayList<RECOBeaconRegion>();
    // One record for each region that is ranged or monitored, in the order they were started.
    private final LinkedHashMap<RECOBeaconRegion, BeaconRegionRecord> records = new LinkedHashMap<RECOBeaconRegion, BeaconRegionRecord>();
    // Keyed by RECOBeacon.getKey(); kept until unbind.
    private final HashMap<String, RssiSmoother> smoothers = new HashMap<String, RssiSmoother>();
    // The beacons seen in the current scan period, the latest result of each.
    private final LinkedHashMap<String, RECOBeacon> seenBeacons = new LinkedHashMap<String, RECOBeacon>();

    /**
     * True from the first region added until the last one is removed; endScan schedules the next
     * scan only while it is true.
     */
    private boolean cycling = false;
    /**
     * Set by startScan and cleared by stopScanner, so it is non-null only while a scan runs.
     */
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord scanRecord = result.getScanRecord();
            // Without the raw record bytes there is nothing to parse.
            if (scanRecord == null || scanRecord.getBytes() == null) return;
            RECOBeacon beacon = BeaconParser.parseBeacon(scanRecord.getBytes(), scanRecoOnly);
            // A record without iBeacon data parses to an empty UUID; it is no beacon.
            if (beacon == null || beacon.getProximityUuid().length() == 0) return;
            synchronized (seenBeacons) {
                // A smoother lives across scan periods, so each beacon's RSSI history carries over
                // from cycle to cycle.
                RssiSmoother smoother = smoothers.get(beacon.getKey());
                if (smoother == null) {
                    smoother = new RssiSmoother();
                    smoothers.put(beacon.getKey(), smoother);
                }
                // The beacon carries the value addSample returns, not the raw RSSI of this result.
                beacon.setRssi(smoother.addSample(result.getRssi()));
                // A later result for the same key replaces the earlier one, while LinkedHashMap
                // keeps the order in which each key was first seen.
                seenBeacons.put(beacon.getKey(), beacon);
            }
        }

        @Override
        public void onScanFailed(final int errorCode) {
            // Posted, so failure callbacks run on the main thread like all others.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reportFailure(RECOErrorCode.RECOErrorScanFailed);
                }
            });
        }
    };

    private final Runnable startScan = new Runnable() {
        @Override
        public void run() {
            // The scanner is fetched again each cycle, since Bluetooth may have been switched on
            // or off since the last one.
            scanner = getScanner();
            if (scanner == null) {
                // No adapter, or Bluetooth is off: this cycle has no scan; try again next cycle.
                reportFailure(RECOErrorCode.RECOErrorBluetoothNotAvailable);
                // The retry waits a whole cycle, 6000 ms with the defaults. If the last region
                // goes in the meantime, updateCycle removes this pending start.
                handler.postDelayed(startScan, scanPeriod + sleepPeriod);
                return;
            }
            synchronized (seenBeacons) {
                // Results that arrived after the last stop are dropped, so each period holds only
                // its own scan.
                seenBeacons.clear();
            }
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();
            // With no filters every advertisement is delivered; BeaconParser and region matching
            // do the selecting.
            scanner.startScan(null, settings, scanCallback);
            handler.postDelayed(endScan, scanPeriod);
        }
    };

    private final Runnable endScan = new Runnable() {
        @Override
        public void run() {
            // Stopping before copying means no result is added while the set is being read.
            stopScanner();
            ArrayList<RECOBeacon> seen;
            synchronized (seenBeacons) {
                // The copy is made under the lock so that updateRegions and the listeners run
                // without holding it.
                seen = new ArrayList<RECOBeacon>(seenBeacons.values());
                seenBeacons.clear();
            }
            updateRegions(seen, SystemClock.elapsedRealtime());
            // A listener may have stopped the last region, or stopped it and started one, which
            // posts a scan of its own.
            handler.removeCallbacks(startScan);
            if (cycling) handler.postDelayed(startScan, sleepPeriod);
        }
    };

    private RECOBeaconManager(Context context, boolean scanRecoOnly, boolean rangingTimeout) {
        this.context = context;
        this.scanRecoOnly = scanRecoOnly;
        this.rangingTimeout = rangingTimeout;
    }

    /**
     * Each call gives a new manager, so two services keep their regions and listeners apart.
     * scanRecoOnly is BeaconParser's match policy; rangingTimeout stops ranging reports for a
     * region while it is not Inside.
     */
    public static RECOBeaconManager getInstance(Context context, boolean scanRecoOnly, boolean rangingTimeout) {
        return new RECOBeaconManager(context, scanRecoOnly, rangingTimeout);
    }

    public void setRangingListener(RECORangingListener listener) {
        this.rangingListener = listener;
    }

    public void setMonitoringListener(RECOMonitoringListener listener) {
        this.monitoringListener = listener;
    }

    public void setScanPeriod(long millis) {
        // The new period is read the next time a scan end is posted, so a scan already running
        // keeps its old end.
        this.scanPeriod = millis;
    }

    public void setSleepPeriod(long millis) {
        this.sleepPeriod = millis;
    }

    /**
     * Answers after this call returns: onServiceConnect when an LE scanner can be had, else
     * onServiceFail(RECOErrorBluetoothNotAvailable). unbind does not withdraw an answer already
     * on its way.
     */
    public void bind(final RECOServiceConnectListener listener) {
        // Posted, so the listener runs after bind returns, even when bind is called on the main
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getScanner() == null) {
                    listener.onServiceFail(RECOErrorCode.RECOErrorBluetoothNotAvailable);
                } else {
                    listener.onServiceConnect();
                }
            }
        });
    }

    /**
     * Stops all ranging and monitoring and forgets region states and RSSI history.
     * RemoteException is declared for the callers' catch; it is not thrown here.
     */
    public void unbind() throws RemoteException {
        // Once records is empty, updateCycle stops the cycle and any running scan.
        rangedRegions.clear();
        monitoredRegions.clear();
        records.clear();
        synchronized (seenBeacons) {
            // Locked because the scan callback writes smoothers under the same lock.
            smoothers.clear();
        }
        updateCycle();
    }

    public void startRangingBeaconsInRegion(RECOBeaconRegion region) throws RemoteException {
        // A repeated start does not add the region twice.
        if (!rangedRegions.contains(region)) rangedRegions.add(region);
        // An existing record is kept, so a monitored region that also starts ranging keeps its
        // current state.
        addRecord(region);
        updateCycle();
    }

    public void stopRangingBeaconsInRegion(RECOBeaconRegion region) throws RemoteException {
        rangedRegions.remove(region);
        // The record stays while the region is still monitored; removeRecord drops it only when
        // both lists have let it go.
        removeRecord(region);
        updateCycle();
    }

    public void startMonitoringForRegion(final RECOBeaconRegion region) throws RemoteException {
        if (!monitoredRegions.contains(region)) monitoredRegions.add(region);
        addRecord(region);
        updateCycle();
        // Posted after the cycle has been started; it is sent again on every call, including a
        // repeated start for the same region.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (monitoringListener != null) monitoringListener.didStartMonitoringForRegion(region);
            }
        });
    }

    public void stopMonitoringForRegion(RECOBeaconRegion region) throws RemoteException {
        monitoredRegions.remove(region);
        removeRecord(region);
        updateCycle();
    }

    /**
     * Answers through didDetermineStateForRegion with the region's state now: Unknown when the
     * region is neither ranged nor monitored, or no scan period has ended since it was started.
     */
    public void requestStateForRegion(final RECOBeaconRegion region) throws RemoteException {
        BeaconRegionRecord record = records.get(region);
        // The state is read now and delivered later, so a scan period that ends in between is not
        // reflected.
        final RECOBeaconRegionState state = record == null ? RECOBeaconRegionState.RECOBeaconRegionUnknown : record.getState();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (monitoringListener != null) monitoringListener.didDetermineStateForRegion(state, region);
            }
        });
    }

    private void addRecord(RECOBeaconRegion region) {
        // A new record starts Unknown, which makes the first scan period decide Inside or Outside.
        if (!records.containsKey(region)) records.put(region, new BeaconRegionRecord());
    }

    private void removeRecord(RECOBeaconRegion region) {
        if (!rangedRegions.contains(region) && !monitoredRegions.contains(region)) records.remove(region);
    }

    /**
     * Starts the scan cycle when the first region is added and stops it when the last one goes.
     */
    private void updateCycle() {
        // Any record, ranged or monitored, keeps the cycle running.
        boolean wanted = !records.isEmpty();
        if (wanted && !cycling) {
            cycling = true;
            handler.post(startScan);
        } else if (!wanted && cycling) {
            cycling = false;
            // Removing both pending runnables keeps a queued start or end from restarting the
            // cycle; stopScanner ends a scan already running.
            handler.removeCallbacks(startScan);
            handler.removeCallbacks(endScan);
            stopScanner();
        }
    }

    private void stopScanner() {
        if (scanner != null) {
            // Bluetooth may have been turned off during the scan; then there is nothing to stop.
            try {
                scanner.stopScan(scanCallback);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // Cleared so that a second stop does nothing.
            scanner = null;
        }
    }

    private BluetoothLeScanner getScanner() {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        // getBluetoothLeScanner gives null while Bluetooth is off.
        return adapter == null ? null : adapter.getBluetoothLeScanner();
    }

    /**
     * Seen beacons keep a region Inside; an Unknown region with none becomes Outside at once, an
     * Inside one after REGION_EXPIRATION_MILLIS without any.
     */
    private void updateRegions(ArrayList<RECOBeacon> seen, long now) {
        // Copied, since a listener may start or stop regions while being called.
        ArrayList<RECOBeaconRegion> regions = new ArrayList<RECOBeaconRegion>(records.keySet());
        for (RECOBeaconRegion region : regions) {
            // Null when a listener called earlier in this loop removed the region.
            BeaconRegionRecord record = records.get(region);
            if (record == null) continue;

            // The record's own list is refilled in place from this period's beacons, in the order
            // they were first seen.
            ArrayList<RECOBeacon> beacons = record.getSortedBeacons();
            beacons.clear();
            for (RECOBeacon beacon : seen) {
                if (region.matches(beacon)) beacons.add(beacon);
            }
            // Listeners get a copy, so what they keep is not changed by the next period's refill.
            beacons = new ArrayList<RECOBeacon>(record.getSortedBeacons());

            if (!beacons.isEmpty()) {
                // Seeing any beacon marks the region Inside and records now as the time of that
                // sighting.
                record.enterRegion(now);
            } else if (record.getState() == RECOBeaconRegionState.RECOBeaconRegionUnknown) {
                record.updateState(RECOBeaconRegionState.RECOBeaconRegionOutside);
            } else if (record.getState() == RECOBeaconRegionState.RECOBeaconRegionInside
                    && record.isEntryExpired(now, REGION_EXPIRATION_MILLIS)) {
                record.updateState(RECOBeaconRegionState.RECOBeaconRegionOutside);
            } else {
                // Same state again, so isStateChanged reads false for this period.
                record.updateState(record.getState());
            }

            RECOBeaconRegionState state = record.getState();
            // Monitoring is told only about changes; the state call follows the enter or exit
            // call.
            if (monitoringListener != null && monitoredRegions.contains(region) && record.isStateChanged()) {
                if (state == RECOBeaconRegionState.RECOBeaconRegionInside) {
                    monitoringListener.didEnterRegion(region, beacons);
                } else if (record.getPreviousState() == RECOBeaconRegionState.RECOBeaconRegionInside) {
                    monitoringListener.didExitRegion(region);
                }
                monitoringListener.didDetermineStateForRegion(state, region);
            }
            // Ranging is reported every period, even with no beacons, unless rangingTimeout limits
            // it to Inside regions.
            if (rangingListener != null && rangedRegions.contains(region)
                    && (!rangingTimeout || state == RECOBeaconRegionState.RECOBeaconRegionInside)) {
                rangingListener.didRangeBeaconsInRegion(beacons, region);
            }
        }
    }

    /**
     * Each listener is called once per region of its kind; iterating over copies lets a listener
     * stop regions during the loop.
     */
    private void reportFailure(RECOErrorCode errorCode) {
        for (RECOBeaconRegion region : new ArrayList<RECOBeaconRegion>(rangedRegions)) {
            if (rangingListener != null) rangingListener.rangingBeaconsDidFailForRegion(region, errorCode);
        }
        for (RECOBeaconRegion region : new ArrayList<RECOBeaconRegion>(monitoredRegions)) {
            if (monitoringListener != null) monitoringListener.monitoringDidFailForRegion(region, errorCode);
        }
    }
}
