/*
 * Stand-in for Minew's beacon SDK (not served here): one value of a beacon, as text.
 */
package com.minew.beacon;

public class MinewBeaconValue {
	private final String stringValue;

	MinewBeaconValue(String stringValue) {
		this.stringValue = stringValue;
	}

	public String getStringValue() {
		return stringValue;
	}
}
