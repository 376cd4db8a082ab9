/*
 * Stand-in for Naver's login SDK button (not served here): a plain ImageButton that keeps the
 * handler and background it is given. The app sets its own click listener, which starts the
 * sign-in through OAuthLogin.startOauthLoginActivity.
 */
package com.nhn.android.naverlogin.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.nhn.android.naverlogin.OAuthLoginHandler;

public class OAuthLoginButton extends ImageButton {
	private OAuthLoginHandler handler;

	public OAuthLoginButton(Context context) {
		super(context);
	}

	public OAuthLoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOAuthLoginHandler(OAuthLoginHandler handler) {
		// Never used here; Naver's button itself starts the sign-in with this handler when
		// clicked.
		this.handler = handler;
	}

	public void setBgResourceId(int resId) {
		setBackgroundResource(resId);
	}
}
