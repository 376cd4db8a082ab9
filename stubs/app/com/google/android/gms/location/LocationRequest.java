/*
 * Stand-in for Play services' LocationRequest (Play services is not on this host): holds the
 * priority the caller asks for; the settings check here does not look at it.
 */
package com.google.android.gms.location;

public class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private int priority = PRIORITY_HIGH_ACCURACY;

	public LocationRequest setPriority(int priority) {
		// Any value is taken here; Play services rejects unknown priorities.
		this.priority = priority;
		return this;
	}

	public int getPriority() {
		return priority;
	}
}
