/*
 * Save result callback; internalDone drops the Void value and forwards the exception.
 */
package com.tordevia.parse;

public abstract class SaveCallback implements ParseCallback<Void> {
	@Override
	public void internalDone(Void t, ParseException e) {
		done(e);
	}
	
	public abstract void done(Exception e);
}
