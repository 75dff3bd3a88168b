/*
 * Contract for items that list screens can tick or untick, through one boolean read and written by
 * these two methods.
 */
package com.tordevia.lol.po;

public interface IEdit {
	boolean isChecked();

	void setChecked(boolean checked);
}
