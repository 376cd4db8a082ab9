/*
 * Stand-in for Kakao's SDK (not served here): the signed-in user's profile (id and nickname of
 * the account handed to com.kakao.auth.Session.setAccountForSignIn).
 */
package com.kakao.usermgmt.response;

public class MeV2Response {
	private final long id;
	private final String nickname;

	public MeV2Response(long id, String nickname) {
		this.id = id;
		this.nickname = nickname;
	}

	public long getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	@Override
	public String toString() {
		return "MeV2Response{id=" + id + ", nickname='" + nickname + "'}";
	}
}
