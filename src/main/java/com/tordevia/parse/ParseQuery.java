/*
 * Builds a find request from paging, ordering and two filter maps, posts it as form parameters to
 * the find action on the application's Volley queue, and decodes an array response through the
 * subclass's fromJson. Subclasses pick the element type; the callback receives the list, an
 * exception, or neither.
 */
package com.tordevia.parse;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tordevia.core.log.Logger;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.lol.LOLApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public abstract class ParseQuery<T> {

	protected int limit;
	protected int skip;
	protected String className;
	protected String order;
	protected HashMap<String, Object> where;
	protected HashMap<String, Object> like;
	
	public ParseQuery(String className) {
		// Defaults to 20 results per page; skip stays 0, so a new query starts at the first
		// record.
		this.limit = 20;
		this.className = className;
		this.order = "";
		this.where = new HashMap<String, Object>();
		this.like = new HashMap<String, Object>();
	}
	
	public int count() throws ParseException {
		return 0;
	}
	
	public int getLimit() {
		return limit;
	}
	
	public void setLimit(int limit) {
		this.limit = limit;
	}
	
	public int getSkip() {
		return skip;
	}
	
	public void setSkip(int skip) {
		this.skip = skip;
	}
	
	public abstract List<T> fromJson(String json) throws JSONException;

	public String getOrder() {
		return order;
	}
	
	public void setOrder(String order) {
		this.order = order;
	}

	/**
	 * Filters accumulate across calls and a repeated key replaces its earlier value; returning
	 * this allows chaining.
	 */
	public ParseQuery<T> whereEqualTo(String key, Object value) {
		where.put(key, value);
		return this;
	}
	
	public ParseQuery<T> whereLikeTo(String key, Object value) {
		like.put(key, value);
		return this;
	}
	
	public void find(final FindCallback<T> callback) {
		final StringRequest mRequest = new StringRequest(Request.Method.POST, PaasClient.getBaseUrl() + "find/", new Response.Listener<String>() {
			@SuppressWarnings("hiding")
			@Override
			public void onResponse(String response) {
				Logger.i("[ParseQuery]find.onResponse:" + response);
				Exception exception = null;
				List<T> returnValue = null;
				// A -1 body refreshes the online config and, like an empty body or one not
				// starting with [, gives the callback a null list with a null exception.
				if ("-1".equals(response)) {
					Parse.updateOnlineConfig();
				} else if (!StringUtils.isEmpty(response) && response.startsWith("[")) {
					try {
						returnValue = fromJson(response);
					} catch (Exception e) {
						// Decode failures reach the callback as the exception, with a null list.
						exception = e;
						Logger.e(e);
					}
				}
				if (callback != null) {
					callback.done(returnValue, exception);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (callback != null) {
					callback.done(null, error);
				}
				if (error != null) {
					Logger.e(error);
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Numbers go as decimal strings; for example limit 10 with skip 20 asks for the
				// third page of ten.
				params.put("limit", limit + "");
				params.put("order", order);
				params.put("skip", skip + "");
				// Both filter maps are serialized through ParseUtils.toJson and sent even when
				// empty.
				params.put("where", ParseUtils.toJson(where));
				params.put("like", ParseUtils.toJson(like));
				params.put("className", className);
				params.put("packageName", Parse.getPackageName());
				params.put("appKey", Parse.getApplicationKey());
				return params;
			}
		};
		LOLApplication.getVolley().add(mRequest);
	}
}
