/*
 * Stand-in for Google Sign-In's client (Play services is not on this host). getSignInIntent gives
 * an intent carrying the account handed to GoogleSignIn.setAccountForSignIn, if any; see
 * GoogleSignIn for how the result comes back.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
	static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";

	private final GoogleSignInOptions options;

	GoogleSignInClient(GoogleSignInOptions options) {
		this.options = options;
	}

	/**
	 * The stored options are never read, so the intent is the same whatever they request.
	 */
	public Intent getSignInIntent() {
		Intent intent = new Intent(ACTION_SIGN_IN);
		if (GoogleSignIn.getHandedId() != null) {
			intent.putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, GoogleSignIn.getHandedId());
			intent.putExtra(GoogleSignIn.EXTRA_ACCOUNT_NAME, GoogleSignIn.getHandedName());
		}
		return intent;
	}
}
