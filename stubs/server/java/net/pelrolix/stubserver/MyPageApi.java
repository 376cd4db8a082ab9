/*
 * Part of the server replacement (see StubServer): what "my page" shows and does besides the
 * bills (PayApi): the points history with the events, the user's own portfolio items and their
 * sharing, logging out and deleting the account.
 *
 * points rows: {user_org_code, edu_code, point (a number, less than 0 when spent), point_type
 * (the app's labels: "1" sign-up bonus, "2" used for a course, "3" refunded, "8" event reward,
 * "9" mission reward: a course's finish_point and review_point, "20" the row's own title
 * ict_point_t: a submission's ict_point), time}. The events are in
 * data/events.json: {info: {url}, events: [{cp_event_name, edu_code}]}; an event is done ("2")
 * for a user who took part in its course, else running ("1").
 */
package net.pelrolix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class MyPageApi {

	static void register(StubServer server) {
		Store store = server.store;
		JSONObject events;
		try {
			events = new JSONObject(store.expand(Store.read(new File(store.dataDir, "events.json"))));
		} catch (Exception e) {
			throw new IllegalStateException("seed data events.json: " + e.getMessage(), e);
		}
		// API 125: the user's points, newest first, their total and the events.
		server.on("Education/getCpPointHistoryForMobile", request -> {
			JSONObject user = PayApi.user(store, request.get("session", ""));
			if (user == null) return PayApi.result("100");
			String userOrgCode = user.getString("user_org_code");
			JSONArray history = new JSONArray();
			List<JSONObject> rows = store.rows("points", "user_org_code", userOrgCode);
			Collections.reverse(rows);
			for (JSONObject row : rows) {
				JSONObject course = store.course(row.optString("edu_code"));
				history.put(new JSONObject()
						.put("edu_name", course == null ? "" : course.optString("edu_name"))
						.put("pelrolix_point", String.valueOf(row.optInt("point")))
						.put("point_type", row.optString("point_type"))
						.put("ict_point_t", row.optString("ict_point_t")));
			}
			JSONArray data = new JSONArray();
			JSONArray list = events.getJSONArray("events");
			for (int i = 0; i < list.length(); i++) {
				JSONObject event = list.getJSONObject(i);
				boolean done = false;
				for (JSONObject team : store.rows("teams", "user_org_code", userOrgCode)) {
					done |= event.optString("edu_code").equals(team.optString("edu_code"));
				}
				data.put(new JSONObject(event.toString()).put("cp_event_state", done ? "2" : "1"));
			}
			return PayApi.result("0")
					.put("totalPoint", String.valueOf(total(store, userOrgCode)))
					.put("point_History", history)
					.put("cp_event_enable", data.length() > 0 ? "Y" : "N")
					.put("cp_event_info", events.getJSONObject("info"))
					.put("cp_event_data", data);
		});
		// API 131: the user's portfolio items, newest first: all of them (edu_code -1), or the
		// team's of one course. Result 2005 no such session; HTTP 444 signed in elsewhere.
		server.onRaw("Category/getTeamPortfolioListForSelfGuide", request -> {
			String session = request.get("session", "");
			if (UserApi.signedInElsewhere(store, session)) return new StubServer.Response(444, "text/plain", new byte[0]);
			JSONObject user = PayApi.user(store, session);
			if (user == null) return PayApi.json(PayApi.result("2005"));
			String eduCode = request.get("edu_code", "-1");
			String teamCode = request.get("team_code", "");
			JSONArray out = new JSONArray();
			for (JSONObject row : own(store, user)) {
				if (!eduCode.equals("-1") && !eduCode.equals(row.optString("edu_code"))) continue;
				if (!eduCode.equals("-1") && !teamCode.isEmpty() && !teamCode.equals(row.optString("team_code"))) continue;
				JSONObject course = store.course(row.optString("edu_code"));
				out.put(new JSONObject()
						.put("pf_code", row.optString("portfolio_code"))
						.put("pf_thum_img", store.expand(row.optString("thumb_url")))
						.put("edu_name", course == null ? "" : course.optString("edu_name"))
						.put("edu_code", row.optString("edu_code"))
						.put("team_code", row.optString("team_code"))
						.put("mission_desc", missionDesc(course, row.optString("edu_miss_code")))
						.put("pf_reg_date", row.optString("reg_date"))
						.put("share_yn", row.optString("share_yn", "Y")));
			}
			return PayApi.json(PayApi.result("0").put("portfolio_info", out));
		});
		// One of the user's items as pages: each work of its work_list, then the item with its text.
		server.on("Category/getPortfolioListForSelfGuide", request -> {
			JSONObject row = owned(store, request.get("session", ""), request.get("pf_code", ""));
			if (row == null) return PayApi.result("101");
			JSONArray pages = new JSONArray();
			JSONArray works = row.optJSONArray("work_list");
			for (int i = 0; works != null && i < works.length(); i++) {
				pages.put(new JSONObject().put("pf_thum_img", store.expand(works.getString(i))).put("pf_exp", ""));
			}
			String url = row.optString("url", row.optString("thumb_url"));
			pages.put(new JSONObject().put("pf_thum_img", store.expand(url)).put("pf_exp", row.optString("text")));
			return PayApi.result("0").put("portfolio_info", pages);
		});
		// API 139: the user shares an item of theirs (share_yn Y) or stops sharing it (N).
		server.on("Category/setPortfolioShare", request -> {
			JSONObject row = owned(store, request.get("session", ""), request.get("pf_code", ""));
			String share = request.get("share_yn", "");
			if (row == null || !(share.equals("Y") || share.equals("N"))) return PayApi.result("101");
			synchronized (row) {
				row.put("share_yn", share);
			}
			return PayApi.result("0");
		});
		// Log out: the user signed in on this device (login keeps its device_id) is signed out.
		server.on("login/logout", request -> {
			String device = request.get("device_id", "");
			synchronized (store.table("users")) {
				for (JSONObject user : store.table("users")) {
					if (!device.isEmpty() && device.equals(user.optString("device_id"))) user.put("session", "");
				}
			}
			return PayApi.result("0").put("type", "logout");
		});
		// The session's account goes, with its teams, points, payments, submissions, portfolio items
		// and reviews: 0 deleted, 100 no such session.
		server.on("user/memberShipDelete", request -> {
			JSONObject user = PayApi.user(store, request.get("session", ""));
			if (user == null) return PayApi.result("100").put("type", "memberShipDelete");
			String userOrgCode = user.getString("user_org_code");
			for (String table : new String[] {"teams", "points", "payments", "submissions", "portfolios", "reviews"}) {
				synchronized (store.table(table)) {
					store.table(table).removeIf(row -> userOrgCode.equals(row.optString("user_org_code")));
				}
			}
			store.table("users").remove(user);
			return PayApi.result("0").put("type", "memberShipDelete");
		});
	}

	/** The sum of the user's points. */
	static int total(Store store, String userOrgCode) {
		int sum = 0;
		for (JSONObject row : store.rows("points", "user_org_code", userOrgCode)) sum += row.optInt("point");
		return sum;
	}

	static JSONObject addPoints(Store store, String userOrgCode, String eduCode, int point, String type) throws Exception {
		JSONObject row = new JSONObject().put("user_org_code", userOrgCode).put("edu_code", eduCode)
				.put("point", point).put("point_type", type).put("time", System.currentTimeMillis());
		store.table("points").add(row);
		return row;
	}

	/** The user's portfolio items, newest first. */
	private static List<JSONObject> own(Store store, JSONObject user) {
		List<JSONObject> rows = new ArrayList<>(store.rows("portfolios", "user_org_code", user.optString("user_org_code")));
		Collections.reverse(rows);
		return rows;
	}

	/** The item if it is the session's user's, else null. */
	private static JSONObject owned(Store store, String session, String pfCode) {
		JSONObject user = PayApi.user(store, session);
		if (user == null) return null;
		for (JSONObject row : store.rows("portfolios", "portfolio_code", pfCode)) {
			if (row.optString("user_org_code").equals(user.optString("user_org_code"))) return row;
		}
		return null;
	}

	private static String missionDesc(JSONObject course, String eduMissCode) {
		JSONArray missions = course == null ? null : course.optJSONArray("missions");
		for (int i = 0; missions != null && i < missions.length(); i++) {
			JSONObject mission = missions.optJSONObject(i);
			if (eduMissCode.equals(mission.optString("edu_miss_code"))) return mission.optString("mission_desc");
		}
		return "";
	}
}
