/*
 * Stand-in for Firebase Auth (Firebase needs Play services, which is not on this host). The app
 * only fetches the instance; Google sign-in itself is GoogleSignIn's stand-in.
 */
package com.google.firebase.auth;

public class FirebaseAuth {
	private static FirebaseAuth instance;

	private FirebaseAuth() {
	}

	public static synchronized FirebaseAuth getInstance() {
		if (instance == null) {
			instance = new FirebaseAuth();
		}
		return instance;
	}
}
