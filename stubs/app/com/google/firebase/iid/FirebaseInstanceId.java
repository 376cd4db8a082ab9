/*
 * Stand-in for Firebase's instance id (Firebase needs Play services, which is not on this host).
 * getToken() gives a token kept per install: made once from a UUID and kept in the app's
 * SharedPreferences ("firebase_iid", key "token"). Callers hand no Context, so the application
 * is taken from Android's ActivityThread.currentApplication() (also answered under Robolectric);
 * if there is none, the token lives in memory for the process.
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
	private static final String PREFS_NAME = "firebase_iid";
	private static final String KEY_TOKEN = "token";

	private static FirebaseInstanceId instance;

	private String memoryToken;

	private FirebaseInstanceId() {
	}

	public static synchronized FirebaseInstanceId getInstance() {
		if (instance == null) {
			instance = new FirebaseInstanceId();
		}
		return instance;
	}

	/**
	 * Never null here; Firebase's getToken can give null while the token is still being fetched.
	 */
	public synchronized String getToken() {
		Application app = ActivityThread.currentApplication();
		if (app == null) {
			if (memoryToken == null) {
				memoryToken = UUID.randomUUID().toString();
			}
			return memoryToken;
		}
		SharedPreferences prefs = app.getSharedPreferences(PREFS_NAME, Application.MODE_PRIVATE);
		String token = prefs.getString(KEY_TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_TOKEN, token).commit();
		}
		return token;
	}
}
