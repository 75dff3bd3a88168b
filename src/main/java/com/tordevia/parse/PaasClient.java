/*
 * Holds the backend base address and builds a header map for JSON requests; the request code
 * appends action paths such as save/ or find/ to the base.
 */
package com.tordevia.parse;

import java.util.HashMap;
import java.util.Map;

public class PaasClient {

	/**
	 * Not final, so the base can be reassigned at runtime; both getters read it on every call.
	 */
	public static String BASE_URL = "http://parse-backend.example/";
	public static final String USER_AGENT = "User-Agent";
	public static final String ACCEPT = "Accept";
	public static final String CONTENT_TYPE = "Content-Type";
	public static final String PACKAGE_NAME = "packageName";
	public static final String APP_KEY = "appKey";

	/**
	 * Builds a fresh map each call, reading package name and key from Parse at that moment, so
	 * they are null until Parse.initialize has run.
	 */
	public static Map<String, String> getParams() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put(USER_AGENT, "SAE android-1.0.0 SDK");
		headers.put(ACCEPT, "application/json");
		headers.put(CONTENT_TYPE, "application/json");
		headers.put(PACKAGE_NAME, Parse.getPackageName());
		headers.put(APP_KEY, Parse.getApplicationKey());
		return headers;
	}

	public static String getBaseUrl() {
		return BASE_URL;
	}

	public static String getUrl(String action) {
		return BASE_URL + action;
	}
}
