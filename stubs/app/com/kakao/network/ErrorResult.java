/*
 * Stand-in for Kakao's SDK (not served here): the error handed to a request's failure callbacks.
 */
package com.kakao.network;

public class ErrorResult {
	private final String errorMessage;

	public ErrorResult(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public String toString() {
		return "ErrorResult{errorMessage='" + errorMessage + "'}";
	}
}
