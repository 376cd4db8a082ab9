/*
 * Stand-in for Google Play Billing (the Play Store is not on this host): told when the billing
 * connection is set up.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingSetupFinished(BillingResult billingResult);

	void onBillingServiceDisconnected();
}
