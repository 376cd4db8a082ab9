/*
 * Part of the server replacement (see StubServer): what the mission map and the screens it opens
 * send. The teams' progress on a course (from the submissions table), the use of a course's
 * coupons by a team, and the review written when the last mission is cleared.
 *
 * coupons rows: {team_code, edu_code, coupon_name, ticket_code, user_org_code, coupon_used ("Y"),
 * reg_date}, one per team and coupon once it is used. reviews rows: {edu_code, user_org_code,
 * user_name, user_review, star_point, reg_date}; the course's reviewList (API 106) gives them back.
 */
package net.pelrolix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class MapApi {

	static void register(StubServer server) {
		Store store = server.store;
		// The course's teams with the share of its missions (beacon-popup missions, miss_kind "2",
		// left out as the map leaves them out of its count) that each has cleared, best first, one
		// page (page from 0, length rows) at a time. A page past the end has no "data".
		// Result 0, 100 no such session.
		server.on("Education/TeamProgressForSelfGuide", request -> {
			if (EducationApi.user(store, request.get("session", "")) == null) return result("100");
			String eduCode = request.get("edu_code", "");
			JSONObject course = store.course(eduCode);
			JSONArray missions = course == null ? null : course.optJSONArray("missions");
			List<JSONObject> counted = new ArrayList<>();
			for (int i = 0; missions != null && i < missions.length(); i++) {
				if (!missions.getJSONObject(i).optString("miss_kind").equals("2")) counted.add(missions.getJSONObject(i));
			}
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject team : store.rows("teams", "edu_code", eduCode)) {
				int done = 0;
				for (JSONObject mission : counted) {
					if (cleared(store, team.optString("team_code"), mission)) done++;
				}
				rows.add(new JSONObject()
						.put("team_code", team.optString("team_code"))
						.put("team_title", team.optString("team_name"))
						.put("progress_rate", String.valueOf(counted.isEmpty() ? 0 : Math.round(done * 100f / counted.size()))));
			}
			rows.sort((a, b) -> Integer.parseInt(b.optString("progress_rate")) - Integer.parseInt(a.optString("progress_rate")));
			int length = Math.max(1, number(request.get("length", "25")));
			int from = Math.max(0, number(request.get("page", "0"))) * length;
			JSONObject answer = result("0");
			if (from < rows.size()) answer.put("data", new JSONArray(rows.subList(from, Math.min(rows.size(), from + length))));
			return answer;
		});
		// Whether the team has used the coupon: coupon_used "Y" or "N". Result 0, 100 no such
		// session, 101 the team is not the user's team on the course.
		server.on("Category/getCouponUse", request -> {
			JSONObject team = team(store, request);
			if (team == null) return result(EducationApi.user(store, request.get("session", "")) == null ? "100" : "101");
			return result("0").put("coupon_used", used(store, team, request.get("coupon_name", "")) ? "Y" : "N");
		});
		// The team uses the coupon (coupon_used "Y"): kept once per team and coupon. Result 0, 100
		// no such session, 101 the team is not the user's team on the course, 102 already used.
		server.on("Category/setCouponUse", request -> {
			JSONObject team = team(store, request);
			if (team == null) return result(EducationApi.user(store, request.get("session", "")) == null ? "100" : "101");
			String couponName = request.get("coupon_name", "");
			List<JSONObject> coupons = store.table("coupons");
			synchronized (coupons) {
				if (used(store, team, couponName)) return result("102");
				coupons.add(new JSONObject()
						.put("team_code", team.optString("team_code"))
						.put("edu_code", team.optString("edu_code"))
						.put("coupon_name", couponName)
						.put("ticket_code", request.get("ticket_code", ""))
						.put("user_org_code", team.optString("user_org_code"))
						.put("coupon_used", "Y")
						.put("reg_date", now()));
			}
			return result("0");
		});
		// A review of the course with its stars (1 to 5) by a user who takes part in it, which
		// credits the user the course's review_point (points type "9"). Result 0,
		// 100 no such session, 101 the user has no team on the course, 102 stars out of range.
		server.on("Category/setReViewPointForSelfGuide", request -> {
			JSONObject user = EducationApi.user(store, request.get("session", ""));
			if (user == null) return result("100");
			String eduCode = request.get("edu_code", "");
			if (EducationApi.team(store, eduCode, user.getString("user_org_code")) == null) return result("101");
			int stars = number(request.get("star_point", ""));
			if (stars < 1 || stars > 5) return result("102");
			store.table("reviews").add(new JSONObject()
					.put("edu_code", eduCode)
					.put("user_org_code", user.getString("user_org_code"))
					.put("user_name", user.optString("user_name"))
					.put("user_review", request.get("user_review", ""))
					.put("star_point", String.valueOf(stars))
					.put("reg_date", now()));
			MyPageApi.addPoints(store, user.getString("user_org_code"), eduCode, PayApi.number(store.course(eduCode).optString("review_point")), "9");
			return result("0");
		});
	}

	/** The request's team_code if it is the session user's team on the request's edu_code, else null. */
	private static JSONObject team(Store store, StubServer.Request request) {
		JSONObject user = EducationApi.user(store, request.get("session", ""));
		if (user == null) return null;
		JSONObject team = EducationApi.team(store, request.get("edu_code", ""), user.optString("user_org_code"));
		return team != null && team.optString("team_code").equals(request.get("team_code", "")) ? team : null;
	}

	private static boolean used(Store store, JSONObject team, String couponName) {
		for (JSONObject row : store.rows("coupons", "team_code", team.optString("team_code"))) {
			if (couponName.equals(row.optString("coupon_name"))) return true;
		}
		return false;
	}

	/** Whether the team has a cleared submission of the mission (by its code or its edu_miss_code). */
	private static boolean cleared(Store store, String teamCode, JSONObject mission) {
		for (JSONObject row : store.rows("submissions", "team_code", teamCode)) {
			if (!row.optString("result", "Y").equals("Y")) continue;
			if (mission.optString("mission_code").equals(row.optString("mission_code"))
					|| mission.optString("edu_miss_code").equals(row.optString("edu_miss_code"))) return true;
		}
		return false;
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static JSONObject result(String code) throws Exception {
		return new JSONObject().put("result", code);
	}
}
