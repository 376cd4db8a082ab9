/*
 * Stand-in for Kakao's SDK message templates (not served here): a feed message's content
 * (title, image address, link, description). setDescrption is spelt as the caller spells it.
 */
package com.kakao.message.template;

public class ContentObject {
	private final String title;
	private final String imageUrl;
	private final LinkObject link;
	private final String description;

	private ContentObject(String title, String imageUrl, LinkObject link, String description) {
		this.title = title;
		this.imageUrl = imageUrl;
		this.link = link;
		this.description = description;
	}

	public static Builder newBuilder(String title, String imageUrl, LinkObject link) {
		return new Builder(title, imageUrl, link);
	}

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public LinkObject getLink() {
		return link;
	}

	public String getDescription() {
		return description;
	}

	public static class Builder {
		private final String title;
		private final String imageUrl;
		private final LinkObject link;
		private String description;

		Builder(String title, String imageUrl, LinkObject link) {
			this.title = title;
			this.imageUrl = imageUrl;
			this.link = link;
		}

		public Builder setDescrption(String description) {
			this.description = description;
			return this;
		}

		public ContentObject build() {
			return new ContentObject(title, imageUrl, link, description);
		}
	}
}
