/*
 * Fetches Youku video data: resolving a video id to stream URLs, listing a user's uploads and
 * running a keyword search. getVideoByVid asks a remote resolver for JSON stream info and always
 * returns a POVideo, falling back to one built from the bare vid. The two list methods fetch HTML,
 * select result blocks by class and fill POArticle entries with key, title, icon, duration, visits
 * and publish time, dropping incomplete or filtered entries.
 */
package com.tordevia.lol.parse;

import com.tordevia.core.log.Logger;
import com.tordevia.core.utils.HttpUtils;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.lol.po.POArticle;
import com.tordevia.lol.po.POVideo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ParseYouku extends ParseBase {

	public static POVideo getVideoByVid(final String vid) {
		POVideo video = null;
		try {
			String link = String.format("http://api.flvxz.com/site/youku/vid/%s/jsonp/purejson/ftype/m3u8/", vid);
			String body = getRequestString(link);
			if (!StringUtils.isEmpty(body)) {
				JSONArray ja = new JSONArray(body);
				if (ja != null && ja.length() > 0) {
					video = new POVideo();

					// Element 0 is taken as the mp4 stream and element 1, where there is one, as hd;
					// each uses the "furl" of its first file.
					final JSONObject mp4 = ja.optJSONObject(0);
					final JSONObject hd = ja.optJSONObject(1);

					video.title = mp4.optString("title");
					video.m3u8_mp4 = mp4.optJSONArray("files").optJSONObject(0).optString("furl");
					// With a one-element array m3u8_hd stays null, while url and m3u8 both get the
					// mp4 address.
					video.m3u8_hd = hd == null ? null : hd.optJSONArray("files").optJSONObject(0).optString("furl");
					video.url = video.m3u8_mp4;
					video.m3u8 = video.m3u8_mp4;
					return video;
				}
			}
		} catch (JSONException e) {
			Logger.e(e);
		} catch (Exception e) {
			Logger.e(e);
		}

		// Reached on an empty body, an empty array or any exception, so callers get a POVideo
		// built only from the vid rather than null.
		video = new POVideo(vid);
		return video;
	}

	public static List<POArticle> parseVideo(String username, String category, int v_page, int page_num)
			throws IOException {
		ArrayList<POArticle> items = new ArrayList<POArticle>(20);

		// v_page and page_num go into the ajax listing query as given, with page_order fixed at 1.
		String link = String.format(
				"http://www.youku.com/u/%s/videos/fun_ajaxload/?v_page=%d&page_num=%d&page_order=1", username, v_page,
				page_num);

		String res = HttpUtils.GetWebContent(link, "utf-8", 10000);
		Document doc = Jsoup.parse(res);
		if (doc != null) {

			Elements tags = doc.getElementsByClass("yk-col4");
			if (tags != null && tags.size() > 0) {

				for (Element el : tags) {
					POArticle c = new POArticle();

					Elements v_tags = el.getElementsByTag("img");
					if (v_tags != null && v_tags.size() > 0) {
						Element img = v_tags.get(0);
						c.iconUrl = img.attr("src");
						c.title = img.attr("title");
					}

					v_tags = el.getElementsByClass("v-link");
					if (v_tags != null && v_tags.size() > 0) {
						// The key is taken from the first child's href, between "id_" and ".html".
						c.key = StringUtils.substring(v_tags.get(0).child(0).attr("href"), "id_", ".html");
					}

					v_tags = el.getElementsByClass("v-time");
					if (v_tags != null && v_tags.size() > 0) {
						c.duration = v_tags.get(0).text();
					}

					// The publish time comes from the block's own c_time attribute, not from a
					// child element.
					c.publishTime = el.attr("c_time");

					v_tags = el.getElementsByClass("v-num");
					if (v_tags != null && v_tags.size() > 0) {
						c.visits = v_tags.get(0).text();
					}

					c.category = category;

					// Blocks lacking a key, icon or title are dropped, so a page holding no video
					// blocks yields an empty list.
					if (!StringUtils.isEmpty(c.key) && !StringUtils.isEmpty(c.iconUrl)
							&& !StringUtils.isEmpty(c.title)) {
						items.add(c);
					}
				}
			}
		}
		return items;
	}

	public static List<POArticle> searchVideo(String keyword, int pageIndex, boolean autoSearch, String soku_filter)
			throws IOException {
		List<POArticle> items = new ArrayList<POArticle>(20);

		// Prefix the URL-encoded "英雄联盟" unless the keyword opts out
		keyword = autoSearch && !keyword.contains("啦啦啦德玛西亚") ? ("%E8%8B%B1%E9%9B%84%E8%81%94%E7%9B%9F+" + StringUtils.encode(keyword))
				: (StringUtils.encode(keyword));

		// With autoSearch the encoded keyword follows the prefix after a "+"; soku_filter is
		// appended unencoded, so it must already be URL-safe.
		String link = "http://www.soku.com/search_video/q_" + keyword + soku_filter + "_cateid_99_page_" + pageIndex
				+ "?sfilter=1";

		String res = HttpUtils.GetWebContent(link, "utf-8", 10000);
		Document doc = Jsoup.parse(res);
		if (doc != null) {

			Elements tags = doc.getElementsByClass("v");
			if (tags != null) {

				Iterator<Element> it = tags.iterator();
				while (it.hasNext()) {
					Element el = it.next();
					POArticle c = new POArticle();
					c.iconUrl = getNodeAttr(el.getElementsByTag("img"), "src");
					Elements v_tags = el.getElementsByClass("v-link");
					if (v_tags != null && v_tags.size() > 0) {
						Element anchor = v_tags.get(0).child(0);
						c.key = anchor.attr("_log_vid");
						c.title = anchor.attr("title");
					}
					c.duration = getNodeText(el.getElementsByClass("v-time"));
					v_tags = el.getElementsByClass("v-meta-data");
					// Visits and publish time are read only when a result has exactly three
					// meta-data blocks, taking the second and third.
					if (v_tags != null && v_tags.size() == 3) {
						c.visits = getNodeText(v_tags.get(1).getElementsByTag("span"));
						c.publishTime = getNodeText(v_tags.get(2).getElementsByTag("span"));
					}

					// A result without a v-link anchor keeps a null title and is dropped, as is
					// any title containing the marker text.
					if (c.title != null && !c.title.contains("该视频已被发布者加密")) {
						items.add(c);
					}
				}
			}
		}
		return items;
	}

}
