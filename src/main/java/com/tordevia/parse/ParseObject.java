/*
 * Base for records saved to the backend: subclasses supply toJson, and buildRequest wraps it with
 * id, timestamps, class name and credentials into a POST to the save action. save runs that
 * request on the calling thread, while saveInBackground queues it on the application's Volley
 * queue; both end in the same listeners. On success the response body becomes objectId, so a later
 * save of the same instance sends that id.
 */
package com.tordevia.parse;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevia.core.log.Logger;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.lol.LOLApplication;

import java.util.HashMap;
import java.util.Map;

public abstract class ParseObject<T> {

	protected T mObject;
	protected String className;
	protected String objectId;
	protected String updatedAt;
	protected String createdAt;
	/**
	 * Column name sent as updateByColumn only when non-empty.
	 */
	protected String updateByColumn;
	
	public ParseObject(String className) {
		this.className = className;
		// Metadata starts empty rather than null, so getParams can test with isEmpty, and objectId
		// is sent as empty for a new record.
		objectId = "";
		updatedAt = "";
		createdAt = "";
		updateByColumn = "";
	}

	public ParseObject(String className, T object) {
		this(className);
		mObject = object;
	}

	public abstract String toJson();
	
	public void setUpdateByColumn(String updateByColumn) {
		if (updateByColumn != null) {
			this.updateByColumn = updateByColumn;
		}
	}
	
	public void setObject(T object) {
		mObject = object;
	}

	public T getObject() {
		return mObject;
	}
	
	private ParseRequest buildRequest(final SaveCallback callback) {
		return new ParseRequest(Request.Method.POST, PaasClient.getBaseUrl() + "save/", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Logger.i("[ParseObject]saveObject.onResponse:" + response);
				Exception e = null;
				// A body of -1 means the server refused the save: the online config is refreshed
				// and the callback gets an Exception with message -1, leaving objectId unchanged.
				if ("-1".equals(response)) {
					Parse.updateOnlineConfig();
					e = new Exception("-1");
				} else {
					objectId = response;
				}
				if (callback != null) {
					callback.done(e);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (callback != null) {
					callback.done(error);
				}
				if (error != null) {
					Logger.e(error);
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("json", toJson());
				params.put("objectId", objectId);
				if (!StringUtils.isEmpty(updatedAt)) {
					params.put("updatedAt", updatedAt);
				}
				if (!StringUtils.isEmpty(createdAt)) {
					params.put("createdAt", createdAt);
				}
				params.put("className", className);
				if (!StringUtils.isEmpty(updateByColumn)) {
					params.put("updateByColumn", updateByColumn);
				}
				params.put("packageName", Parse.getPackageName());
				params.put("appKey", Parse.getApplicationKey());
				return params;
			}
		};
	}
	
	public void save(final SaveCallback callback) {
		final ParseRequest mRequest = buildRequest(callback);
		try {
			// Performs the HTTP exchange on the current thread, so save blocks its caller until
			// the server answers.
			final NetworkResponse networkResponse = mRequest.getNetwork().performRequest(mRequest);
			mRequest.addMarker("network-http-complete");

			final Response<String> mResponse = mRequest.parseResponse(networkResponse);
			mRequest.addMarker("network-parse-complete");

			if (mRequest.shouldCache() && mResponse.cacheEntry != null) {
				mRequest.addMarker("network-cache-written");
			}

			// Marks delivery before invoking the listener, as Volley's own dispatcher does; an
			// unsuccessful parse result goes to the error listener through deliverError.
			mRequest.markDelivered();
			mRequest.addMarker("post-response");
			if (mResponse.isSuccess()) {
				mRequest.onResponse(mResponse.result);
			} else {
				mRequest.deliverError(mResponse.error);
			}
			if (mResponse.intermediate) {
				mRequest.addMarker("intermediate-response");
			}
		} catch (final VolleyError volleyError) {
			// Transport failures thrown by performRequest reach the callback through the same
			// error listener.
			mRequest.deliverError(volleyError);
		}
	}
	
	public void saveInBackground() {
		saveInBackground(null);
	}
	
	public void saveInBackground(SaveCallback callback) {
		final ParseRequest mRequest = buildRequest(callback);
		LOLApplication.getVolley().add(mRequest);
	}
	
	public String toString() {
		return className + ", " + objectId + ", " + createdAt + ", " + updatedAt;
	}
}
