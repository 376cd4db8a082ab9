package com.vellatra.recosdk;

/**
 * Handed to onServiceFail, rangingBeaconsDidFailForRegion and monitoringDidFailForRegion.
 */
public enum RECOErrorCode {
    /**
     * The device has no Bluetooth adapter, or Bluetooth is off, so there is no LE scanner.
     */
    RECOErrorBluetoothNotAvailable,
    /**
     * The LE scanner refused to start a scan (ScanCallback.onScanFailed).
     */
    RECOErrorScanFailed
}
