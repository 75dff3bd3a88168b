/*
 * Small conversions: parsing an int with a fallback, a null-safe toString, and dip to pixels with
 * rounding.
 */
package com.tordevia.core.utils;

import android.content.Context;

public class ConvertToUtils {

	public static int toInt(String s) {
		return toInt(s, 0);
	}

	public static int toInt(String s, int defValue) {
		try {
			// Null or non-numeric text such as "12a" gives defValue, since every exception is
			// caught.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public static String toString(Object o) {
		return o == null ? "" : o.toString();
	}

	public static int dipToPX(Context context, int dip) {
		// Adding 0.5 rounds: 3 dip at density 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
