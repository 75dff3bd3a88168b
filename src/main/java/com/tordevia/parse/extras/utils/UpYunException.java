/*
 * A checked exception that carries only a message, passed unchanged to its superclass.
 */
package com.tordevia.parse.extras.utils;

public class UpYunException extends Exception {

	public UpYunException(String message) {
		super(message);
	}
}
