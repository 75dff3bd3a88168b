/*
 * Stand-in for the push service's Android SDK (not served by any registry here). It keeps the
 * calls the app makes and the names of the broadcast it sends when a notification is opened; it
 * does not connect to a push server.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	private static boolean debug;
	private static boolean initialized;

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	public static void init(Context context) {
		// Unlike the real SDK's init, which starts its push service, this one only sets the flag
		// that isInitialized returns and, in debug mode, logs.
		initialized = true;
		if (debug) {
			Log.d("JPush", "init " + context.getPackageName());
		}
	}

	/** Whether init has been called in this process. */
	public static boolean isInitialized() {
		return initialized;
	}
}
