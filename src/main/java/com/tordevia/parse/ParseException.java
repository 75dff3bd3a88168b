/*
 * A checked exception with an optional message and no other state.
 */
package com.tordevia.parse;

public class ParseException extends Exception {

	public ParseException() {
	}

	public ParseException(String message) {
		super(message);
	}
}
