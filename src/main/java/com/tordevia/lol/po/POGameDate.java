/*
 * Row of the nmbb_game_date table, mapped by ORMLite, describing one match: its date, the two
 * sides, type, score and reminder state. Flags and a title mark where a group of matches begins
 * and ends. A static helper rewrites its display text into traditional Chinese when the device
 * locale is zh_TW.
 */
package com.tordevia.lol.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tordevia.core.utils.StringUtils;
import com.spreada.utils.chinese.ZHConverter;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;

@DatabaseTable(tableName = "nmbb_game_date")
public class POGameDate implements Serializable {
	@DatabaseField(generatedId = true)
	public long _id;
	@DatabaseField
	public String date;
	@DatabaseField
	public String dateText;
	@DatabaseField
	public long datetime;
	@DatabaseField
	public String playerA;
	@DatabaseField
	public String link;
	@DatabaseField
	public String type;
	@DatabaseField
	public String score;
	@DatabaseField
	public String playerB;
	@DatabaseField
	public String remindButtonText;
	@DatabaseField
	public boolean remind;
	@DatabaseField
	public boolean categoryBegin;
	@DatabaseField
	public boolean categoryEnd;
	@DatabaseField
	public String categoryTitle;
	
	/**
	 * Not a column, so it is null on rows read back unless code assigns it.
	 */
	public Calendar dateFormat;

	/**
	 * Changes po in place and returns the same instance, so callers may ignore the return value.
	 */
	public static POGameDate toLocale(POGameDate po) {
		// The whole locale string must equal "zh_TW": "zh_TW" converts, but "zh_HK" or "zh_CN"
		// leave po unchanged. The locale is read again on every call.
		boolean mLanguageZhTW = "zh_TW".equals(Locale.getDefault().toString());
		if (mLanguageZhTW) {
			// Each text field is trimmed, then converted. date, dateText, link and score are never
			// converted.
			po.playerA = ZHConverter.convert(StringUtils.trim(po.playerA),
					ZHConverter.TRADITIONAL);
			po.playerB = ZHConverter.convert(StringUtils.trim(po.playerB),
					ZHConverter.TRADITIONAL);
			po.type = ZHConverter.convert(StringUtils.trim(po.type),
					ZHConverter.TRADITIONAL);
			po.remindButtonText = ZHConverter.convert(StringUtils.trim(po.remindButtonText),
					ZHConverter.TRADITIONAL);
			po.categoryTitle = ZHConverter.convert(StringUtils.trim(po.categoryTitle),
					ZHConverter.TRADITIONAL);
		}
		return po;
	}

}
