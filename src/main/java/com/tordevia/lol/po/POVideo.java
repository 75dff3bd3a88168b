/*
 * Holds a video's title, id and the stream URLs of several formats. One constructor derives an
 * m3u8 address from the id, and a static helper reads one URL out of a JSON segment map.
 */
package com.tordevia.lol.po;

import org.json.JSONArray;
import org.json.JSONObject;

public class POVideo {
	
	public String title;
	public String m3u8_hd;
	public String mp4;
	public String m3u8;
	public String m3u8_hd3;
	public String _3gphd;
	public String hd2;
	public String url;
	public String vid;
	public String m3u8_mp4;

	public POVideo() {}
	/**
	 * Builds the address from vid, e.g. vid "abc" gives ".../vid/abc/type/mp4/v.m3u8". A null vid
	 * puts the text "null" in the URL.
	 */
	public POVideo(String vid) {
		this.vid = vid;
		m3u8 = "http://v.youku.com/player/getRealM3U8/vid/" + vid + "/type/mp4/v.m3u8";
	}
	/**
	 * Returns the "url" of the first object in the array under key. It returns "" when the key is
	 * missing, the array is empty, or its first item is not an object.
	 */
	private static String getUrl(JSONObject segs, String key) {
		JSONArray mp4s = segs.optJSONArray(key);
		if (mp4s != null && mp4s.length() > 0) {
			JSONObject mp4 = mp4s.optJSONObject(0);
			if (mp4 != null) {
				return mp4.optString("url");
			}
		}
		return "";
	}
}
