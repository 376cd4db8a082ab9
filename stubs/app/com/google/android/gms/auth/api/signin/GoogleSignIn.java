/*
 * Stand-in for Google Sign-In (Play services, which runs the real sign-in screen, is not on this
 * host). A test or run hands it the account to sign in with setAccountForSignIn(id, name).
 *
 * The flow: the app starts GoogleSignInClient.getSignInIntent() for a result. That intent carries
 * the handed account (or none). Whoever plays the sign-in screen's part (a test, under Robolectric:
 * shadowOf(activity).receiveResult(signInIntent, Activity.RESULT_OK, signInIntent)) answers with
 * that intent as the result data; getSignedInAccountFromIntent(data) then gives the account, or,
 * when the data carries none, fails with an ApiException of status CANCELED (16).
 *
 * Test hand-in: GoogleSignIn.setAccountForSignIn(String id, String name) - the account that the
 * next sign-in intents carry; a null id hands none (the sign-in is then cancelled).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
	static final String EXTRA_ACCOUNT_ID = "com.google.android.gms.auth.api.signin.account_id";
	static final String EXTRA_ACCOUNT_NAME = "com.google.android.gms.auth.api.signin.account_name";
	private static final int CANCELED = 16;

	private static String handedId;
	private static String handedName;

	private GoogleSignIn() {
	}

	public static void setAccountForSignIn(String id, String name) {
		handedId = id;
		handedName = name;
	}

	static String getHandedId() {
		return handedId;
	}

	static String getHandedName() {
		return handedName;
	}

	/**
	 * Both arguments are ignored, while the real client uses the options to decide what the
	 * sign-in asks for, such as an ID token or email.
	 */
	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient(options);
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		if (data == null || data.getStringExtra(EXTRA_ACCOUNT_ID) == null) {
			return Task.forException(new ApiException(CANCELED));
		}
		return Task.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ACCOUNT_ID), data.getStringExtra(EXTRA_ACCOUNT_NAME)));
	}
}
