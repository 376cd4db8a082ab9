/*
 * Describes the beacons a caller wants to range or monitor. The manager asks matches about each
 * beacon seen in a scan period, comparing against a UUID normalised once in the constructor to the
 * form BeaconParser produces. The getters return the values exactly as given.
 */
package com.vellatra.recosdk;

/**
 * A region is a proximity UUID with a major and a minor; a null major or minor matches any value.
 * Regions compare by reference, so each instance keeps its own record in the manager.
 */
final public class RECOBeaconRegion {
    private String proximityUuid;
    private Integer major;
    private Integer minor;
    private String uniqueIdentifier;
    // The UUID in BeaconParser's form, for matching: dashes removed, upper case.
    private String matchUuid;

    public RECOBeaconRegion(String proximityUuid, Integer major, Integer minor, String uniqueIdentifier) {
        this.proximityUuid = proximityUuid;
        this.major = major;
        this.minor = minor;
        this.uniqueIdentifier = uniqueIdentifier;
        // Example: "ab-cd" becomes "ABCD". A null UUID gives "", and an empty UUID can never
        // match, because the manager drops beacons whose UUID is empty.
        this.matchUuid = proximityUuid == null ? "" : proximityUuid.replaceAll("-", "").toUpperCase();
    }

    /**
     * As given to the constructor.
     */
    public String getProximityUuid() {
        return this.proximityUuid;
    }

    public Integer getMajor() {
        return this.major;
    }

    public Integer getMinor() {
        return this.minor;
    }

    public String getUniqueIdentifier() {
        return this.uniqueIdentifier;
    }

    protected final boolean matches(RECOBeacon beacon) {
        // The UUID must always be equal; major and minor are compared only when set, so a region
        // with both null matches every beacon with that UUID.
        return this.matchUuid.equals(beacon.getProximityUuid())
                && (this.major == null || this.major.intValue() == beacon.getMajor())
                && (this.minor == null || this.minor.intValue() == beacon.getMinor());
    }
}
