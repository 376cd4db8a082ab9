/*
 * Part of the server replacement (see StubServer): accounts, sign-in and password reset.
 *
 * users rows: {user_id, user_pw (as the app sent it, encrypted: compared as it comes), user_name,
 * user_type ("1" member, "2" non-member: ids that start with the app's non-member prefix),
 * join_user_type (the user_type the app sent at sign-up; login answers it), user_org_code (the
 * user's id in every other request), session (the current one, "" before the first login),
 * old_sessions (sessions that a later login replaced: signed in elsewhere), email (the id when it
 * is an e-mail address), org_code, party_code, org_name, party_name, device_id, device_token,
 * pwd_token, pwd_token_time, pwd_token_used}.
 * mails rows: {to, token, text}: the password reset mails that the server would have sent.
 */
package net.pelrolix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Random;

class UserApi {

	/** The app's non-member ids begin with its flavour's prefix and the device id. */
	static final String NON_MEMBER_PREFIX = "kj_a_";
	/** How long a reset token holds. */
	static final long TOKEN_MILLIS = 30 * 60 * 1000L;

	private static final Random random = new Random();

	static void register(StubServer server) {
		Store store = server.store;
		// API 126: a new account; an id already there answers 1104.
		server.on("user/addNewUser", request -> {
			String userId = request.get("user_id", "").trim();
			List<JSONObject> users = store.table("users");
			synchronized (users) {
				if (!store.rows("users", "user_id", userId).isEmpty()) {
					return answer("1104", "This ID is already in use.", request);
				}
				users.add(new JSONObject()
						.put("user_id", userId)
						.put("user_pw", request.get("user_pass", ""))
						.put("user_name", request.get("user_name", ""))
						.put("user_type", userId.startsWith(NON_MEMBER_PREFIX) ? "2" : "1")
						.put("join_user_type", request.get("user_type", "2"))
						.put("user_org_code", store.nextId())
						.put("session", "")
						.put("old_sessions", new JSONArray())
						.put("email", userId.contains("@") ? userId : "")
						.put("org_code", request.get("org_code", ""))
						.put("party_code", request.get("party_code", ""))
						.put("org_name", request.get("org_name", ""))
						.put("party_name", request.get("party_name", "")));
			}
			return answer("0", "success", request);
		});
		// Login: 1101 no such id, 1102 wrong password, else a new session (the old one is replaced).
		server.on("login/login", request -> {
			JSONObject user = first(store.rows("users", "user_id", request.get("user_id", "")));
			if (user == null) return answer("1101", "no such user", request);
			synchronized (user) {
				if (!user.optString("user_pw").equals(request.get("user_pass", ""))) {
					return answer("1102", "wrong password", request);
				}
				String session = store.nextId();
				if (user.optString("session").length() > 0) user.getJSONArray("old_sessions").put(user.optString("session"));
				user.put("session", session)
						.put("device_id", request.get("device_id", ""))
						.put("device_token", request.get("device_token", ""));
				return answer("0", "success", request)
						.put("session", session)
						.put("user_type", user.optString("join_user_type"));
			}
		});
		// API 104: the session's user.
		server.on("Education/findUserOrgParty", request -> {
			JSONObject user = sessionUser(store, request.get("session", ""));
			if (user == null) return answer("100", "no such session", request);
			return answer("0", "success", request)
					.put("user_name", user.optString("user_name"))
					.put("user_org_code", user.optString("user_org_code"))
					.put("party_code", user.optString("party_code"))
					.put("org_code", user.optString("org_code"));
		});
		// Password reset, step 1: 35 no account with this e-mail, else a token "mailed" (mails table).
		server.on("user/makeFindPwdToken", request -> {
			String email = request.get("user_email", "");
			JSONObject user = first(store.rows("users", "email", email));
			if (email.isEmpty() || user == null) return answer("35", "no account with this e-mail", request);
			String token = String.format("%06d", random.nextInt(1000000));
			synchronized (user) {
				user.put("pwd_token", token)
						.put("pwd_token_time", System.currentTimeMillis())
						.put("pwd_token_used", false);
			}
			store.table("mails").add(new JSONObject()
					.put("to", email)
					.put("token", token)
					.put("text", "Your verification code: " + token));
			return answer("0", "success", request);
		});
		// Step 2: 0 right, 500 wrong, 1500 expired, 2500 none asked for, 3500 already used.
		server.on("user/checkFindPwdToken", request -> {
			JSONObject user = first(store.rows("users", "email", request.get("user_email", "")));
			String failed = tokenFault(user, request.get("user_token", ""), "500");
			return answer(failed == null ? "0" : failed, failed == null ? "success" : "token refused", request);
		});
		// Step 3: as step 2 (a wrong token is 3000), 1000 no new password, else the password changes.
		server.on("user/changePwdWithToken", request -> {
			JSONObject user = first(store.rows("users", "email", request.get("user_email", "")));
			String failed = tokenFault(user, request.get("user_token", ""), "3000");
			if (failed != null) return answer(failed, "token refused", request);
			String password = request.get("new_password", "");
			if (password.isEmpty()) return answer("1000", "no new password", request);
			synchronized (user) {
				user.put("user_pw", password).put("pwd_token_used", true);
			}
			return answer("0", "success", request);
		});
	}

	/** The user whose current session this is, or null. */
	static JSONObject sessionUser(Store store, String session) {
		return session.isEmpty() ? null : first(store.rows("users", "session", session));
	}

	/** True when a later login of the same user replaced this session (the app's 444). */
	static boolean signedInElsewhere(Store store, String session) throws Exception {
		synchronized (store.table("users")) {
			for (JSONObject user : store.table("users")) {
				JSONArray old = user.optJSONArray("old_sessions");
				for (int i = 0; old != null && i < old.length(); i++) {
					if (old.getString(i).equals(session)) return true;
				}
			}
		}
		return false;
	}

	/** Why a reset token is refused, or null when it holds. */
	private static String tokenFault(JSONObject user, String token, String wrong) {
		if (user == null || user.optString("pwd_token").isEmpty()) return "2500";
		synchronized (user) {
			if (user.optBoolean("pwd_token_used")) return "3500";
			if (System.currentTimeMillis() - user.optLong("pwd_token_time") > TOKEN_MILLIS) return "1500";
			if (!user.optString("pwd_token").equals(token)) return wrong;
		}
		return null;
	}

	private static JSONObject answer(String result, String desc, StubServer.Request request) throws Exception {
		return new JSONObject()
				.put("result", result)
				.put("result_desc", desc)
				.put("type", request.get("type", ""));
	}

	private static JSONObject first(List<JSONObject> rows) {
		return rows.isEmpty() ? null : rows.get(0);
	}
}
