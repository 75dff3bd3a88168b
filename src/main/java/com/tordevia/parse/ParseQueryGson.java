/*
 * Query whose results Gson decodes in one call; typeOfT must describe the whole list, such as a
 * TypeToken type for a List of the element class.
 */
package com.tordevia.parse;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

public class ParseQueryGson<T> extends ParseQuery<T> {

	private Gson mGson = new Gson();
	private Type typeOfT;

	public ParseQueryGson(String className, Type typeOfT) {
		super(className);
		this.typeOfT = typeOfT;
	}

	@Override
	public List<T> fromJson(String json) {
		return mGson.fromJson(json, typeOfT);
	}
}
