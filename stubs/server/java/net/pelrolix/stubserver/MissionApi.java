/*
 * Part of the server replacement (see StubServer): a team's mission results, as every mission
 * screen sends them (Education/submitMissionForSelfGuide).
 *
 * submissions rows: {submission_code, team_code, edu_code, mission_code, edu_miss_code,
 * user_org_code, result ("Y": cleared), point (ict_point, 0 when not sent), work_list (JSON array
 * of the work image URLs), mission_desc, is_last_mission, reg_date}. A team has one row per
 * mission: sending it again replaces the row and its portfolio items. Each work of the work_list
 * also becomes a portfolios row of the team's user (not shared until the user shares it), so the
 * mission list (109: cleared), the user's portfolio lists and a course's reports follow from it.
 * A submission's ict_point above 0 is credited to the user (points type "20", titled by its
 * ict_point_t), and the course's finish_point when it is the last mission (is_last_mission "Y").
 */
package net.pelrolix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class MissionApi {

	static void register(StubServer server) {
		Store store = server.store;
		// The team's result of one mission: mission_data {"work_list": [{work_img, work_thum_img}]}.
		// Result 0 stored, 100 no such session, 101 no such team of the user on the course, 102 no
		// such mission on the course; HTTP 444 signed in elsewhere.
		server.onRaw("Education/submitMissionForSelfGuide", request -> {
			String session = request.get("session", "");
			if (UserApi.signedInElsewhere(store, session)) return new StubServer.Response(444, "text/plain", new byte[0]);
			JSONObject user = PayApi.user(store, session);
			if (user == null) return PayApi.json(PayApi.result("100"));
			String eduCode = request.get("edu_code", "");
			String teamCode = request.get("team_code", "");
			JSONObject team = EducationApi.team(store, eduCode, user.getString("user_org_code"));
			if (team == null || !teamCode.equals(team.optString("team_code"))) return PayApi.json(PayApi.result("101"));
			String missionCode = request.get("mission_code", "");
			JSONObject mission = mission(store.course(eduCode), missionCode);
			if (mission == null) return PayApi.json(PayApi.result("102"));

			JSONObject data = new JSONObject(request.get("mission_data", "{}"));
			JSONArray works = data.optJSONArray("work_list");
			JSONArray urls = new JSONArray();
			String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			String eduMissCode = mission.optString("edu_miss_code");
			String userOrgCode = user.getString("user_org_code");
			forget(store, teamCode, missionCode, eduMissCode);
			for (int i = 0; works != null && i < works.length(); i++) {
				JSONObject work = works.getJSONObject(i);
				String url = work.optString("work_img");
				if (url.isEmpty()) continue;
				urls.put(url);
				String thumb = work.optString("work_thum_img");
				store.table("portfolios").add(new JSONObject()
						.put("portfolio_code", store.nextId())
						.put("team_code", teamCode)
						.put("edu_code", eduCode)
						.put("edu_miss_code", eduMissCode)
						.put("mission_code", missionCode)
						.put("user_org_code", userOrgCode)
						.put("user_name", user.optString("user_name"))
						.put("url", url)
						.put("thumb_url", thumb.isEmpty() ? url : thumb)
						.put("text", request.get("mission_desc", ""))
						.put("share_yn", "N")
						.put("reg_date", date)
						.put("good", new JSONArray()));
			}
			store.table("submissions").add(new JSONObject()
					.put("submission_code", store.nextId())
					.put("team_code", teamCode)
					.put("edu_code", eduCode)
					.put("mission_code", missionCode)
					.put("edu_miss_code", eduMissCode)
					.put("user_org_code", userOrgCode)
					.put("result", "Y")
					.put("point", PayApi.number(request.get("ict_point", "0")))
					.put("work_list", urls)
					.put("mission_desc", request.get("mission_desc", ""))
					.put("is_last_mission", request.get("is_last_mission", "N"))
					.put("reg_date", date));
			int point = PayApi.number(request.get("ict_point", "0"));
			if (point > 0) MyPageApi.addPoints(store, userOrgCode, eduCode, point, "20").put("ict_point_t", request.get("ict_point_t", ""));
			if (request.get("is_last_mission", "N").equals("Y")) {
				MyPageApi.addPoints(store, userOrgCode, eduCode, PayApi.number(store.course(eduCode).optString("finish_point")), "9");
			}
			return PayApi.json(PayApi.result("0"));
		});
	}

	/** The course's mission of that code, or null. */
	private static JSONObject mission(JSONObject course, String missionCode) throws Exception {
		JSONArray missions = course == null ? null : course.optJSONArray("missions");
		for (int i = 0; missions != null && i < missions.length(); i++) {
			if (missionCode.equals(missions.getJSONObject(i).optString("mission_code"))) return missions.getJSONObject(i);
		}
		return null;
	}

	/** Drops the team's earlier result of the mission and the portfolio items it made. */
	private static void forget(Store store, String teamCode, String missionCode, String eduMissCode) {
		List<JSONObject> submissions = store.table("submissions");
		synchronized (submissions) {
			submissions.removeIf(row -> teamCode.equals(row.optString("team_code")) && missionCode.equals(row.optString("mission_code")));
		}
		List<JSONObject> portfolios = store.table("portfolios");
		synchronized (portfolios) {
			portfolios.removeIf(row -> teamCode.equals(row.optString("team_code")) && eduMissCode.equals(row.optString("edu_miss_code")));
		}
	}
}
