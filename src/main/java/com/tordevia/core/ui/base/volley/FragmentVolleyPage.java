/*
 * Each page load POSTs the subclass's form parameters to its URL through one Volley queue shared
 * by all instances. It blocks the worker on a RequestFuture until the reply arrives, then parses
 * the body with loadData(String). A failure is logged, its message stored in mErrorMsg, and null
 * returned, which onComplate shows as a toast.
 */
package com.tordevia.core.ui.base.volley;

import android.app.Activity;
import android.view.LayoutInflater;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tordevia.core.log.Logger;
import com.tordevia.core.ui.base.fragment.FragmentList;

import java.util.List;
import java.util.Map;

/**
 * A list whose pages are POSTs of getParams to getRequestUrl (mPageCount rows from mPageIndex);
 * the answer goes to loadData(String).
 */
public abstract class FragmentVolleyPage<T> extends FragmentList<T> {

	private static RequestQueue sQueue;
	protected LayoutInflater mInflater;

	public FragmentVolleyPage() {
		mPaging = true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mInflater = LayoutInflater.from(activity);
		// The class lock keeps two panes attaching at once from each making a queue; the
		// application context keeps the queue from holding an activity.
		synchronized (FragmentVolleyPage.class) {
			if (sQueue == null) {
				sQueue = Volley.newRequestQueue(activity.getApplicationContext());
			}
		}
	}

	@Override
	protected List<T> loadData() {
		// Captured once here, so the request sends the values getParams gave at this moment.
		final Map<String, String> params = getParams();
		RequestFuture<String> future = RequestFuture.newFuture();
		StringRequest request = new StringRequest(Request.Method.POST, getRequestUrl(), future, future) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		future.setRequest(sQueue.add(request));
		try {
			// future.get has no timeout and waits on the AsyncTask's worker; Volley delivers the
			// reply on the main thread, so this must not run there.
			return loadData(future.get());
		} catch (Exception e) {
			Logger.e(e);
			mErrorMsg = e.getMessage();
		}
		return null;
	}

	protected abstract String getRequestUrl();

	protected abstract Map<String, String> getParams();

	protected abstract List<T> loadData(String response);
}
