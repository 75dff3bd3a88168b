/*
 * Keeps the process-wide client key and package name in static fields that the request builders
 * read on every call, so initialize must run before any request is built.
 */
package com.tordevia.parse;

import android.content.Context;

import com.tordevia.core.CoreApplication;
import com.umeng.analytics.MobclickAgent;

public class Parse {
	private static String mClientKey;
	private static String mPackageName;

	public static void initialize(Context context, String clientKey) {
		mClientKey = clientKey;
		mPackageName = context.getPackageName();
	}

	public static String getPackageName() {
		return mPackageName;
	}

	public static String getApplicationKey() {
		return mClientKey;
	}
	
	public static void setApplicationKey(String clientKey) {
		mClientKey = clientKey;
	}
	
	/**
	 * Asks the Umeng analytics agent to refresh its online configuration; the save and find paths
	 * call this when the server answers -1.
	 */
	public static void updateOnlineConfig() {
		MobclickAgent.updateOnlineConfig(CoreApplication.getContext());
	}
}
