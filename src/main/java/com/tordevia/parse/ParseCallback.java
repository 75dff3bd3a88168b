/*
 * Common contract for asynchronous results: a value plus an optional ParseException.
 */
package com.tordevia.parse;

public interface ParseCallback<T> {
	void internalDone(T t, ParseException e);
}
