/*
 * Stand-in for Kakao's SDK (not served here): told by Session when a sign-in opened the session
 * or failed (cancelled).
 */
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {
	void onSessionOpened();

	void onSessionOpenFailed(KakaoException exception);
}
