/*
 * Stand-in for Kakao's SDK (not served here): the error a failed or cancelled sign-in reports.
 */
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {

	public KakaoException(String message) {
		super(message);
	}
}
