/*
 * Stand-in for Naver's login SDK (not served here): told by OAuthLogin whether a sign-in
 * succeeded (true) or failed or was cancelled (false).
 */
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {

	public abstract void run(boolean success);
}
