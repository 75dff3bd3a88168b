/*
 * Reads an HTTP GET body fully into memory and decodes it with a named charset; read is also used
 * by HttpRequest.
 */
package com.tordevia.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	/**
	 * GETs url and decodes the body with charset. A failed connection, a timeout or an error
	 * status throws.
	 */
	public static String GetWebContent(String url, String charset, int timeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		try {
			return read(conn.getInputStream(), charset);
		} finally {
			conn.disconnect();
		}
	}

	static String read(InputStream in, String charset) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Copies 8 KB at a time until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			// Decoding happens once at the end, so a multi-byte character split across two buffers
			// stays whole.
			return out.toString(charset);
		} finally {
			// The stream is closed here, so callers hand it over and must not reuse it.
			in.close();
		}
	}
}
