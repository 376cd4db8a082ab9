/* Part of the server replacement (see StubServer): Education/* paths. */
package net.pelrolix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class EducationApi {

	static JSONArray codes(JSONArray courses) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < courses.length(); i++) out.put(courses.getJSONObject(i).getString("edu_code"));
		return out;
	}

	static void register(StubServer server) {
		Store store = server.store;
		// API 105: the course list of the manager's org, with the home screen's lists of codes.
		server.on("Education/findUserEducation", request -> new JSONObject()
				.put("result", "0")
				.put("mainContents", codes(store.courses()))
				.put("recommendContents", store.seed.getJSONArray("recommend"))
				.put("popularContents", store.seed.getJSONArray("popular"))
				.put("userStatisticEduCode", store.seed.getJSONArray("statistic"))
				.put("advertiseContents", new JSONArray(store.expand(store.seed.getJSONArray("advertise").toString())))
				.put("anotherContents", new JSONArray(store.expand(store.seed.getJSONArray("other").toString())))
				.put("edu_codes", store.courses()));
		// API 106: whether the session's user takes part in the course (a team of theirs on it), with
		// the course's reviews and shared portfolios and the user's points. The manager's session
		// (a visitor) has no team.
		server.on("Education/takePartEducation", request -> {
			String eduCode = request.get("edu_code", "");
			JSONObject user = user(store, request.get("session", ""));
			String userOrgCode = user == null ? "0" : user.optString("user_org_code");
			JSONObject team = user == null ? null : team(store, eduCode, userOrgCode);
			return new JSONObject()
					.put("result", "0")
					.put("isteam", team == null ? "0" : "1")
					.put("team_code", team == null ? JSONObject.NULL : team.getString("team_code"))
					.put("team_name", team == null ? JSONObject.NULL : team.optString("team_name"))
					.put("team_type", team == null ? JSONObject.NULL : team.optString("team_type"))
					.put("edu_join_code", team == null ? "" : team.optString("join_code"))
					.put("is_from_free_trial", team == null ? "N" : team.optString("is_from_free_trial", "N"))
					.put("isExpiration", "0")
					.put("gift_receive_yn", "N")
					.put("ticket_code", team == null ? "0" : team.optString("ticket_code", "0"))
					.put("ticket_confirm_yn", team == null ? "N" : team.optString("ticket_confirm_yn", "N"))
					.put("code_use_no", team == null ? "0" : team.optString("code_use_no", "0"))
					.put("reviewList", reviews(store, eduCode))
					.put("portfolioList", portfolios(store, eduCode, userOrgCode))
					.put("userTotalPoint", String.valueOf(points(store, userOrgCode)));
		});
		// Taking part on one's own: makes the user's team on the course under a join code. "12345"
		// is the code of a free course, "77777" the free trial of a course that has free missions,
		// other codes are rows of the group_codes table (edu_code, join_code, use_limit_amt). Result
		// 0 joined, 100 no such session, 101 already on the course with this code, 102 the code's
		// teams reached use_limit_amt, 104 on the course with another code, 105 a code that does
		// not open this course.
		server.on("Education/takePartTeamForSelfGuide", request -> {
			JSONObject user = user(store, request.get("session", ""));
			if (user == null) return new JSONObject().put("result", "100");
			String eduCode = request.get("edu_code", "");
			String joinCode = request.get("edu_join_code", "");
			JSONObject course = store.course(eduCode);
			if (course == null) return new JSONObject().put("result", "105");
			JSONObject team = team(store, eduCode, user.getString("user_org_code"));
			if (team != null) return new JSONObject().put("result", joinCode.equals(team.optString("join_code")) ? "101" : "104");
			boolean free = joinCode.equals("12345") && course.optString("edu_price").equals("0");
			boolean trial = joinCode.equals("77777") && !course.optString("free_mission_no", "0").equals("0");
			JSONObject group = null;
			for (JSONObject row : store.rows("group_codes", "join_code", joinCode)) {
				if (eduCode.equals(row.optString("edu_code"))) group = row;
			}
			if (!free && !trial && group == null) return new JSONObject().put("result", "105");
			if (group != null && store.rows("teams", "join_code", joinCode).size() >= group.optInt("use_limit_amt", Integer.MAX_VALUE)) {
				return new JSONObject().put("result", "102");
			}
			store.table("teams").add(new JSONObject()
					.put("team_code", store.nextId())
					.put("team_name", user.optString("user_name"))
					.put("edu_code", eduCode)
					.put("user_org_code", user.getString("user_org_code"))
					.put("team_type", "1")
					.put("join_code", joinCode)
					.put("is_from_free_trial", trial ? "Y" : "N")
					.put("course_custom_yn", request.get("course_custom_yn", "N"))
					.put("course_custom_sequence", request.get("course_custom_sequence", "")));
			return new JSONObject().put("result", "0");
		});
		// API 109: the course's missions (the course's "missions") as the team stands on them: a
		// mission with a submission of the team is cleared (edu_miss_state "4"), a beacon mission
		// whose beacon the team found is open (beacon_status "1"). Result 100 no such session, 101
		// the team is not the user's team on the course.
		server.on("Education/choiceEduMissionList", request -> {
			String teamCode = request.get("team_code", "");
			JSONObject user = user(store, request.get("session", ""));
			if (user == null) return new JSONObject().put("result", "100");
			JSONObject team = team(store, request.get("edu_code", ""), user.getString("user_org_code"));
			if (team == null || !teamCode.equals(team.optString("team_code"))) return new JSONObject().put("result", "101");
			JSONObject course = store.course(request.get("edu_code", ""));
			JSONArray missions = course == null ? new JSONArray() : course.optJSONArray("missions");
			JSONArray data = new JSONArray();
			for (int i = 0; missions != null && i < missions.length(); i++) {
				JSONObject mission = new JSONObject(missions.getJSONObject(i).toString());
				if (submitted(store, teamCode, mission)) mission.put("edu_miss_state", "4");
				if (BeaconApi.opened(store, teamCode, mission.optString("edu_miss_code"))) mission.put("beacon_status", "1");
				data.put(mission);
			}
			return new JSONObject().put("result", "0").put("data", data);
		});
	}

	static JSONObject user(Store store, String session) {
		List<JSONObject> rows = store.rows("users", "session", session);
		return rows.isEmpty() ? null : rows.get(0);
	}

	static JSONObject team(Store store, String eduCode, String userOrgCode) {
		for (JSONObject row : store.rows("teams", "user_org_code", userOrgCode)) {
			if (eduCode.equals(row.optString("edu_code"))) return row;
		}
		return null;
	}

	private static boolean submitted(Store store, String teamCode, JSONObject mission) {
		for (JSONObject row : store.rows("submissions", "team_code", teamCode)) {
			if (mission.optString("mission_code").equals(row.optString("mission_code"))
					|| mission.optString("edu_miss_code").equals(row.optString("edu_miss_code"))) return true;
		}
		return false;
	}

	/**
	 * Reviews rows {edu_code, user_org_code, user_name, user_review, star_point}, newest first, but those
	 * anyone reported, as the more-reviews list leaves them out (ReportApi.reported).
	 */
	private static JSONArray reviews(Store store, String eduCode) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject row : newestFirst(store.rows("reviews", "edu_code", eduCode))) {
			if (ReportApi.reported(store, null, row)) continue;
			out.put(new JSONObject()
					.put("user_code", row.optString("user_org_code"))
					.put("user_name", name(store, row))
					.put("user_review", row.optString("user_review"))
					.put("star_point", row.optString("star_point", "0")));
		}
		return out;
	}

	/** The course's shared portfolio items, newest first, but those reported (ReportApi.reported), with the viewer's like (good_yn). */
	private static JSONArray portfolios(Store store, String eduCode, String viewer) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject row : newestFirst(store.rows("portfolios", "edu_code", eduCode))) {
			if (!row.optString("share_yn", "Y").equals("Y") || ReportApi.reported(store, viewer, row)) continue;
			JSONArray good = row.optJSONArray("good");
			boolean liked = false;
			for (int j = 0; good != null && j < good.length(); j++) liked |= viewer.equals(good.getString(j));
			out.put(new JSONObject()
					.put("pf_code", row.optString("portfolio_code"))
					.put("pf_thum_img", store.expand(row.optString("thumb_url")))
					.put("pf_exp", row.optString("text"))
					.put("user_name", name(store, row))
					.put("user_code", row.optString("user_org_code"))
					.put("team_code", row.optString("team_code"))
					.put("org_code", row.optString("org_code", store.seed.getJSONObject("manager").getString("org_code")))
					.put("edu_code", eduCode)
					.put("edu_miss_code", row.optString("edu_miss_code"))
					.put("goodCnt", String.valueOf(good == null ? 0 : good.length()))
					.put("good_yn", liked ? "Y" : "N"));
		}
		return out;
	}

	/** Later rows first, then by reg_date, newest first (a row without one counts as new), as the "more" lists give them. */
	private static List<JSONObject> newestFirst(List<JSONObject> rows) {
		List<JSONObject> out = new ArrayList<>(rows);
		Collections.reverse(out);
		out.sort(Comparator.comparing((JSONObject row) -> row.optString("reg_date", "\uffff")).reversed());
		return out;
	}

	/** The name of a row's user: the users table's, else the row's own user_name. */
	private static String name(Store store, JSONObject row) {
		List<JSONObject> users = store.rows("users", "user_org_code", row.optString("user_org_code"));
		return users.isEmpty() ? row.optString("user_name") : users.get(0).optString("user_name");
	}

	/** The sum of the user's rows in the points table. */
	private static int points(Store store, String userOrgCode) {
		int sum = 0;
		for (JSONObject row : store.rows("points", "user_org_code", userOrgCode)) sum += row.optInt("point");
		return sum;
	}
}
