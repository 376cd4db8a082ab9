/*
 * Holds one parsed beacon's identity and measured power, plus the smoothed RSSI the manager sets
 * after parsing. getKey matches a beacon to its RSSI smoother across scans, and getAccuracy turns
 * power and RSSI into the distance that COMPARATOR sorts by.
 */
package com.vellatra.recosdk;

import java.util.Comparator;

/**
 * One iBeacon advertisement as BeaconParser read it, with the smoothed RSSI of its scan.
 */
final public class RECOBeacon {
    /**
     * Nearest first, by accuracy.
     */
    protected static final Comparator<RECOBeacon> COMPARATOR = new Comparator<RECOBeacon>() {
        @Override
        public int compare(RECOBeacon a, RECOBeacon b) {
            return Double.compare(a.getAccuracy(), b.getAccuracy());
        }
    };

    // The UUID as 32 upper-case hex digits without dashes, as BeaconParser builds it; empty when
    // the record held no iBeacon data.
    private String proximityUuid;
    private int major;
    private int minor;
    // Measured power: the RSSI expected at 1 m, a signed byte from the record.
    private int txPower;
    private int rssi;

    protected RECOBeacon(String proximityUuid, int major, int minor, int txPower) {
        this.proximityUuid = proximityUuid;
        this.major = major;
        this.minor = minor;
        this.txPower = txPower;
        // RSSI stays 0 until setRssi is called. With power -59 that gives 10^(-59/20), about
        // 0.0011 m, so a beacon without an RSSI sorts as the nearest.
        this.rssi = 0;
    }

    protected final String getProximityUuid() {
        return this.proximityUuid;
    }

    protected final int getMajor() {
        return this.major;
    }

    protected final int getMinor() {
        return this.minor;
    }

    /**
     * Same UUID, major and minor: the same beacon.
     */
    protected final String getKey() {
        // Example: UUID "AB", major 1 and minor 2 give the key "AB:1:2".
        return this.proximityUuid + ":" + this.major + ":" + this.minor;
    }

    protected final void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /**
     * Distance in metres from the free-space path loss: 10^((txPower - rssi) / 20). Example:
     * power -59 and RSSI -59 give 1.0; RSSI -65 gives about 2.0.
     */
    public double getAccuracy() {
        // Each 20 dB of loss below the measured power multiplies the distance by ten: RSSI -79
        // with power -59 gives 10.0.
        return Math.pow(10.0D, (double) (this.txPower - this.rssi) / 20.0D);
    }
}
