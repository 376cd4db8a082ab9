/*
 * Stand-in for Play services' ConnectionResult (Play services is not on this host). Only named
 * by GoogleApiClient.OnConnectionFailedListener; never made here.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
