/*
 * Reads a paged video list from a callback-wrapped JSON endpoint and, separately, turns a page's
 * embedded video id into a POVideo that has only an mp4 address set.
 */
package com.tordevia.lol.parse;

import com.tordevia.core.log.Logger;
import com.tordevia.core.utils.HttpUtils;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.lol.po.POArticle;
import com.tordevia.lol.po.POVideo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParsePlu extends ParseBase {

	/**
	 * The id is the text that substring finds between "?vid=" and the following "&". An empty
	 * page, no id or a fetch failure gives null.
	 */
	public static POVideo parseVideoUrl(String movie_link) {
		String html;
		try {
			html = HttpUtils.GetWebContent(movie_link, "utf-8", 10000);
			String vid = "";
			if (!StringUtils.isEmpty(html)) {
				vid = substring(html, "?vid=", "&");
			}
			if (!StringUtils.isEmpty(vid)) {
				POVideo video = new POVideo();
				video.mp4 = "http://web.qqvideo.tc.qq.com/" + vid + ".mp4";
				return video;
			}
		} catch (IOException e) {
			Logger.e(e);
		}
		return null;
	}

	/**
	 * The response is JSON wrapped in "callback(...)".
	 */
	public static List<POArticle> parseVideo(int pageIndex, String category) throws IOException, JSONException {
		List<POArticle> list = new ArrayList<POArticle>(20);
		// pageIndex goes straight into start-index with 20 results per request; it is not
		// multiplied by the page size.
		String url = "http://lol.tga.plu.cn/api/videos/1111?max-results=20&start-index=" + pageIndex;
		String html = HttpUtils.GetWebContent(url, "utf-8", 10000);
		// Only the wrapper is removed; a ")" inside string values stays.
		html = html.trim().replaceFirst("(?s)^callback\\((.*)\\);?$", "$1");
		JSONObject json = new JSONObject(html);
		JSONObject data = json.optJSONObject("data");
		JSONArray items = data.optJSONArray("items");
		int size = items.length();
		for (int i = 0; i < size; i++) {
			JSONObject item = items.optJSONObject(i);
			POArticle obj = new POArticle();
			obj.title = item.optString("title");
			obj.iconUrl = item.optString("image");
			obj.link = item.optString("url");
			obj.publishTime = item.optString("date");
			obj.category = category;
			list.add(obj);
		}
		return list;
	}

}
