/*
 * Stand-in for Google Sign-In's account (Play services is not on this host): the id and display
 * name of the account handed to GoogleSignIn.setAccountForSignIn.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
	private final String id;
	private final String displayName;

	GoogleSignInAccount(String id, String displayName) {
		this.id = id;
		this.displayName = displayName;
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}
}
