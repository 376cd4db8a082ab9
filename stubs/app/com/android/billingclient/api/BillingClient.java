/*
 * Stand-in for Google Play Billing (the Play Store app, which takes the payments, is not on this
 * host). It answers unpaid: connection setup reports OK; queryPurchases finds none;
 * querySkuDetailsAsync makes SkuDetails from the queried sku ids; launchBillingFlow ends with
 * USER_CANCELED, unless a test has called allowNextPurchase(), which makes exactly the next
 * launchBillingFlow succeed: the PurchasesUpdatedListener then gets OK and one PURCHASED Purchase
 * for that sku. consumeAsync reports OK. Listeners are called on the main looper.
 *
 * Test hand-ins: BillingClient.allowNextPurchase() - the next purchase (only that one) succeeds;
 * BillingClient.leaveNextPurchasePending() - the next purchase ends OK with one PENDING Purchase
 * (the payment not yet approved), which is not paid.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
	private static boolean nextPurchaseAllowed;
	private static boolean nextPurchasePending;

	private final PurchasesUpdatedListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static final class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;

		private BillingResponseCode() {
		}
	}

	public static final class SkuType {
		public static final String INAPP = "inapp";

		private SkuType() {
		}
	}

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static synchronized void allowNextPurchase() {
		nextPurchaseAllowed = true;
	}

	public static synchronized void leaveNextPurchasePending() {
		nextPurchasePending = true;
	}

	private static synchronized boolean takeNextPurchasePending() {
		boolean pending = nextPurchasePending;
		nextPurchasePending = false;
		return pending;
	}

	private static synchronized boolean takeNextPurchaseAllowed() {
		boolean allowed = nextPurchaseAllowed;
		nextPurchaseAllowed = false;
		return allowed;
	}

	/**
	 * The context is ignored here, while the real library binds the client to it.
	 */
	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public void startConnection(final BillingClientStateListener stateListener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
			}
		});
	}

	/**
	 * Does nothing here, so later calls still answer; the real client is closed by this and its
	 * later calls fail.
	 */
	public void endConnection() {
	}

	public Purchase.PurchasesResult queryPurchases(String skuType) {
		return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), new ArrayList<Purchase>());
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
		final List<SkuDetails> details = new ArrayList<SkuDetails>();
		for (String sku : params.getSkusList()) {
			details.add(new SkuDetails(sku, params.getSkuType()));
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
			}
		});
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		final boolean allowed = takeNextPurchaseAllowed();
		final boolean pending = !allowed && takeNextPurchasePending();
		SkuDetails skuDetails = params.getSkuDetails();
		final String sku = skuDetails == null ? null : skuDetails.getSku();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (allowed) {
					Purchase purchase = new Purchase(sku, "purchase-" + UUID.randomUUID(), Purchase.PurchaseState.PURCHASED);
					listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
				} else if (pending) {
					Purchase purchase = new Purchase(sku, "purchase-" + UUID.randomUUID(), Purchase.PurchaseState.PENDING);
					listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
				} else {
					listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
				}
			}
		});
		return new BillingResult(BillingResponseCode.OK);
	}

	public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
		final String token = params.getPurchaseToken();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), token);
			}
		});
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		private Builder() {
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Ignored here. The real Builder.build() throws IllegalArgumentException unless this was
		 * called.
		 */
		public Builder enablePendingPurchases() {
			return this;
		}

		/**
		 * Builds even with no listener set. The real build() throws IllegalArgumentException when
		 * no PurchasesUpdatedListener is given.
		 */
		public BillingClient build() {
			return new BillingClient(listener);
		}
	}
}
