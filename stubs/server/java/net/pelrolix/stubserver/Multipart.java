/* Part of the server replacement (see StubServer): reads multipart/form-data bodies (uploads). */
package net.pelrolix.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a multipart/form-data body at its boundary marker, searching bytes; each named part puts
 * its text into params, or for a file, its filename into params and its bytes into files.
 */
class Multipart {

	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	static void parse(byte[] body, String contentType, Map<String, String> params, Map<String, byte[]> files) {
		String boundary = "--" + contentType.replaceFirst(".*boundary=", "").replace("\"", "").trim();
		byte[] mark = boundary.getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, mark, 0);
		while (at >= 0) {
			int start = at + mark.length + 2;
			int next = indexOf(body, mark, start);
			if (next < 0 || start >= body.length) break;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			Matcher name = NAME.matcher(headers);
			if (name.find()) {
				Matcher filename = FILENAME.matcher(headers);
				if (filename.find()) {
					files.put(name.group(1), content);
					params.put(name.group(1), filename.group(1));
				} else {
					params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			at = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
