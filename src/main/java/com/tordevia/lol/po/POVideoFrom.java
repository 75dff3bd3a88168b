/*
 * Row of the nmbb_video_from table, mapped by ORMLite, naming a video source by title and key,
 * with an in-memory visibility flag.
 */
package com.tordevia.lol.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "nmbb_video_from")
public class POVideoFrom {
	@DatabaseField(generatedId = true)
	public long _id;

	@DatabaseField
	public String title;
	@DatabaseField
	public String key;

	/**
	 * Not a column, so it is false after every read.
	 */
	public boolean show;

	public POVideoFrom() {

	}

	public POVideoFrom(String title, String key) {
		this.title = title;
		this.key = key;
	}

	/**
	 * Equality looks only at title; key is ignored, so two sources with the same title compare
	 * equal. An object with a null title equals nothing, not even itself.
	 */
	@Override
	public boolean equals(Object obj) {
		if (null != obj && getClass() == obj.getClass() && title != null
				&& title.equals(((POVideoFrom) obj).title)) {
			return true;
		}
		return false;
	}
}
