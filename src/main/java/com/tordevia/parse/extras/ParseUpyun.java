/*
 * list fetches a folder listing as text and turns each well-formed line into a JSON object. upload
 * streams a local file with PUT and maps the remote path to its public address. Both build the
 * request URL as API_URL + BUCKET + path, so paths must begin with "/".
 */
package com.tordevia.parse.extras;

import com.tordevia.core.utils.HttpUtils;
import com.tordevia.parse.extras.utils.UpYunException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The UpYun file storage through its REST API: PUT stores a file, GET on a folder lists it one
 * "name\ttype\tsize\ttime" line a file. Stored files are public under PUBLIC_URL.
 */
public class ParseUpyun {

	public static final String API_URL = "http://v0.api.upyun.com/";
	public static final String BUCKET = "images";
	public static final String PUBLIC_URL = "http://images.example";

	/**
	 * The files of remoteDir as a JSON array of {name, type, size, time}.
	 */
	public static String list(String remoteDir) throws IOException, JSONException {
		String body = HttpUtils.GetWebContent(API_URL + BUCKET + remoteDir, "utf-8", 10000);
		JSONArray array = new JSONArray();
		for (String line : body.split("\n")) {
			String[] fields = line.split("\t");
			// Lines without exactly four tab-separated fields, such as a trailing empty line, are
			// skipped. A non-numeric size or time throws NumberFormatException out of list.
			if (fields.length == 4) {
				array.put(new JSONObject().put("name", fields[0]).put("type", fields[1])
						.put("size", Long.parseLong(fields[2])).put("time", Long.parseLong(fields[3])));
			}
		}
		return array.toString();
	}

	/**
	 * Stores localFile at remotePath and returns its public URL.
	 */
	public static String upload(String remotePath, String localFile) throws UpYunException {
		try {
			File file = new File(localFile);
			HttpURLConnection conn = (HttpURLConnection) new URL(API_URL + BUCKET + remotePath).openConnection();
			conn.setRequestMethod("PUT");
			conn.setDoOutput(true);
			// Fixed-length mode sends the length up front and streams the body without buffering
			// it whole in memory.
			conn.setFixedLengthStreamingMode((int) file.length());
			InputStream in = new FileInputStream(file);
			OutputStream out = conn.getOutputStream();
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			int code = conn.getResponseCode();
			conn.disconnect();
			// Only status 200 counts as success. Any other status, or any IOException, surfaces as
			// UpYunException carrying the code or the exception text.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new UpYunException("upload failed: " + code);
			}
			return PUBLIC_URL + remotePath;
		} catch (IOException e) {
			throw new UpYunException(e.toString());
		}
	}
}
