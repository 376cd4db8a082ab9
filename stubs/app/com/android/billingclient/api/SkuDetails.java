/*
 * Stand-in for Google Play Billing (the Play Store is not on this host): a product's details,
 * made from its sku id alone (title and price are plain text derived from the id).
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	private final String sku;
	private final String type;

	SkuDetails(String sku, String type) {
		this.sku = sku;
		this.type = type;
	}

	public String getSku() {
		return sku;
	}

	public String getTitle() {
		return sku;
	}

	public String getPrice() {
		return "price of " + sku;
	}

	public String getOriginalJson() {
		try {
			JSONObject json = new JSONObject();
			json.put("productId", sku);
			json.put("type", type);
			json.put("title", getTitle());
			json.put("price", getPrice());
			return json.toString();
		} catch (JSONException e) {
			return "{}";
		}
	}
}
