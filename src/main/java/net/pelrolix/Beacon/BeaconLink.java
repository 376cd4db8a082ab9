/*
 * A title and URL pair held in a beacon info's link list.
 */
package net.pelrolix.Beacon;

/**
 * One link shown with a beacon: its title and address, as the 109 mission list gives them in
 * beacon_link.
 */
public class BeaconLink {

    public String beacon_link_title;
    public String beacon_link_url;

    public BeaconLink(String title, String url) {
        this.beacon_link_title = title;
        this.beacon_link_url = url;
    }
}
