/*
 * Stand-in for Facebook's SDK (not served here): the made-up access token of an account signed in
 * through com.facebook.login.LoginManager; it remembers that account for GraphRequest's me call.
 */
package com.facebook;

public class AccessToken {
	private final String token;
	private final String userId;
	private final String userName;

	public AccessToken(String token, String userId, String userName) {
		this.token = token;
		this.userId = userId;
		this.userName = userName;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	String getUserName() {
		return userName;
	}
}
