/*
 * Stand-in for Naver's login SDK (not served here; the real one signs in through the Naver app or
 * Naver's web login, and requestApi calls Naver's open API). A test or run hands it the account to
 * sign in with setAccountForSignIn(id, nickname).
 *
 * startOauthLoginActivity signs that account in (a made-up access token) and runs the handler with
 * true; with none handed it runs the handler with false (last error "user_cancel"). The handler is
 * run on the main looper. requestApi answers the profile call itself: with the signed-in token, a
 * body {"resultcode":"00","message":"success","response":{"id":..,"nickname":..,"name":..}};
 * with any other token, {"resultcode":"024","message":"Authentication failed"}.
 *
 * Test hand-in: OAuthLogin.setAccountForSignIn(String id, String nickname) - the Naver account
 * the next sign-ins use; a null id hands none.
 */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class OAuthLogin {
	private static final long TOKEN_LIFETIME_SECONDS = 3600;

	private static OAuthLogin instance;
	private static String handedId;
	private static String handedNickname;

	private boolean initialized;
	private String accessToken;
	private String refreshToken;
	private long expiresAt;
	private String signedInId;
	private String signedInNickname;
	private ErrorCode lastErrorCode = ErrorCode.NONE;
	private String lastErrorDesc = "";

	public enum State {
		NEED_INIT, NEED_LOGIN, OK
	}

	public enum ErrorCode {
		NONE("none"), USER_CANCEL("user_cancel");

		private final String code;

		ErrorCode(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}
	}

	private OAuthLogin() {
	}

	public static synchronized OAuthLogin getInstance() {
		if (instance == null) {
			instance = new OAuthLogin();
		}
		return instance;
	}

	public static void setAccountForSignIn(String id, String nickname) {
		handedId = id;
		handedNickname = nickname;
	}

	public void init(Context context, String clientId, String clientSecret, String clientName) {
		// Client id, secret and name are ignored here; Naver's SDK keeps them for its sign-in and
		// token calls.
		initialized = true;
	}

	public synchronized void startOauthLoginActivity(Activity activity, final OAuthLoginHandler handler) {
		final boolean success = handedId != null;
		if (success) {
			signedInId = handedId;
			signedInNickname = handedNickname;
			accessToken = "naver-at-" + UUID.randomUUID();
			refreshToken = "naver-rt-" + UUID.randomUUID();
			expiresAt = System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_SECONDS;
			lastErrorCode = ErrorCode.NONE;
			lastErrorDesc = "";
		} else {
			lastErrorCode = ErrorCode.USER_CANCEL;
			lastErrorDesc = "user cancelled";
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				handler.run(success);
			}
		});
	}

	/**
	 * Tokens live only in memory here and are lost with the process; Naver's SDK keeps them in
	 * stored preferences.
	 */
	public synchronized String getAccessToken(Context context) {
		return accessToken;
	}

	public synchronized String getRefreshToken(Context context) {
		return refreshToken;
	}

	public synchronized long getExpiresAt(Context context) {
		return expiresAt;
	}

	public synchronized String getTokenType(Context context) {
		return accessToken == null ? null : "bearer";
	}

	public synchronized State getState(Context context) {
		if (!initialized) {
			return State.NEED_INIT;
		}
		return accessToken == null ? State.NEED_LOGIN : State.OK;
	}

	public synchronized ErrorCode getLastErrorCode(Context context) {
		return lastErrorCode;
	}

	public synchronized String getLastErrorDesc(Context context) {
		return lastErrorDesc;
	}

	/**
	 * The url is ignored here, so every call answers as the profile call, whatever address of
	 * Naver's API is asked.
	 */
	public synchronized String requestApi(Context context, String token, String url) {
		try {
			JSONObject body = new JSONObject();
			if (token != null && token.equals(accessToken)) {
				JSONObject profile = new JSONObject();
				profile.put("id", signedInId);
				profile.put("nickname", signedInNickname == null ? "" : signedInNickname);
				profile.put("name", signedInNickname == null ? "" : signedInNickname);
				body.put("resultcode", "00");
				body.put("message", "success");
				body.put("response", profile);
			} else {
				body.put("resultcode", "024");
				body.put("message", "Authentication failed");
			}
			return body.toString();
		} catch (JSONException e) {
			return null;
		}
	}
}
