/*
 * Typed getters and setters wrap the default SharedPreferences, and each write is committed at
 * once. The title methods map stored ints to string resources through the FROM, INFORMATION_TYPE
 * and STRATEGY_TYPE tables, so a stored index must be a valid position in its table.
 */
package com.tordevia.lol.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tordevia.core.CoreApplication;
import com.tordevia.lol.R;

/**
 * The app's one preference store, the default shared preferences of the application.
 */
public class PreferenceUtils {

	/**
	 * The stored INFORMATION_FROM and STRATEGY_FROM values index this array, so its order must
	 * match the indices saved under those keys.
	 */
	private static final int[] FROM = { R.string.from_duowan, R.string.from_178, R.string.from_pcgames };
	private static final int[] INFORMATION_TYPE = { R.string.information_type_news, R.string.information_type_other,
			R.string.information_type_changelog };
	private static final int[] STRATEGY_TYPE = { R.string.strategy_type_heros, R.string.strategy_type_other };

	public static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(CoreApplication.getContext());
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		// commit blocks the calling thread until the write reaches storage, and returns whether it
		// did; that result is ignored here.
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public static int getInt(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}

	public static void putInt(String key, int value) {
		getPreferences().edit().putInt(key, value).commit();
	}

	public static String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static void putString(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public static void put(String key, String value) {
		putString(key, value);
	}

	public static void put(String key, boolean value) {
		putBoolean(key, value);
	}

	public static boolean hasString(String key) {
		// A stored empty string counts as absent, just like a missing key: "" gives false, "a"
		// gives true.
		String value = getString(key, "");
		return value != null && value.length() > 0;
	}

	/** The chosen news source and type, e.g. "多玩 - 新闻". */
	public static String getInformationTitle(Context context) {
		return context.getString(FROM[getInt(PreferenceKeys.INFORMATION_FROM, 0)]) + " - "
				+ context.getString(INFORMATION_TYPE[getInt(PreferenceKeys.INFORMATION_TYPE, 0)]);
	}

	public static String getStrategyTitle(Context context) {
		return context.getString(FROM[getInt(PreferenceKeys.STRATEGY_FROM, 0)]) + " - "
				+ context.getString(STRATEGY_TYPE[getInt(PreferenceKeys.STRATEGY_TYPE, 0)]);
	}

	/** hero_info_from 3 is uuu9, any other value 178; hero_info_type 1 is videos. */
	public static String getHeroTitle(Context context, String heroName) {
		// Any value other than exactly FROM_VALUE_UUU9 falls through to from_178, so an unknown
		// stored value still yields a title.
		int from = getInt(PreferenceKeys.HERO_INFO_FROM, 1) == PreferenceKeys.FROM_VALUE_UUU9 ? R.string.from_uuu9
				: R.string.from_178;
		int type = getInt(PreferenceKeys.HERO_INFO_TYPE, 0) == PreferenceKeys.HERO_INFO_TYPE_VIDEO ? R.string.hero_info_type_video
				: R.string.hero_info_type_strategy;
		// The hero name and the source are joined by " - ", while the source and type are joined
		// by a single space, unlike the other two titles.
		return heroName + " - " + context.getString(from) + " " + context.getString(type);
	}
}
