/*
 * Stand-in for Play services' LocationServices (Play services is not on this host): hands out
 * a SettingsClient that answers from Android's own LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

	private LocationServices() {
	}

	public static SettingsClient getSettingsClient(Context context) {
		return new SettingsClient(context);
	}
}
