/*
 * Asks the package manager for the named package's info; a NameNotFoundException means it is not
 * installed and gives false.
 */
package com.tordevia.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApplicationUtils {

	public static boolean checkAppExist(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
