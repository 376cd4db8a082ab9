/*
 * Stand-in for Unity's UnityPlayer (the Unity engine and its exported project are not rebuilt
 * here). The app only sends messages to the engine through UnitySendMessage; they are kept in a
 * list for tests. The engine's calls into the app (the methods Unity calls by name on
 * UnitySupportActivity) are made by a test or run directly.
 *
 * For tests: UnityPlayer.getSentMessages() gives a copy of the messages sent, in order;
 * UnityPlayer.clearSentMessages() empties the list.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	private static final List<SentMessage> SENT = new ArrayList<SentMessage>();

	public static class SentMessage {
		public final String gameObject;
		public final String methodName;
		public final String message;

		SentMessage(String gameObject, String methodName, String message) {
			this.gameObject = gameObject;
			this.methodName = methodName;
			this.message = message;
		}

		@Override
		public String toString() {
			return gameObject + "." + methodName + "(" + message + ")";
		}
	}

	private UnityPlayer() {
	}

	public static synchronized void UnitySendMessage(String gameObject, String methodName, String message) {
		SENT.add(new SentMessage(gameObject, methodName, message));
	}

	public static synchronized List<SentMessage> getSentMessages() {
		return new ArrayList<SentMessage>(SENT);
	}

	public static synchronized void clearSentMessages() {
		SENT.clear();
	}
}
