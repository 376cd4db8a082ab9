/*
 * Stand-in for Minew's beacon SDK (not served here): which value of a beacon to read.
 */
package com.minew.beacon;

public enum BeaconValueIndex {
	MinewBeaconValueIndex_UUID,
	MinewBeaconValueIndex_Major,
	MinewBeaconValueIndex_Minor,
	MinewBeaconValueIndex_TxPower,
	MinewBeaconValueIndex_RSSI,
	MinewBeaconValueIndex_BatteryLevel
}
