/*
 * Stand-in for Google Sign-In's options (Play services is not on this host): keeps what the app
 * asks for; the sign-in here does not look at it.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false);

	private final String idTokenClientId;
	private final boolean emailRequested;

	private GoogleSignInOptions(String idTokenClientId, boolean emailRequested) {
		this.idTokenClientId = idTokenClientId;
		this.emailRequested = emailRequested;
	}

	public static final class Builder {
		private String idTokenClientId;
		private boolean emailRequested;

		public Builder(GoogleSignInOptions options) {
			idTokenClientId = options.idTokenClientId;
			emailRequested = options.emailRequested;
		}

		public Builder requestIdToken(String serverClientId) {
			idTokenClientId = serverClientId;
			return this;
		}

		public Builder requestEmail() {
			emailRequested = true;
			return this;
		}

		/**
		 * The requested ID token and email are never handed out. GoogleSignInAccount here has no
		 * getIdToken or getEmail, unlike the real account.
		 */
		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(idTokenClientId, emailRequested);
		}
	}
}
