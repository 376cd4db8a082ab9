/*
 * Stand-in for Play services' LocationSettingsStates (Play services is not on this host):
 * whether GPS is present and usable, as SettingsClient read it from Android's LocationManager.
 */
package com.google.android.gms.location;

public class LocationSettingsStates {
	private final boolean gpsPresent;
	private final boolean gpsUsable;

	LocationSettingsStates(boolean gpsPresent, boolean gpsUsable) {
		this.gpsPresent = gpsPresent;
		this.gpsUsable = gpsUsable;
	}

	public boolean isGpsPresent() {
		return gpsPresent;
	}

	public boolean isGpsUsable() {
		return gpsUsable;
	}
}
