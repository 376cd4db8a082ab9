/*
 * Part of the server replacement (see StubServer): what the NFC audio map and the treasure/GPS
 * map send. Beacon/setNfcData and Beacon/setGpsData keep the tag or point a user reached;
 * Education/getRanking ranks the teams of a course by the points of their submitted missions.
 *
 * nfc_tags and gps_points rows: {user_org_code, team_code, edu_code, serial_number, title,
 * reg_date}, one a user, course and place (serial_number the tag's id, on the GPS map the
 * mission's sn; title the mission's title).
 */
package net.pelrolix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class TreasureApi {

	static void register(StubServer server) {
		Store store = server.store;
		// user_code is the session. Result 0 kept, 100 no such session.
		server.on("Beacon/setNfcData", request -> reached(store, "nfc_tags", request));
		server.on("Beacon/setGpsData", request -> reached(store, "gps_points", request));
		// The session's own team first {rank ("0": no team on the course), point, name}, then the
		// course's top `count` teams {rank, point, name}; a team's point is the sum of its
		// submissions' points, equal points share a rank.
		server.on("Education/getRanking", request -> {
			String eduCode = request.get("edu_code", "");
			int count = PayApi.number(request.get("count", "5"));
			List<JSONObject> teams = new ArrayList<>(store.rows("teams", "edu_code", eduCode));
			teams.sort((a, b) -> point(store, b) - point(store, a));
			JSONObject user = EducationApi.user(store, request.get("user_code", ""));
			JSONObject own = user == null ? null : EducationApi.team(store, eduCode, user.optString("user_org_code"));
			JSONArray data = new JSONArray().put(new JSONObject()
					.put("rank", own == null ? "0" : String.valueOf(rank(store, teams, own)))
					.put("point", own == null ? "0" : String.valueOf(point(store, own)))
					.put("name", own == null ? (user == null ? "" : user.optString("user_name")) : own.optString("team_name")));
			for (int i = 0; i < teams.size() && i < count; i++) {
				data.put(new JSONObject()
						.put("rank", String.valueOf(rank(store, teams, teams.get(i))))
						.put("point", String.valueOf(point(store, teams.get(i))))
						.put("name", teams.get(i).optString("team_name")));
			}
			return new JSONObject().put("result", "0").put("data", data);
		});
	}

	private static JSONObject reached(Store store, String table, StubServer.Request request) throws Exception {
		JSONObject user = EducationApi.user(store, request.get("user_code", ""));
		if (user == null) return new JSONObject().put("result", "100");
		String userOrgCode = user.optString("user_org_code");
		String eduCode = request.get("edu_code", "");
		String serial = request.get("serial_number", "");
		String title = request.get("title", "");
		for (JSONObject row : store.rows(table, "user_org_code", userOrgCode)) {
			if (eduCode.equals(row.optString("edu_code")) && serial.equals(row.optString("serial_number")) && title.equals(row.optString("title"))) {
				return new JSONObject().put("result", "0");
			}
		}
		JSONObject team = EducationApi.team(store, eduCode, userOrgCode);
		store.table(table).add(new JSONObject()
				.put("user_org_code", userOrgCode)
				.put("team_code", team == null ? "" : team.optString("team_code"))
				.put("edu_code", eduCode)
				.put("serial_number", serial)
				.put("title", title)
				.put("reg_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		return new JSONObject().put("result", "0");
	}

	/** The sum of the points of the team's submissions on its course. */
	private static int point(Store store, JSONObject team) {
		int sum = 0;
		for (JSONObject row : store.rows("submissions", "team_code", team.optString("team_code"))) {
			if (team.optString("edu_code").equals(row.optString("edu_code"))) sum += row.optInt("point");
		}
		return sum;
	}

	/** 1 + the number of teams with more points. */
	private static int rank(Store store, List<JSONObject> teams, JSONObject team) {
		int point = point(store, team);
		int rank = 1;
		for (JSONObject other : teams) {
			if (point(store, other) > point) rank++;
		}
		return rank;
	}
}
