/*
 * Stand-in for Play services' LocationSettingsRequest (Play services is not on this host):
 * the list of location requests handed to SettingsClient.checkLocationSettings.
 */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class LocationSettingsRequest {
	private final List<LocationRequest> locationRequests;

	private LocationSettingsRequest(List<LocationRequest> locationRequests) {
		this.locationRequests = locationRequests;
	}

	public List<LocationRequest> getLocationRequests() {
		return locationRequests;
	}

	public static final class Builder {
		private final List<LocationRequest> locationRequests = new ArrayList<LocationRequest>();

		public Builder addLocationRequest(LocationRequest request) {
			locationRequests.add(request);
			return this;
		}

		public LocationSettingsRequest build() {
			return new LocationSettingsRequest(new ArrayList<LocationRequest>(locationRequests));
		}
	}
}
