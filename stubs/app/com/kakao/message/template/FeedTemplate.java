/*
 * Stand-in for Kakao's SDK message templates (not served here): a feed message (its content and
 * buttons), as sent through com.kakao.kakaolink.v2.KakaoLinkService.
 */
package com.kakao.message.template;

import java.util.ArrayList;
import java.util.List;

public class FeedTemplate {
	private final ContentObject content;
	private final List<ButtonObject> buttons;

	private FeedTemplate(ContentObject content, List<ButtonObject> buttons) {
		this.content = content;
		this.buttons = buttons;
	}

	public static Builder newBuilder(ContentObject content) {
		return new Builder(content);
	}

	public ContentObject getContent() {
		return content;
	}

	public List<ButtonObject> getButtons() {
		return buttons;
	}

	public static class Builder {
		private final ContentObject content;
		private final List<ButtonObject> buttons = new ArrayList<ButtonObject>();

		Builder(ContentObject content) {
			this.content = content;
		}

		public Builder addButton(ButtonObject button) {
			buttons.add(button);
			return this;
		}

		public FeedTemplate build() {
			return new FeedTemplate(content, new ArrayList<ButtonObject>(buttons));
		}
	}
}
