/* Part of the server replacement (see StubServer): Education/* paths. */
package net.pelrolix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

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
	}
}
