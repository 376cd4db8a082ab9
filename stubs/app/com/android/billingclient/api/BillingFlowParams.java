/*
 * Stand-in for Google Play Billing (the Play Store is not on this host): the product a purchase
 * flow is for.
 */
package com.android.billingclient.api;

public class BillingFlowParams {
	private final SkuDetails skuDetails;

	private BillingFlowParams(SkuDetails skuDetails) {
		this.skuDetails = skuDetails;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public SkuDetails getSkuDetails() {
		return skuDetails;
	}

	public static class Builder {
		private SkuDetails skuDetails;

		private Builder() {
		}

		public Builder setSkuDetails(SkuDetails skuDetails) {
			this.skuDetails = skuDetails;
			return this;
		}

		/**
		 * Builds even with no SkuDetails set, and BillingClient.launchBillingFlow then uses a null
		 * sku; the real builder throws IllegalArgumentException.
		 */
		public BillingFlowParams build() {
			return new BillingFlowParams(skuDetails);
		}
	}
}
