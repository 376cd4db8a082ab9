/*
 * Stand-in for Kakao's SDK (not served here; the real one asks Kakao's server). me() answers
 * from the open Session: onSuccess with the signed-in account's id and nickname, or
 * onSessionClosed when no session is open. Called on the main looper.
 */
package com.kakao.usermgmt;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;

public class UserManagement {
	private static UserManagement instance;

	private UserManagement() {
	}

	public static synchronized UserManagement getInstance() {
		if (instance == null) {
			instance = new UserManagement();
		}
		return instance;
	}

	public void me(final MeV2ResponseCallback callback) {
		final Session session = Session.getCurrentSession();
		final boolean opened = session.isOpened();
		final Long id = session.getOpenedId();
		final String nickname = session.getOpenedNickname();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (opened) {
					callback.onSuccess(new MeV2Response(id, nickname));
				} else {
					callback.onSessionClosed(new ErrorResult("session is not open"));
				}
			}
		});
	}
}
