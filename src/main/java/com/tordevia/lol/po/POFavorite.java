/*
 * Row of the nmbb_favorite table, mapped by ORMLite, holding a saved page or video together with
 * display flags and an update time.
 */
package com.tordevia.lol.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "nmbb_favorite")
public class POFavorite {
	@DatabaseField(generatedId = true)
	public long _id;

	@DatabaseField
	public String title;
	@DatabaseField
	public String url;

	@DatabaseField
	public String type;

	@DatabaseField
	public String iconUrl;

	@DatabaseField
	public boolean allowBack;

	@DatabaseField
	public boolean mobile;
	
	/**
	 * Stored here as a column, unlike the field of the same name on POArticle.
	 */
	@DatabaseField
	public String youku_vid;
	@DatabaseField
	public long updatetime;

	/**
	 * Not a column, so it resets to false on every read.
	 */
	public boolean checked;

}
