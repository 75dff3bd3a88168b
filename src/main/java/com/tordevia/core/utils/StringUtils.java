/*
 * Null-safe string helpers for emptiness, URL encoding, text between markers, date formatting,
 * relative time and counting Han characters.
 */
package com.tordevia.core.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {

	public static boolean isEmpty(String s) {
		// Whitespace counts as content, so " " is not empty.
		return s == null || s.length() == 0;
	}

	/** UTF-8 URL encoding; null gives "". */
	public static String encode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	public static String trim(String s) {
		return s == null ? null : s.trim();
	}

	/**
	 * The text after the first begin up to the next end, or "" when either is missing.
	 */
	public static String substring(String src, String begin, String end) {
		if (isEmpty(src)) {
			return "";
		}
		// For src "a[b]c" with begin "[" and end "]", start becomes 2 and stop 3, giving "b".
		int start = src.indexOf(begin);
		if (start < 0) {
			return "";
		}
		start += begin.length();
		int stop = src.indexOf(end, start);
		return stop < 0 ? "" : src.substring(start, stop);
	}

	public static String formatDate(Date date) {
		return formatDate(date, "yyyy-MM-dd");
	}

	public static String formatDate(Date date, String pattern) {
		// A new SimpleDateFormat on each call, using the device's default locale and time zone.
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String formatDateTime(long time) {
		return formatDate(new Date(time), "yyyy-MM-dd HH:mm");
	}

	/** How long ago time was, as 刚刚, x分钟前, x小时前, x天前, or the date. */
	public static String getTimeDiff(long time) {
		// Integer division floors: 90 minutes gives 1小时前, 59 seconds gives 刚刚, and 30 days or more
		// fall back to the date. A future time gives a count below 1 and so 刚刚.
		long minutes = (System.currentTimeMillis() - time) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 60 * 24) {
			return minutes / 60 + "小时前";
		} else if (minutes < 60 * 24 * 30) {
			return minutes / (60 * 24) + "天前";
		}
		return formatDate(new Date(time));
	}

	public static int getChineseCharCount(String s) {
		int count = 0;
		// Counts char values, so a Han character outside the Basic Multilingual Plane, stored as
		// two surrogates, is not counted; a null s throws.
		for (int i = 0; i < s.length(); i++) {
			if (Character.UnicodeScript.of(s.charAt(i)) == Character.UnicodeScript.HAN) {
				count++;
			}
		}
		return count;
	}

	public static int getEnglishCount(String s) {
		// Everything not Han counts, digits, spaces and punctuation included, so "ab 中" gives 3.
		return s.length() - getChineseCharCount(s);
	}
}
