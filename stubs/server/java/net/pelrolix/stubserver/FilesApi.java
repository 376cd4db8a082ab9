/* Part of the server replacement (see StubServer): the file host. GET /files/<path> serves data/files/<path>. */
package net.pelrolix.stubserver;

import java.io.File;

class FilesApi {

	static void register(StubServer server) {
		File root = new File(server.store.dataDir, "files");
		server.onRaw("files/", request -> StubServer.file(new File(root, request.key.substring("files/".length()))));
	}
}
