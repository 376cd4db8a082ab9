/*
 * Stand-in for Play services' LocationSettingsResponse (Play services is not on this host):
 * the answer of a successful settings check, holding the location settings states.
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {
	private final LocationSettingsStates states;

	LocationSettingsResponse(LocationSettingsStates states) {
		this.states = states;
	}

	public LocationSettingsStates getLocationSettingsStates() {
		return states;
	}
}
