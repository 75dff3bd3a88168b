/*
 * Holds an array id and the selected position in it, both set by the one constructor.
 */
package com.tordevia.lol.po;

public class POMenu {
	public int arrayId;

	public int selectedPosition;

	public POMenu(int arrayId, int selectedPosition) {
		super();
		this.arrayId = arrayId;
		this.selectedPosition = selectedPosition;
	}
}
