/*
 * Builder for one GET: the fluent setters record timeouts and gzip flags, and body opens the
 * connection, applies them and reads the reply as UTF-8. Timeouts left unset stay 0, which
 * HttpURLConnection treats as no timeout.
 */
package com.tordevia.core.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * A GET set up step by step: HttpRequest.get(url).readTimeout(..).acceptGzipEncoding().body().
 */
public class HttpRequest {

	private final String url;
	private int readTimeout;
	private int connectTimeout;
	private boolean gzip;
	private boolean uncompress;

	private HttpRequest(String url) {
		this.url = url;
	}

	public static HttpRequest get(CharSequence url) {
		return new HttpRequest(url.toString());
	}

	public HttpRequest readTimeout(int timeout) {
		readTimeout = timeout;
		return this;
	}

	public HttpRequest connectTimeout(int timeout) {
		connectTimeout = timeout;
		return this;
	}

	/**
	 * Only asks the server for gzip; decompressing also needs uncompress(true).
	 */
	public HttpRequest acceptGzipEncoding() {
		gzip = true;
		return this;
	}

	public HttpRequest uncompress(boolean uncompress) {
		this.uncompress = uncompress;
		return this;
	}

	/** The body as UTF-8, gunzipped when asked to and the server sent gzip. */
	public String body() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setReadTimeout(readTimeout);
		conn.setConnectTimeout(connectTimeout);
		if (gzip) {
			// Setting Accept-Encoding explicitly turns off HttpURLConnection's own transparent
			// unzipping, so without uncompress the body arrives still compressed.
			conn.setRequestProperty("Accept-Encoding", "gzip");
		}
		try {
			InputStream in = conn.getInputStream();
			if (uncompress && "gzip".equalsIgnoreCase(conn.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			return HttpUtils.read(in, "UTF-8");
		} finally {
			// Runs after read has closed the stream, and releases the connection even when reading
			// throws.
			conn.disconnect();
		}
	}
}
