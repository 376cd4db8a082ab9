/*
 * Part of the server replacement (see StubServer): the file store that the photo and report
 * missions upload to through PelrolixUtil.AWSUtil. STS GetSessionToken (the query protocol: a form
 * POST to "/" with Action=GetSessionToken) makes session credentials for a caller that signs with a
 * key it knows; S3 PUT /insuser/<key> keeps an object for a caller that signs with such session
 * credentials, and GET /insuser/<key> gives it to anyone, so the URLs the app keeps (download
 * prefix + insuser/<key>) show what was uploaded. Signatures are not checked; the access key and
 * the session token are.
 *
 * aws_keys rows: {access_key, secret_key}, seeded with the pair of the app's manifest.
 * aws_sessions rows: {access_key, secret_key, session_token, expiration}.
 */
package net.pelrolix.stubserver;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class S3Api {

	private static final Pattern ACCESS_KEY = Pattern.compile("Credential=([^/]+)/|^AWS ([^:]+):");

	static void register(StubServer server) {
		Store store = server.store;
		store.table("aws_keys").add(new JSONObject(Map.of("access_key", "PELROLIXLOCALACCESSKEY", "secret_key", "pelrolix-local-secret-key")));
		Map<String, StubServer.Response> objects = new ConcurrentHashMap<>();
		// STS: session credentials for 12 hours (GetSessionToken's default) to a known key.
		server.onRaw("", request -> {
			// Real STS also answers other actions, such as AssumeRole and GetCallerIdentity; here
			// every action but GetSessionToken gets InvalidAction.
			if (!"GetSessionToken".equals(request.get("Action"))) return error(400, "InvalidAction", "Only GetSessionToken is answered here.", true);
			if (store.rows("aws_keys", "access_key", accessKey(request)).isEmpty()) {
				return error(403, "InvalidClientTokenId", "The security token included in the request is invalid.", true);
			}
			JSONObject session = new JSONObject()
					.put("access_key", "ASIA" + store.nextId())
					.put("secret_key", UUID.randomUUID().toString())
					.put("session_token", UUID.randomUUID().toString())
					.put("expiration", iso(System.currentTimeMillis() + 12 * 3600 * 1000L));
			store.table("aws_sessions").add(session);
			return xml(200, "<GetSessionTokenResponse xmlns=\"https://sts.amazonaws.com/doc/2011-06-15/\"><GetSessionTokenResult><Credentials>"
					+ "<SessionToken>" + session.getString("session_token") + "</SessionToken>"
					+ "<SecretAccessKey>" + session.getString("secret_key") + "</SecretAccessKey>"
					+ "<Expiration>" + session.getString("expiration") + "</Expiration>"
					+ "<AccessKeyId>" + session.getString("access_key") + "</AccessKeyId>"
					+ "</Credentials></GetSessionTokenResult><ResponseMetadata><RequestId>" + store.nextId()
					+ "</RequestId></ResponseMetadata></GetSessionTokenResponse>");
		});
		// S3, bucket insuser: PUT keeps the object under its key (answering its MD5 as the ETag, which
		// the SDK checks), GET gives it back.
		server.onRaw("insuser/", request -> {
			String key = request.key.substring("insuser/".length());
			// GET needs no credentials here, while real S3 refuses an unsigned GET of an object
			// that has not been made public.
			if (request.method.equals("GET")) {
				StubServer.Response object = objects.get(key);
				return object != null ? object : error(404, "NoSuchKey", "The specified key does not exist.", false);
			}
			// HEAD and DELETE, which real S3 answers for objects, get 405 here.
			if (!request.method.equals("PUT")) return error(405, "MethodNotAllowed", "The specified method is not allowed against this resource.", false);
			boolean signed = false;
			for (JSONObject session : store.rows("aws_sessions", "access_key", accessKey(request))) {
				// A session's expiration is never checked here, while real S3 rejects an expired
				// session token.
				signed |= session.optString("session_token").equals(request.headers.get("x-amz-security-token"));
			}
			if (!signed) return error(403, "InvalidAccessKeyId", "The AWS Access Key Id you provided does not exist in our records.", false);
			byte[] data = content(request);
			StringBuilder md5 = new StringBuilder("\"");
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) md5.append(String.format("%02x", b));
			String etag = md5.append('"').toString();
			// Only the body and Content-Type are kept: x-amz-meta-* headers, which real S3 stores
			// and returns on GET, are dropped.
			StubServer.Response object = new StubServer.Response(200, request.headers.getOrDefault("content-type", "application/octet-stream"), data);
			object.headers.put("ETag", etag);
			objects.put(key, object);
			StubServer.Response answer = new StubServer.Response(200, "application/xml", new byte[0]);
			answer.headers.put("ETag", etag);
			return answer;
		});
	}

	/** The access key of the request's Authorization header (signature version 4 or 2), or "". */
	private static String accessKey(StubServer.Request request) {
		Matcher matcher = ACCESS_KEY.matcher(request.headers.getOrDefault("authorization", ""));
		// Only the Authorization header is read, so a presigned URL, which real S3 accepts with
		// its credential in the X-Amz-Credential query parameter, yields "" here.
		return !matcher.find() ? "" : matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
	}

	/** The object's bytes: the body, or the data of its chunks when sent in SigV4 streaming chunks. */
	private static byte[] content(StubServer.Request request) {
		if (!"STREAMING-AWS4-HMAC-SHA256-PAYLOAD".equals(request.headers.get("x-amz-content-sha256"))) return request.body;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String body = new String(request.body, StandardCharsets.ISO_8859_1);
		for (int at = 0, size; (size = Integer.parseInt(body.substring(at, body.indexOf(';', at)), 16)) > 0; ) {
			int start = body.indexOf("\r\n", at) + 2;
			out.write(request.body, start, size);
			at = start + size + 2;
		}
		return out.toByteArray();
	}

	private static String iso(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}

	/** An error as S3 gives it, or wrapped in an ErrorResponse as STS gives it. */
	private static StubServer.Response error(int status, String code, String message, boolean sts) {
		String error = "<Error>" + (sts ? "<Type>Sender</Type>" : "") + "<Code>" + code + "</Code><Message>" + message + "</Message></Error>";
		return xml(status, sts ? "<ErrorResponse>" + error + "<RequestId>0</RequestId></ErrorResponse>" : error);
	}

	private static StubServer.Response xml(int status, String text) {
		return new StubServer.Response(status, "text/xml", text.getBytes(StandardCharsets.UTF_8));
	}
}
