/*
 * Stand-in for Minew's beacon SDK manager (not served here; the app's beacon system is RECO).
 * Scanning finds no beacons: startScan and stopScan only note the state, and the listener is
 * kept but never called.
 */
package com.minew.beacon;

import android.content.Context;

public class MinewBeaconManager {
	private static MinewBeaconManager instance;

	private MinewBeaconManagerListener listener;
	private boolean scanning;

	private MinewBeaconManager() {
	}

	public static synchronized MinewBeaconManager getInstance(Context context) {
		if (instance == null) {
			instance = new MinewBeaconManager();
		}
		return instance;
	}

	public void startScan() {
		scanning = true;
	}

	public void stopScan() {
		scanning = false;
	}

	public void setDeviceManagerDelegateListener(MinewBeaconManagerListener listener) {
		this.listener = listener;
	}
}
