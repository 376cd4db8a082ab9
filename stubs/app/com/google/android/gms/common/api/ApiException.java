/*
 * Stand-in for Play services' ApiException (Play services is not on this host): a failed call,
 * carrying its status code.
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
	private final int statusCode;

	/**
	 * Takes a bare status code, while the real ApiException is built from a Status.
	 */
	public ApiException(int statusCode) {
		super("status " + statusCode);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
