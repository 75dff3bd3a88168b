/*
 * Bound player record with ORMLite columns, plus an in-memory tick state that implements IEdit for
 * editable lists.
 */
package com.tordevia.lol.po;

import com.j256.ormlite.field.DatabaseField;

public class POBind implements IEdit {
	@DatabaseField(generatedId = true)
	public long _id;

	@DatabaseField
	public String icon;
	@DatabaseField
	public String playerName;
	@DatabaseField
	public String serverName;
	@DatabaseField
	public long updatetime;
	@DatabaseField
	public int zdl;
	@DatabaseField
	public int level;
	
	/**
	 * Not annotated, so it is never stored and is false for each row ORMLite reads back.
	 */
	public boolean checked;

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
