/*
 * Reads device facts from Build and the display metrics, and hides the soft keyboard for a view's
 * window.
 */
package com.tordevia.core.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class DeviceUtils {

	public static boolean isXiaomi() {
		return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean hasHoneycomb() {
		// HONEYCOMB is API level 11.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view's window token names the window whose keyboard is closed.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
