/*
 * Stand-in for the ZHConverter library (not served by any registry here): converts between
 * simplified and traditional Chinese through com.luhuiguo:chinese-utils.
 */
package com.spreada.utils.chinese;

import com.luhuiguo.chinese.ChineseUtils;

public class ZHConverter {

	public static final int TRADITIONAL = 0;
	public static final int SIMPLIFIED = 1;

	public static String convert(String text, int converterType) {
		if (text == null) {
			return null;
		}
		return converterType == TRADITIONAL ? ChineseUtils.toTraditional(text) : ChineseUtils.toSimplified(text);
	}
}
