/*
 * Stand-in for Kakao's SDK login button (not served here): a plain View that, when clicked, opens
 * the Kakao session (com.kakao.auth.Session.open) with the account handed to
 * Session.setAccountForSignIn, or reports the sign-in cancelled.
 */
package com.kakao.usermgmt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.kakao.auth.Session;

public class LoginButton extends View {

	public LoginButton(Context context) {
		this(context, null);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Session.getCurrentSession().open();
			}
		});
	}
}
