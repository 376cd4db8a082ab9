/*
 * The one-time answer to bind.
 */
package com.vellatra.recosdk;

/**
 * Answer to RECOBeaconManager.bind, delivered on the main thread after bind returns.
 */
public interface RECOServiceConnectListener {
    void onServiceConnect();

    void onServiceFail(RECOErrorCode errorCode);
}
