/*
 * Stand-in for Google Play Billing (the Play Store is not on this host): gets the SkuDetails
 * of a query.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
	void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
