/*
 * Team member with social and ranking ids, flags for list layout, and a helper that converts the
 * member name for the zh_TW locale.
 */
package com.tordevia.lol.po;

import com.tordevia.core.utils.StringUtils;
import com.spreada.utils.chinese.ZHConverter;

import java.util.Locale;

public class POTeamMember {
	public String name;
	/**
	 * These id fields start as "" while name and teamName start null, so only the latter need null
	 * checks.
	 */
	public String real_name = "";
	public String teamName;
	public String qq_weibo_id ="";
	public String sina_weibo_id ="";
	public String duowan_rank_id ="";
	public String replays_id ="";
	public boolean teamBegin;
	public boolean teamEnd;
	public boolean isTeam;
	
	/**
	 * Works in place and returns po. Only name is converted; real_name and teamName keep their
	 * original characters.
	 */
	public static POTeamMember toLocale(POTeamMember po) {
		boolean mLanguageZhTW = "zh_TW" .equals(Locale.getDefault().toString());
		if (mLanguageZhTW) {
			po.name = ZHConverter.convert(StringUtils.trim(po.name),
					ZHConverter.TRADITIONAL);
		}
		return po;
	}
}
