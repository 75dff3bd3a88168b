/*
 * Static wrappers over android.util.Log with one fixed tag unless a tag is given, plus
 * pass-throughs to MobclickAgent for counting analytics events. String.valueOf turns a null
 * message into the text "null" before it reaches Log.
 */
package com.tordevia.core.log;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

public class Logger {

	private static final String TAG = "tordevia";

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void e(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, Throwable e) {
		Log.e(tag, String.valueOf(e), e);
	}

	/** Counts an event with the analytics service. */
	public static void onEvent(Context context, String id) {
		MobclickAgent.onEvent(context, id);
	}

	public static void onEvent(Context context, String id, String label) {
		MobclickAgent.onEvent(context, id, label);
	}
}
