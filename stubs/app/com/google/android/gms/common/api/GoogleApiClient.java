/*
 * Stand-in for Play services' GoogleApiClient (Play services is not on this host). The app only
 * implements its OnConnectionFailedListener; nothing here ever calls it.
 */
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient {

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult connectionResult);
	}
}
