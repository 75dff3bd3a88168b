/*
 * Callback for query results; internalDone forwards the list and exception unchanged to done.
 */
package com.tordevia.parse;

import java.util.List;

public abstract class FindCallback<T> implements ParseCallback<List<T>> {
	@Override
	public void internalDone(List<T> returnValue, ParseException e) {
		done(returnValue, e);
	}

	public abstract void done(List<T> values, Exception e);
}
