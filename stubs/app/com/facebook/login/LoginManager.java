/*
 * Stand-in for Facebook's SDK login (not served here; the real one signs in through the Facebook
 * app or web page). A test or run hands it the account to sign in with setAccountForSignIn(id,
 * name). logInWithReadPermissions tells the registered callback onSuccess with a LoginResult for
 * that account (a made-up access token), or onCancel when none is handed; on the main looper.
 *
 * Test hand-in: LoginManager.setAccountForSignIn(String id, String name) - the Facebook account
 * the next sign-ins use; a null id hands none.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
	private static LoginManager instance;
	private static String handedId;
	private static String handedName;

	private FacebookCallback<LoginResult> callback;

	private LoginManager() {
	}

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public static void setAccountForSignIn(String id, String name) {
		handedId = id;
		handedName = name;
	}

	/**
	 * The callbackManager is ignored and the callback is held here, while the real SDK registers
	 * it with that CallbackManager.
	 */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final FacebookCallback<LoginResult> toTell = callback;
		final String id = handedId;
		final String name = handedName;
		// With no callback registered, nothing happens at all, while the real LoginManager still
		// starts the sign-in.
		if (toTell == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (id == null) {
					toTell.onCancel();
				} else {
					toTell.onSuccess(new LoginResult(new AccessToken("fb-" + UUID.randomUUID(), id, name)));
				}
			}
		});
	}
}
