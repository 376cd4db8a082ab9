/*
 * Replacement for the app's server, which can't be had here: the JSP_API_3 API, the file host
 * that the download prefix names and the web payment page. It runs in-process on 127.0.0.1 with a
 * free port (tests and the start set the system property pelrolix.server to base()), keeps its
 * state in a Store seeded from the data files beside it, and answers each path in the form the
 * app sends it: /API/JSP_API_3/X/Y.jsp, /API/X/Y.do and /API/X/Y.jsp all reach the handler of
 * "X/Y".
 */
package net.pelrolix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

	/** One request as the handlers see it: the path key, the query and form values, the body. */
	public static class Request {
		public final String method;
		public final String key;
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, byte[]> files = new LinkedHashMap<>();
		/** Request headers, names in lower case (the first value of each). */
		public final Map<String, String> headers = new LinkedHashMap<>();
		public byte[] body = new byte[0];

		Request(String method, String key) {
			this.method = method;
			this.key = key;
		}

		public String get(String name) {
			return params.get(name);
		}

		public String get(String name, String fallback) {
			String value = params.get(name);
			return value == null ? fallback : value;
		}
	}

	/** Answers one path; the returned object's toString() is the body (JSON text as a rule). */
	public interface Api {
		Object answer(Request request) throws Exception;
	}

	/** Answers a path with raw bytes (files, content packages, web pages). */
	public interface RawApi {
		Response answer(Request request) throws Exception;
	}

	public static class Response {
		public final int status;
		public final String contentType;
		public final byte[] body;
		/** Headers to send besides Content-Type. */
		public final Map<String, String> headers = new LinkedHashMap<>();

		public Response(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}
	}

	private final Map<String, Api> apis = new HashMap<>();
	private final Map<String, RawApi> rawApis = new HashMap<>();
	private final List<Request> log = Collections.synchronizedList(new ArrayList<Request>());
	private HttpServer http;
	public final Store store;

	public StubServer(File dataDir) throws IOException {
		store = new Store(dataDir);
		Modules.register(this);
	}

	/** The data folder: the system property stubs.data, else stubs/server/data under the working directory. */
	public static File dataDir() {
		return new File(System.getProperty("stubs.data", "stubs/server/data"));
	}

	public void on(String key, Api api) {
		apis.put(key, api);
	}

	public void onRaw(String key, RawApi api) {
		rawApis.put(key, api);
	}

	public String start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::handle);
		http.start();
		store.base = base();
		return base();
	}

	public void stop() {
		if (http != null) http.stop(0);
	}

	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Requests received so far, oldest first. */
	public List<Request> requests() {
		synchronized (log) {
			return new ArrayList<>(log);
		}
	}

	/** "/API/JSP_API_3/Education/x.jsp" -> "Education/x"; "/files/a/b.png" -> "files/a/b.png". */
	static String keyOf(String path) {
		String key = path.startsWith("/") ? path.substring(1) : path;
		if (key.startsWith("API/")) {
			key = key.substring(4);
			if (key.startsWith("JSP_API_3/")) key = key.substring("JSP_API_3/".length());
			key = key.replaceFirst("\\.(jsp|do)$", "");
		}
		return key;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Response response;
		try {
			Request request = read(exchange);
			log.add(request);
			response = dispatch(request);
		} catch (Exception e) {
			e.printStackTrace();
			response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", response.contentType);
		response.headers.forEach(exchange.getResponseHeaders()::set);
		exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(response.body);
		}
	}

	Response dispatch(Request request) throws Exception {
		RawApi raw = rawApis.get(request.key);
		if (raw == null) {
			for (Map.Entry<String, RawApi> entry : rawApis.entrySet()) {
				if (entry.getKey().endsWith("/") && request.key.startsWith(entry.getKey())) raw = entry.getValue();
			}
		}
		if (raw != null) return raw.answer(request);
		Api api = apis.get(request.key);
		if (api == null) {
			System.out.println("[stub server] no handler for " + request.method + " " + request.key + " " + request.params);
			return new Response(404, "text/plain", ("no handler: " + request.key).getBytes(StandardCharsets.UTF_8));
		}
		Object answer = api.answer(request);
		return new Response(200, "application/json; charset=UTF-8",
				String.valueOf(answer).getBytes(StandardCharsets.UTF_8));
	}

	private static Request read(HttpExchange exchange) throws IOException {
		Request request = new Request(exchange.getRequestMethod(), keyOf(exchange.getRequestURI().getPath()));
		parseForm(exchange.getRequestURI().getRawQuery(), request.params);
		exchange.getRequestHeaders().forEach((name, values) -> request.headers.put(name.toLowerCase(), values.get(0)));
		request.body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			Multipart.parse(request.body, type, request.params, request.files);
		} else if (type == null || type.startsWith("application/x-www-form-urlencoded") || type.startsWith("text/plain")) {
			parseForm(new String(request.body, StandardCharsets.UTF_8), request.params);
		}
		return request;
	}

	static void parseForm(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) continue;
			// A repeated name keeps its last value here, whereas a JSP page's request.getParameter
			// gives the first.
			into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		return out.toByteArray();
	}

	static Response file(File file) throws IOException {
		if (!file.isFile()) return new Response(404, "text/plain", new byte[0]);
		String name = file.getName().toLowerCase();
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
				: name.endsWith(".zip") ? "application/zip" : name.endsWith(".html") ? "text/html; charset=UTF-8"
				: "application/octet-stream";
		return new Response(200, type, Files.readAllBytes(file.toPath()));
	}
}
