/*
 * Holds a record as a key-value map for saving or reading back; put routes the reserved keys
 * objectId, updatedAt and createdAt into the inherited fields and everything else into the map.
 */
package com.tordevia.parse;

import com.tordevia.core.utils.ConvertToUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ParseJsonObject extends ParseObject<JSONObject> {

	/**
	 * Only values added through put land here, and toJson serializes just this map, so the
	 * reserved keys travel as separate save parameters rather than inside json.
	 */
	private transient HashMap<String, Object> mValues = new HashMap<String, Object>();

	public ParseJsonObject(String className, JSONObject object) {
		super(className, object);
	}

	public String toJson() {
		return ParseUtils.toJson(mValues);
	}
	
	public Object get(String key) {
		return mValues.get(key);
	}

	public String getString(String key) {
		return ConvertToUtils.toString(get(key));
	}

	public int getInt(String key) {
		return ConvertToUtils.toInt(getString(key));
	}

	public void put(String key, Object value) {
		if ("objectId".equals(key)) {
			objectId = ConvertToUtils.toString(value);
		} else if ("updatedAt".equals(key)) {
			updatedAt = ConvertToUtils.toString(value);
		} else if ("createdAt".equals(key)) {
			createdAt = ConvertToUtils.toString(value);
		} else {
			mValues.put(key, value);
		}
	}
}
