/*
 * Stand-in for Google Play Billing (the Play Store is not on this host): the response code of a
 * billing call (BillingClient.BillingResponseCode).
 */
package com.android.billingclient.api;

public class BillingResult {
	private final int responseCode;

	BillingResult(int responseCode) {
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return responseCode;
	}
}
