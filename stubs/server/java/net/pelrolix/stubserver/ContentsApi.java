/*
 * Part of the server replacement (see StubServer): a course's content package, built when the
 * app asks for it. GET /contents/<edu_code>/<version>.zip zips data/contents/<edu_code>/: its *.sql
 * files, run in name order, make EduDB.sqlite at the package's root; every other file goes in
 * under its own path (plain placeholder media).
 */
package net.pelrolix.stubserver;

import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class ContentsApi {

	static void register(StubServer server) {
		server.onRaw("contents/", request -> {
			String[] parts = request.key.split("/");
			File folder = new File(server.store.dataDir, "contents/" + parts[1]);
			if (parts.length < 3 || !folder.isDirectory()) return new StubServer.Response(404, "text/plain", new byte[0]);
			return new StubServer.Response(200, "application/zip", build(folder));
		});
	}

	static byte[] build(File folder) throws IOException {
		List<File> files = new ArrayList<>();
		collect(folder, files);
		Collections.sort(files);
		File db = File.createTempFile("EduDB", ".sqlite");
		db.delete();
		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(db, null);
		try {
			for (File file : files) {
				if (!file.getName().endsWith(".sql")) continue;
				for (String statement : Store.read(file).split(";\\s*\\n")) {
					if (statement.replaceAll("(?m)^--.*$", "").trim().length() > 0) database.execSQL(statement);
				}
			}
		} finally {
			database.close();
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("EduDB.sqlite"));
			zip.write(Files.readAllBytes(db.toPath()));
			for (File file : files) {
				if (file.getName().endsWith(".sql")) continue;
				zip.putNextEntry(new ZipEntry(folder.toPath().relativize(file.toPath()).toString().replace('\\', '/')));
				zip.write(Files.readAllBytes(file.toPath()));
			}
		}
		db.delete();
		return bytes.toByteArray();
	}

	private static void collect(File folder, List<File> into) {
		for (File file : folder.listFiles()) {
			if (file.isDirectory()) collect(file, into);
			else into.add(file);
		}
	}
}
