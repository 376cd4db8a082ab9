/*
 * Stand-in for Kakao's SDK link sharing (not served here): the answer of a sent link.
 */
package com.kakao.kakaolink.v2;

public class KakaoLinkResponse {

	@Override
	public String toString() {
		return "KakaoLinkResponse{sent}";
	}
}
