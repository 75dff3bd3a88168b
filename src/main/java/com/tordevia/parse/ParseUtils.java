/*
 * Turns a map into a JSON object string with org.json.
 */
package com.tordevia.parse;

import java.util.Map;

import org.json.JSONObject;

public class ParseUtils {

	public static String toJson(Map<String, ?> map) {
		return new JSONObject(map).toString();
	}
}
