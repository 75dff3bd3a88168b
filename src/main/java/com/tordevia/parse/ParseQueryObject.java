/*
 * Query that wraps each element of the response array in a ParseJsonObject tagged with the query's
 * class name.
 */
package com.tordevia.parse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ParseQueryObject extends ParseQuery<ParseJsonObject> {

	public ParseQueryObject(String className) {
		super(className);
	}

	@Override
	public List<ParseJsonObject> fromJson(String json)
			throws JSONException {
		List<ParseJsonObject> returnValue = new ArrayList<ParseJsonObject>();
		JSONArray array = new JSONArray(json);
		if (array != null) {
			final int size = array.length();
			for (int i = 0; i < size; i ++) {
				// optJSONObject yields null for an element that is not an object, so such a
				// wrapper holds a null object.
				returnValue.add(new ParseJsonObject(className,
						array.optJSONObject(i)));
			}
		}
		return returnValue;
	}
}
