/*
 * Stand-in for Kakao's SDK message templates (not served here): a button under a feed message.
 */
package com.kakao.message.template;

public class ButtonObject {
	private final String title;
	private final LinkObject link;

	public ButtonObject(String title, LinkObject link) {
		this.title = title;
		this.link = link;
	}

	public String getTitle() {
		return title;
	}

	public LinkObject getLink() {
		return link;
	}
}
