/*
 * Longitude and latitude are bisected alternately, starting with longitude, adding one bit per
 * step. Every five bits emit one BASE32 character, giving 60 bits in all.
 */
package com.tordevia.parse;

/**
 * Base-32 geohash of a position, 12 characters long; nearby places share a prefix.
 */
public class Geohash {

	private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

	public static String encode(double latitude, double longitude) {
		double[] lat = { -90, 90 };
		double[] lon = { -180, 180 };
		StringBuilder hash = new StringBuilder();
		boolean even = true;
		int bit = 0, ch = 0;
		while (hash.length() < 12) {
			double[] range = even ? lon : lat;
			double value = even ? longitude : latitude;
			double mid = (range[0] + range[1]) / 2;
			ch <<= 1;
			// A value equal to the midpoint goes to the upper half; e.g. longitude 0 on the first
			// step gives bit 1.
			if (value >= mid) {
				ch |= 1;
				range[0] = mid;
			} else {
				range[1] = mid;
			}
			even = !even;
			if (++bit == 5) {
				hash.append(BASE32.charAt(ch));
				bit = 0;
				ch = 0;
			}
		}
		return hash.toString();
	}
}
