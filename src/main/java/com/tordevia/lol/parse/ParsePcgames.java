/*
 * Scrapes paged article lists from one site's HTML pages, fetched as gb2312, into POArticle
 * objects. The four public methods fix a base path and pass it with the page number to parse,
 * which does the fetch and the Jsoup walk.
 */
package com.tordevia.lol.parse;

import com.tordevia.core.utils.HttpUtils;
import com.tordevia.lol.po.POArticle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ParsePcgames extends ParseBase {

	private static final String URL_NEWS = "http://wangyou.pcgames.com.cn/zhuanti/lol/news/index";
	private static final String URL_STRATEGY = "http://wangyou.pcgames.com.cn/zhuanti/lol/gonglue/yxyanjiu/index";

	public static List<POArticle> parseStrategyComprehensive(int mPage, String category) throws IOException {
		return parse("http://wangyou.pcgames.com.cn/zhuanti/lol/gonglue/zsyanjiu/index", mPage, category);
	}

	public static List<POArticle> parseNewsInfo(int mPage, String category) throws IOException {
		// http://wangyou.pcgames.com.cn/zhuanti/lol/news/guowai/index_2.html
		return parse("http://wangyou.pcgames.com.cn/zhuanti/lol/news/guowai/index", mPage, category);
	}

	public static List<POArticle> parseNews(int pageIndex, String category) throws IOException {
		return parse(URL_NEWS, pageIndex, category);
	}

	public static List<POArticle> parseStrategy(int pageIndex, String category) throws IOException {
		return parse(URL_STRATEGY, pageIndex, category);
	}

	/**
	 * The suffix is added for every page, so page 1 requests "index_1.html" and a plain
	 * "index.html" is never built. Only the first element with class "artList" is read. Each li
	 * gives one article: the href is kept as found, the icon comes from the img src, the publish
	 * time from getNodeText with index 1 and the summary from the "intro" element. An li without a
	 * link is still added, with link and title unset.
	 */
	public static List<POArticle> parse(String url, int pageIndex, String category) throws IOException {
		List<POArticle> list = new ArrayList<POArticle>(20);
		String html = HttpUtils.GetWebContent(url + "_" + pageIndex + ".html", "gb2312", 10000);
		Document doc = Jsoup.parse(html);

		if (null != doc) {
			Elements alls = doc.getElementsByClass("artList");
			if (null != alls && alls.size() > 0) {
				alls = alls.get(0).getElementsByTag("li");
				if (null != alls) {
					for (Element ele : alls) {
						POArticle item = new POArticle();
						Elements eleAs = ele.getElementsByTag("a");
						if (null != eleAs && eleAs.size() > 0) {
							Element eleA = eleAs.get(0);
							item.link = eleA.attr("href");
							item.title = eleA.attr("title");
						}
						item.iconUrl = getNodeAttr(ele.getElementsByTag("img"), "src");
						item.publishTime = getNodeText(ele.getElementsByTag("span"), 1);
						item.summary = getNodeText(ele.getElementsByClass("intro"));
						item.category = category;
						list.add(item);
					}
				}
			}
		}
		return list;
	}

}
