/*
 * Stand-in for Kakao's SDK (not served here): the callback of UserManagement.me, which also hears
 * when no session is open.
 */
package com.kakao.usermgmt.callback;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;

public abstract class MeV2ResponseCallback extends ResponseCallback<MeV2Response> {

	public abstract void onSessionClosed(ErrorResult errorResult);
}
