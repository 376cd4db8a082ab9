/*
 * Stand-in for Play services' SettingsClient (the Play services app, which does the real check,
 * is not on this host). checkLocationSettings answers from Android's LocationManager at the time
 * of the call: with the GPS provider enabled the task succeeds (GPS present and usable); else it
 * fails with a ResolvableApiException of status RESOLUTION_REQUIRED, whose resolution opens the
 * location settings screen. Listeners of the task are called on the main looper.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;

public class SettingsClient {
	private final Context context;

	SettingsClient(Context context) {
		this.context = context;
	}

	/**
	 * The request is ignored and only GPS is read here; Play services judges what each request's
	 * priority needs.
	 */
	public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return Task.forResult(new LocationSettingsResponse(new LocationSettingsStates(true, true)));
		}
		return Task.forException(new ResolvableApiException(LocationSettingsStatusCodes.RESOLUTION_REQUIRED));
	}
}
