/*
 * Stand-in for Facebook's SDK (not served here): told by LoginManager how a sign-in ended.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
