/*
 * Part of the server replacement (see StubServer): what the beacon side sends. A beacon mission
 * found near enough opens for the finder's team (Education/setActivateEduBeaconStatus), and the
 * mission list (109) then gives that mission beacon_status "1" (opened()). Beacon/setBeaconInfoData
 * keeps each beacon's last reported battery level.
 */
package net.pelrolix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

class BeaconApi {

	static void register(StubServer server) {
		Store store = server.store;
		// API 241: result 0 opened, 100 no such session or no team on the mission's course, 101 no such mission.
		server.on("Education/setActivateEduBeaconStatus", request -> {
			JSONObject user = first(store.rows("users", "session", request.get("session", "")));
			if (user == null) return result("100");
			String missCode = request.get("edu_miss_code", "");
			String eduCode = courseOf(store, missCode);
			if (eduCode == null) return result("101");
			JSONObject team = null;
			for (JSONObject row : store.rows("teams", "user_org_code", user.optString("user_org_code"))) {
				if (eduCode.equals(row.optString("edu_code"))) team = row;
			}
			if (team == null) return result("100");
			if (!opened(store, team.optString("team_code"), missCode)) {
				store.table("beacon_opens").add(new JSONObject()
						.put("team_code", team.optString("team_code"))
						.put("edu_code", eduCode)
						.put("edu_miss_code", missCode)
						.put("user_org_code", user.optString("user_org_code")));
			}
			return result("0");
		});
		// Sent once per beacon and course by the Minew path: the battery level of a beacon, by its tag.
		server.on("Beacon/setBeaconInfoData", request -> {
			List<JSONObject> table = store.table("beacon_info");
			synchronized (table) {
				table.removeAll(store.rows("beacon_info", "beacon_tag", request.get("beacon_tag", "")));
				table.add(new JSONObject(request.params));
			}
			return result("0");
		});
	}

	/** Whether the team has found the beacon of this mission: the 109 list's beacon_status "1". */
	static boolean opened(Store store, String teamCode, String eduMissCode) {
		for (JSONObject row : store.rows("beacon_opens", "team_code", teamCode)) {
			if (eduMissCode.equals(row.optString("edu_miss_code"))) return true;
		}
		return false;
	}

	/** The course whose mission list holds the mission, or null. */
	private static String courseOf(Store store, String eduMissCode) throws Exception {
		JSONArray courses = store.courses();
		for (int i = 0; i < courses.length(); i++) {
			JSONArray missions = courses.getJSONObject(i).optJSONArray("missions");
			for (int j = 0; missions != null && j < missions.length(); j++) {
				if (eduMissCode.equals(missions.getJSONObject(j).optString("edu_miss_code"))) {
					return courses.getJSONObject(i).getString("edu_code");
				}
			}
		}
		return null;
	}

	private static JSONObject first(List<JSONObject> rows) {
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static JSONObject result(String code) throws Exception {
		return new JSONObject().put("result", code);
	}
}
