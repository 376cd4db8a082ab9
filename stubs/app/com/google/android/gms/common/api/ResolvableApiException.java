/*
 * Stand-in for Play services' ResolvableApiException (Play services is not on this host).
 * The only failure made here is the location-settings check with GPS off, so the resolution
 * opens Android's own location settings screen for a result (Settings.ACTION_LOCATION_SOURCE_SETTINGS),
 * where the real library shows its "turn on location" dialog.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

public class ResolvableApiException extends ApiException {

	public ResolvableApiException(int statusCode) {
		super(statusCode);
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		// Never throws SendIntentException here, unlike Play services, where sending the
		// resolution can fail.
		activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
	}
}
