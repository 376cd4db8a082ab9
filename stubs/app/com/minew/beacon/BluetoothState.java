/*
 * Stand-in for Minew's beacon SDK (not served here; the app's beacon system is RECO): the
 * Bluetooth states its manager may report.
 */
package com.minew.beacon;

public enum BluetoothState {
	BluetoothStateNotSupported, BluetoothStatePowerOff, BluetoothStatePowerOn
}
