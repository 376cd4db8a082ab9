/* Part of the server replacement (see StubServer): Manage/* paths. */
package net.pelrolix.stubserver;

import org.json.JSONObject;

class ManageApi {

	static void register(StubServer server) {
		// The installed app compares its version name with data.app_version.
		server.on("Manage/NowAppVersion", request -> new JSONObject()
				.put("result", "0")
				.put("data", new JSONObject().put("app_version", server.store.seed.getString("app_version"))));
	}
}
