/*
 * Stand-in for Facebook's SDK (not served here; the real one calls Facebook's Graph API). The me
 * request answers itself from the account its access token was made for: {"id":..,"name":..}
 * (the requested fields are not looked at). Without a token the response carries an error.
 * executeAsync calls the callback on the main looper.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/**
	 * Returns nothing, unlike the real SDK, whose executeAsync returns a GraphRequestAsyncTask.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (accessToken == null) {
					callback.onCompleted(null, new GraphResponse(new FacebookException("no access token")));
					return;
				}
				JSONObject me = new JSONObject();
				try {
					me.put("id", accessToken.getUserId());
					me.put("name", accessToken.getUserName() == null ? "" : accessToken.getUserName());
				} catch (JSONException e) {
					callback.onCompleted(null, new GraphResponse(new FacebookException(e.toString())));
					return;
				}
				callback.onCompleted(me, new GraphResponse(null));
			}
		});
	}
}
