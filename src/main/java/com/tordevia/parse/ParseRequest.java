/*
 * Volley's protected parseNetworkResponse and deliverResponse are made public, and a BasicNetwork
 * over HurlStack is supplied. A caller can then perform the request, parse it and deliver the
 * string to the listener without a RequestQueue.
 */
package com.tordevia.parse;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;

/**
 * A backend request that can also be run by hand on the calling thread, as ParseObject.save does.
 */
public class ParseRequest extends StringRequest {

	public ParseRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	public Network getNetwork() {
		// A new network object is built on every call.
		return new BasicNetwork(new HurlStack());
	}

	public Response<String> parseResponse(NetworkResponse response) {
		return parseNetworkResponse(response);
	}

	public void onResponse(String response) {
		deliverResponse(response);
	}
}
