package com.tordevia.lol.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "nmbb_search_history")
public class POSearchHistory {
	@DatabaseField(generatedId = true)
	public long _id;
	@DatabaseField
	public String key;
	@DatabaseField
	public long updatetime;

	/** Not stored: a row read back is an own search, which ran with the prefix. */
	public int autoFill = 1;

	public POSearchHistory() {

	}

	public POSearchHistory(String key, int autoFill) {
		this.key = key;
		this.autoFill = autoFill;
	}

	/**
	 * Two entries with the same key are equal whatever their id or time. A null key never equals
	 * anything.
	 */
	@Override
	public boolean equals(Object obj) {
		if (null != obj && getClass() == obj.getClass() && key != null
				&& key.equals(((POSearchHistory) obj).key)) {
			return true;
		}
		return false;
	}
}
