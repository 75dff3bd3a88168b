/*
 * Team with a replay URL and its members, plus a helper that rewrites the team name into
 * traditional Chinese for the zh_TW locale.
 */
package com.tordevia.lol.po;

import com.tordevia.core.utils.StringUtils;
import com.spreada.utils.chinese.ZHConverter;

import java.util.ArrayList;
import java.util.Locale;

public class POTeam {
	public String name;
	public String replays_url;
	/**
	 * Starts empty with room for 20, so a new team never has a null member list.
	 */
	public ArrayList<POTeamMember> member = new ArrayList<POTeamMember>(20);
	
	/**
	 * Converts only the team's name in place. Members are left alone and need
	 * POTeamMember.toLocale each.
	 */
	public static POTeam toLocale(POTeam po) {
		boolean mLanguageZhTW = "zh_TW" .equals(Locale.getDefault().toString());
		if (mLanguageZhTW) {
			po.name = ZHConverter.convert(StringUtils.trim(po.name),
					ZHConverter.TRADITIONAL);
		}
		return po;
	}
}
