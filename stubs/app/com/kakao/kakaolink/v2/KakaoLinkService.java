/*
 * Stand-in for Kakao's SDK link sharing (not served here; the real one hands the message to
 * KakaoTalk). sendDefault keeps each template sent in a list and reports success to the callback
 * on the main looper.
 *
 * For tests: KakaoLinkService.getSentTemplates() gives a copy of what was sent, in order;
 * KakaoLinkService.clearSentTemplates() empties the list.
 */
package com.kakao.kakaolink.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kakao.message.template.FeedTemplate;
import com.kakao.network.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class KakaoLinkService {
	private static final List<FeedTemplate> SENT = new ArrayList<FeedTemplate>();
	private static KakaoLinkService instance;

	private KakaoLinkService() {
	}

	public static synchronized KakaoLinkService getInstance() {
		if (instance == null) {
			instance = new KakaoLinkService();
		}
		return instance;
	}

	public static synchronized List<FeedTemplate> getSentTemplates() {
		return new ArrayList<FeedTemplate>(SENT);
	}

	public static synchronized void clearSentTemplates() {
		SENT.clear();
	}

	/**
	 * The context is unused and onFailure is never called here, while Kakao's SDK reports failed
	 * sends through it.
	 */
	public void sendDefault(Context context, FeedTemplate template, final ResponseCallback<KakaoLinkResponse> callback) {
		synchronized (KakaoLinkService.class) {
			SENT.add(template);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(new KakaoLinkResponse());
			}
		});
	}
}
