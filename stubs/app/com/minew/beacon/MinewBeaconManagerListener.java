/*
 * Stand-in for Minew's beacon SDK (not served here): what the manager reports while scanning.
 */
package com.minew.beacon;

import java.util.List;

public interface MinewBeaconManagerListener {
	void onAppearBeacons(List<MinewBeacon> minewBeacons);

	void onDisappearBeacons(List<MinewBeacon> minewBeacons);

	void onRangeBeacons(List<MinewBeacon> minewBeacons);

	void onUpdateState(BluetoothState state);
}
