/*
 * Stand-in for Facebook's SDK (not served here). The sign-in here reports straight to the
 * callback registered with LoginManager, not through the activity result, so onActivityResult
 * handles nothing.
 */
package com.facebook;

import android.content.Intent;

public class CallbackManager {

	private CallbackManager() {
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public static class Factory {

		public static CallbackManager create() {
			return new CallbackManager();
		}
	}
}
