/*
 * Stand-in for Google Play Billing (the Play Store is not on this host): a purchase (sku, token,
 * state), and PurchasesResult, the answer of BillingClient.queryPurchases.
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
	private final String sku;
	private final String purchaseToken;
	private final int purchaseState;

	public static final class PurchaseState {
		public static final int PURCHASED = 1;
		public static final int PENDING = 2;

		private PurchaseState() {
		}
	}

	Purchase(String sku, String purchaseToken, int purchaseState) {
		this.sku = sku;
		this.purchaseToken = purchaseToken;
		this.purchaseState = purchaseState;
	}

	public String getSku() {
		return sku;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	@Override
	public String toString() {
		return "Purchase{sku='" + sku + "', purchaseToken='" + purchaseToken + "', purchaseState=" + purchaseState + "}";
	}

	public static class PurchasesResult {
		/**
		 * Kept but never handed out here, while the real PurchasesResult gives it back through
		 * getBillingResult() and getResponseCode().
		 */
		private final BillingResult billingResult;
		private final List<Purchase> purchasesList;

		PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
			this.billingResult = billingResult;
			this.purchasesList = purchasesList;
		}

		public List<Purchase> getPurchasesList() {
			return purchasesList;
		}
	}
}
