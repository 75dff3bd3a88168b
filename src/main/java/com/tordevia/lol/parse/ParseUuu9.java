/*
 * Scrapes hero strategy and hero video listings from gb2312-encoded pages, and resolves an
 * article's embedded Youku player to a playable video. Both list methods fetch a page, take the
 * second element with class "content" and turn each anchor inside it into a POArticle with its
 * href, title, first image src and the caller's category. parseHeroYoukuVideo reads the player sid
 * from an article page, falling back to its "_2" page, and hands the sid to
 * ParseYouku.getVideoByVid.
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

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ParseUuu9 extends ParseBase {

	public static ArrayList<POArticle> parseHeroStrategy(String link, int pageIndex, String category) throws IOException {
		ArrayList<POArticle> list = new ArrayList<POArticle>(20);
		// Page 1 is the bare link and later pages get a zero-based suffix, so pageIndex 3 on
		// ".../list" fetches ".../list/2.shtml".
		if (pageIndex != 1) {
			link += "/" + (pageIndex - 1) + ".shtml";
		}
		Logger.i(link);

		String res = HttpUtils.GetWebContent(link, "gb2312", 10000);
		Document doc = Jsoup.parse(res);
		if (doc != null) {
			Elements contents = doc.getElementsByClass("content");

			// The first "content" block is skipped; a page with fewer than two such blocks gives
			// an empty list.
			if (contents != null && contents.size() > 1) {
				contents = contents.get(1).getElementsByTag("a");
				if (contents != null) {

					Iterator<Element> it = contents.iterator();
					while (it.hasNext()) {
						Element el = it.next();
						POArticle c = new POArticle();
						c.iconUrl = getNodeAttr(el.getElementsByTag("img"), "src");
						c.link = el.attr("href");
						c.title = el.attr("title");
						c.category = category;
						list.add(c);
					}
				}
			}
		}
		return list;
	}

	public static ArrayList<POArticle> parseHeroVideo(String link, int pageIndex, String category) throws IOException {
		ArrayList<POArticle> list = new ArrayList<POArticle>(20);
		// Video listings are read as a single page, so any other index returns an empty list
		// without a network call.
		if (pageIndex != 1) {
			return list;
		}

		String res = HttpUtils.GetWebContent(link, "gb2312", 10000);
		Document doc = Jsoup.parse(res);
		if (doc != null) {
			Elements contents = doc.getElementsByClass("content");

			if (contents != null && contents.size() > 1) {
				contents = contents.get(1).getElementsByTag("a");
				if (contents != null) {

					Iterator<Element> it = contents.iterator();
					while (it.hasNext()) {
						Element el = it.next();
						POArticle c = new POArticle();

						c.link = el.attr("href");
						c.title = el.attr("title");
						c.iconUrl = getNodeAttr(el.getElementsByTag("img"), "src");

						c.category = category;
						list.add(c);
					}
				}
			}
		}
		return list;
	}

	public static POVideo parseHeroYoukuVideo(String link) {
		String res = null;
		try {
			res = HttpUtils.GetWebContent(link, "utf-8", 10000);
			if (!StringUtils.isEmpty(res)) {
				if (res.indexOf("src=\"http://player.youku.com/player.php/sid/") > -1) {
					// The sid is the text between the player URL prefix and "/v.swf" in the
					// embed's src.
					String vid = substring(res, "src=\"http://player.youku.com/player.php/sid/", "/v.swf");
					return ParseYouku.getVideoByVid(vid);
				} else {
					// The player may sit on the article's second page
					link = link.replace(".shtml", "_2.shtml");
					if (!StringUtils.isEmpty(link)) {
						res = HttpUtils.GetWebContent(link, "utf-8", 10000);
						if (!StringUtils.isEmpty(res)) {
							String vid = substring(res, "src=\"http://player.youku.com/player.php/sid/", "/v.swf");
							// Unlike the first-page branch, the fallback checks the extracted sid
							// for emptiness before resolving it.
							if (!StringUtils.isEmpty(vid)) {
								return ParseYouku.getVideoByVid(vid);
							}
						}
					}
				}
			}
		} catch (IOException e) {
			Logger.e(e);
		} catch (Exception e) {
			Logger.e(e);
		}
		// Null means an empty first page, no sid on the fallback page, or a caught exception; once
		// a sid is found getVideoByVid never yields null.
		return null;
	}
}
