/* Part of the server replacement (see StubServer): Education/* paths. */
package net.pelrolix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class EducationApi {

	static void register(StubServer server) {
		Store store = server.store;
		// API 105: the course list of the manager's org, with the home screen's lists of codes.
		server.on("Education/findUserEducation", request -> new JSONObject()
				.put("result", "0")
				.put("mainContents", store.seed.getJSONArray("main"))
				.put("recommendContents", store.seed.getJSONArray("recommend"))
				.put("popularContents", store.seed.getJSONArray("popular"))
				.put("userStatisticEduCode", store.seed.getJSONArray("statistic"))
				.put("advertiseContents", new JSONArray(store.expand(store.seed.getJSONArray("advertise").toString())))
				.put("anotherContents", new JSONArray(store.expand(store.seed.getJSONArray("other").toString())))
				.put("edu_codes", store.courses()));
	}
}
