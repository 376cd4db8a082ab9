/*
 * Stand-in for Google Play Billing (the Play Store is not on this host): the sku ids and type of
 * a SkuDetails query.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
	private final List<String> skusList;
	private final String skuType;

	private SkuDetailsParams(List<String> skusList, String skuType) {
		this.skusList = skusList;
		this.skuType = skuType;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public List<String> getSkusList() {
		return skusList;
	}

	public String getSkuType() {
		return skuType;
	}

	public static class Builder {
		private List<String> skusList = new ArrayList<String>();
		private String skuType;

		private Builder() {
		}

		public Builder setSkusList(List<String> skusList) {
			this.skusList = new ArrayList<String>(skusList);
			return this;
		}

		public Builder setType(String skuType) {
			this.skuType = skuType;
			return this;
		}

		/**
		 * Builds with a null type when setType was not called. The real builder throws
		 * IllegalArgumentException when the type or sku list is missing.
		 */
		public SkuDetailsParams build() {
			return new SkuDetailsParams(skusList, skuType);
		}
	}
}
