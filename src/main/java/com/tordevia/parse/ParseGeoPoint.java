/*
 * Each enabled provider's cached fix is read without asking for a new one, so the result can be
 * stale.
 */
package com.tordevia.parse;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class ParseGeoPoint {

	/**
	 * The newest last-known location of any provider, or null when there is none yet.
	 */
	public static Location getLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				// Fixes are compared by getTime. The comparison is strict, so on a tie the earlier
				// provider's fix is kept.
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException e) {
				// no permission for this provider
			}
		}
		return best;
	}
}
