/*
 * Holds one beacon's identity as strings and the details of what a detection opens. equals and
 * hashCode use only the UUID, major and minor, so infos from different sources can be looked up in
 * sets and maps by beacon identity. Every other field is left null, or 0 for dolbalIndex, until
 * its setter is called.
 */
package net.pelrolix.Beacon;

import java.util.ArrayList;

/**
 * One beacon that a mission, a detail view or attendance listens for. Two infos are equal when
 * their UUID (letters in either case), major and minor are equal; the other fields say what to
 * open when the beacon is found.
 */
public class BeaconMissionInfo {

    // The RECO services read these four directly to build their regions.
    public String puuid;
    public String major;
    public String minor;
    public String beacon_tag;

    private String beacon_index;
    private String beacon_jeju_id;
    private String map_index;
    private String map_url;
    private ArrayList<BeaconLink> beacon_link;
    private String x;
    private String y;

    /**
     * "Dolbal", "DetailView" or "NoPopup": which screen a detection opens.
     */
    private String dolbalOrDetailView;

    /**
     * The position of the mission or detail view that a detection opens.
     */
    private int dolbalIndex;

    public BeaconMissionInfo(String puuid, String major, String minor) {
        this.puuid = puuid;
        this.major = major;
        this.minor = minor;
    }

    public String getBeacon_tag() {
        return beacon_tag;
    }

    public void setBeacon_tag(String beacon_tag) {
        this.beacon_tag = beacon_tag;
    }

    public String getBeacon_index() {
        return beacon_index;
    }

    public void setBeacon_index(String beacon_index) {
        this.beacon_index = beacon_index;
    }

    public void setBeacon_beacon_jeju_id(String beacon_jeju_id) {
        this.beacon_jeju_id = beacon_jeju_id;
    }

    public void setMap_index(String map_index) {
        this.map_index = map_index;
    }

    public void setMap_url(String map_url) {
        this.map_url = map_url;
    }

    public void setBeacon_link(ArrayList<BeaconLink> beacon_link) {
        this.beacon_link = beacon_link;
    }

    public void setX(String x) {
        this.x = x;
    }

    public void setY(String y) {
        this.y = y;
    }

    public String getDolbalOrDetailView() {
        return dolbalOrDetailView;
    }

    public void setDolbalOrDetailView(String dolbalOrDetailView) {
        this.dolbalOrDetailView = dolbalOrDetailView;
    }

    public int getDolbalIndex() {
        return dolbalIndex;
    }

    public void setDolbalIndex(int dolbalIndex) {
        this.dolbalIndex = dolbalIndex;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BeaconMissionInfo)) {
            return false;
        }
        BeaconMissionInfo other = (BeaconMissionInfo) obj;
        // Two infos with null in the same field count as equal in that field. Major and minor are
        // compared as exact strings, so "01" and "1" are different.
        return (puuid == null ? other.puuid == null : puuid.equalsIgnoreCase(other.puuid))
                && (major == null ? other.major == null : major.equals(other.major))
                && (minor == null ? other.minor == null : minor.equals(other.minor));
    }

    @Override
    public int hashCode() {
        // The UUID is lower-cased before hashing so that "ab" and "AB", which equals treats as the
        // same, give the same hash.
        int result = (puuid == null) ? 0 : puuid.toLowerCase().hashCode();
        result = 31 * result + ((major == null) ? 0 : major.hashCode());
        result = 31 * result + ((minor == null) ? 0 : minor.hashCode());
        return result;
    }
}
