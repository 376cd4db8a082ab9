/*
 * Stand-in for Minew's beacon SDK (not served here): a seen beacon and its values. The manager
 * here finds no beacons, so none is ever made.
 */
package com.minew.beacon;

import java.util.EnumMap;
import java.util.Map;

public class MinewBeacon {
	private final Map<BeaconValueIndex, MinewBeaconValue> values = new EnumMap<BeaconValueIndex, MinewBeaconValue>(BeaconValueIndex.class);

	private MinewBeacon() {
	}

	public MinewBeaconValue getBeaconValue(BeaconValueIndex index) {
		return values.get(index);
	}
}
