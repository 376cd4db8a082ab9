/*
 * Stand-in for Kakao's SDK session (not served here; the real one signs in through KakaoTalk or
 * Kakao's web login). A test or run hands it the account to sign in with setAccountForSignIn(id,
 * nickname). open() (what com.kakao.usermgmt.LoginButton does when clicked) opens the session with
 * that account and tells the callbacks onSessionOpened(); with none handed, it tells them
 * onSessionOpenFailed (sign-in cancelled). Callbacks are called on the main looper.
 *
 * Test hand-in: Session.setAccountForSignIn(Long id, String nickname) - the Kakao account the next
 * sign-ins use; a null id hands none.
 */
package com.kakao.auth;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

public class Session {
	private static Session currentSession;
	private static Long handedId;
	private static String handedNickname;

	private final List<ISessionCallback> callbacks = new ArrayList<ISessionCallback>();
	private Long openedId;
	private String openedNickname;

	private Session() {
	}

	public static void setAccountForSignIn(Long id, String nickname) {
		handedId = id;
		handedNickname = nickname;
	}

	public static synchronized Session getCurrentSession() {
		if (currentSession == null) {
			currentSession = new Session();
		}
		return currentSession;
	}

	public void addCallback(ISessionCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(ISessionCallback callback) {
		callbacks.remove(callback);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Always false here; Kakao's SDK returns true when the result belongs to its own sign-in.
		return false;
	}

	public void open() {
		final List<ISessionCallback> toTell = new ArrayList<ISessionCallback>(callbacks);
		if (handedId != null) {
			openedId = handedId;
			openedNickname = handedNickname;
		} else {
			openedId = null;
			openedNickname = null;
		}
		final boolean opened = openedId != null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (ISessionCallback callback : toTell) {
					if (opened) {
						callback.onSessionOpened();
					} else {
						callback.onSessionOpenFailed(new KakaoException("sign-in cancelled"));
					}
				}
			}
		});
	}

	public boolean isOpened() {
		return openedId != null;
	}

	public Long getOpenedId() {
		return openedId;
	}

	public String getOpenedNickname() {
		return openedNickname;
	}
}
