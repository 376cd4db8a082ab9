/*
 * Part of the server replacement (see StubServer): its state. Seeded from seed.json in the data
 * folder (the manager's org, the courses, the app version); "${base}" in any seed text stands for
 * the server's own address. Everything the app sends that changes state is kept here.
 */
package net.pelrolix.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Store {

	public final File dataDir;
	public final JSONObject seed;
	public volatile String base = "";

	Store(File dataDir) throws IOException {
		this.dataDir = dataDir;
		try {
			seed = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "seed.json").toPath()), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException("seed.json: " + e.getMessage(), e);
		}
	}

	/** The seed text with "${base}" replaced by this server's address. */
	public String expand(String text) {
		return text.replace("${base}", base);
	}

	public JSONArray courses() throws JSONException {
		return new JSONArray(expand(seed.getJSONArray("courses").toString()));
	}

	public JSONObject course(String eduCode) throws JSONException {
		JSONArray courses = courses();
		for (int i = 0; i < courses.length(); i++) {
			if (courses.getJSONObject(i).getString("edu_code").equals(eduCode)) return courses.getJSONObject(i);
		}
		return null;
	}
}
