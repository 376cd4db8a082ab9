/*
 * Stand-in for Play services' IOUtils (its library is not served here). copyStream copies all of
 * the input to the output and closes both, as the caller keeps neither.
 */
package com.google.android.gms.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IOUtils {

	private IOUtils() {
	}

	public static long copyStream(InputStream in, OutputStream out) throws IOException {
		long total = 0;
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				total += n;
			}
			out.flush();
		} finally {
			try {
				in.close();
			} finally {
				out.close();
			}
		}
		return total;
	}
}
