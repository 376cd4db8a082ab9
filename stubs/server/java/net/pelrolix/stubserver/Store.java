/*
 * Part of the server replacement (see StubServer): its state. Seeded from the data folder:
 * seed.json (the manager's org, the app version, the home screen's lists) and courses/*.json (one
 * course each, in the fields of the course list); "${base}" in any seed text stands for the
 * server's own address. What the app sends that changes state is kept in named tables of JSON
 * rows (users, teams, submissions, portfolios, ...).
 */
package net.pelrolix.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Store {

	public final File dataDir;
	public final JSONObject seed;
	private final List<JSONObject> courses = new ArrayList<>();
	private final Map<String, List<JSONObject>> tables = new ConcurrentHashMap<>();
	private final AtomicInteger ids = new AtomicInteger(1000);
	public volatile String base = "";

	Store(File dataDir) throws IOException {
		this.dataDir = dataDir;
		try {
			seed = new JSONObject(read(new File(dataDir, "seed.json")));
			File[] files = new File(dataDir, "courses").listFiles((dir, name) -> name.endsWith(".json"));
			Arrays.sort(files);
			for (File file : files) courses.add(new JSONObject(read(file)));
		} catch (JSONException e) {
			throw new IOException("seed data: " + e.getMessage(), e);
		}
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** The seed text with "${base}" replaced by this server's address. */
	public String expand(String text) {
		return text.replace("${base}", base);
	}

	/** The courses in code order, as the course list gives them. */
	public JSONArray courses() throws JSONException {
		return new JSONArray(expand(new JSONArray(courses).toString()));
	}

	public JSONObject course(String eduCode) throws JSONException {
		JSONArray all = courses();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("edu_code").equals(eduCode)) return all.getJSONObject(i);
		}
		return null;
	}

	/** A table of rows, made empty on first use; callers synchronize on it while they change it. */
	public List<JSONObject> table(String name) {
		return tables.computeIfAbsent(name, key -> Collections.synchronizedList(new ArrayList<JSONObject>()));
	}

	/** The rows of a table whose field holds the value. */
	public List<JSONObject> rows(String table, String field, String value) {
		List<JSONObject> out = new ArrayList<>();
		synchronized (table(table)) {
			for (JSONObject row : table(table)) {
				if (value.equals(row.optString(field, null))) out.add(row);
			}
		}
		return out;
	}

	/** Adds the rows of a data file (a JSON array) to a table. */
	public void seedTable(String file, String table) {
		try {
			JSONArray rows = new JSONArray(read(new File(dataDir, file)));
			for (int i = 0; i < rows.length(); i++) table(table).add(rows.getJSONObject(i));
		} catch (Exception e) {
			throw new IllegalStateException("seed data " + file + ": " + e.getMessage(), e);
		}
	}

	/** A new number, unique in this server's life. */
	public String nextId() {
		return String.valueOf(ids.incrementAndGet());
	}
}
