/*
 * Wraps any object for saving, serializing it with Gson into the json request parameter.
 */
package com.tordevia.parse;

import com.google.gson.Gson;

public class ParseGsonObject<T> extends ParseObject<T> {

	private Gson mGson;

	public ParseGsonObject(String className) {
		super(className);
		mGson = new Gson();
	}

	public ParseGsonObject(String className, T object, String objectId) {
		super(className, object);
		mGson = new Gson();
		// A null id is stored as empty, keeping objectId non-null for the request parameters;
		// setObjectId likewise ignores null.
		this.objectId = (objectId == null) ? "" : objectId;
	}

	public String toJson() {
		return mGson.toJson(mObject);
	}
	
	public void setObjectId(String objectId) {
		if (objectId != null) {
			this.objectId = objectId;
		}
	}
	
	public String getObjectId() {
		return objectId;
	}
}
