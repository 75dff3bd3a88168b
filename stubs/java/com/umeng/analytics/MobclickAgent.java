/*
 * Stand-in for the analytics and online-config SDK (not served by any registry here). Events are
 * only logged. The online config is read from a JSON file, stubs/online-config.json unless the
 * system property "online.config" names another; a key's value is returned as text (arrays and
 * objects as JSON), "" for a missing key.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class MobclickAgent {

	private static JSONObject config;

	public static void onEvent(Context context, String id) {
		Log.i("MobclickAgent", "event " + id);
	}

	public static void onEvent(Context context, String id, String label) {
		Log.i("MobclickAgent", "event " + id + " " + label);
	}

	public static synchronized void updateOnlineConfig(Context context) {
		// Unlike the real SDK, which fetches the parameters from its server, this only drops the
		// cached JSON, so the next getConfigParams reads the file again.
		config = null;
	}

	public static synchronized String getConfigParams(Context context, String key) {
		if (config == null) {
			config = read(new File(System.getProperty("online.config", "stubs/online-config.json")));
		}
		Object value = config.opt(key);
		return value == null ? "" : value.toString();
	}

	private static JSONObject read(File file) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
				return new JSONObject(out.toString("UTF-8"));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("MobclickAgent", "no online config at " + file, e);
			return new JSONObject();
		}
	}
}
