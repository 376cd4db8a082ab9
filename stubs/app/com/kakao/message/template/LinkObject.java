/*
 * Stand-in for Kakao's SDK message templates (not served here): the web and mobile-web
 * addresses a link opens.
 */
package com.kakao.message.template;

public class LinkObject {
	private final String webUrl;
	private final String mobileWebUrl;

	private LinkObject(String webUrl, String mobileWebUrl) {
		this.webUrl = webUrl;
		this.mobileWebUrl = mobileWebUrl;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public String getWebUrl() {
		return webUrl;
	}

	public String getMobileWebUrl() {
		return mobileWebUrl;
	}

	public static class Builder {
		private String webUrl;
		private String mobileWebUrl;

		public Builder setWebUrl(String webUrl) {
			this.webUrl = webUrl;
			return this;
		}

		public Builder setMobileWebUrl(String mobileWebUrl) {
			this.mobileWebUrl = mobileWebUrl;
			return this;
		}

		public LinkObject build() {
			return new LinkObject(webUrl, mobileWebUrl);
		}
	}
}
