/*
 * Every overload resolves its text, using CoreApplication's context when none is given, and passes
 * it to show, which posts the toast to the main looper.
 */
package com.tordevia.core.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tordevia.core.CoreApplication;

/** Toasts on the main thread, from whichever thread asks. */
public class ToastUtils {

	public static void showToast(int resId) {
		show(CoreApplication.getContext(), CoreApplication.getContext().getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showToast(String text) {
		show(CoreApplication.getContext(), text, Toast.LENGTH_SHORT);
	}

	public static void showLongToast(int resId) {
		showLongToast(CoreApplication.getContext(), resId);
	}

	public static void showLongToast(String text) {
		show(CoreApplication.getContext(), text, Toast.LENGTH_LONG);
	}

	public static void showLongToast(Context context, int resId) {
		show(context, context.getString(resId), Toast.LENGTH_LONG);
	}

	private static void show(final Context context, final String text, final int duration) {
		// Posting rather than showing directly lets worker threads call these methods. The toast
		// appears only after the caller has moved on.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}
}
