/*
 * Stand-in for Facebook's SDK (not served here): the answer of a GraphRequest; getError() is null
 * when it succeeded.
 */
package com.facebook;

public class GraphResponse {
	private final FacebookException error;

	GraphResponse(FacebookException error) {
		this.error = error;
	}

	/**
	 * Gives a FacebookException, while the real getError returns a FacebookRequestError.
	 */
	public FacebookException getError() {
		return error;
	}
}
