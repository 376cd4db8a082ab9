/*
 * Stand-in for Google Play Billing (the Play Store is not on this host): told when a purchase
 * was consumed.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
	void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
