/*
 * Stand-in for Facebook's SDK (not served here): an error of a sign-in or Graph request.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
