/*
 * Scrapes article and video listings from a news site's list pages into POArticle objects with
 * Jsoup, and resolves a video page to a POVideo. Each list method fetches one page as UTF-8
 * through HttpUtils and builds the page URL from a base and a page index starting at 1. Each
 * returns a list that may be empty but is never null. Network errors from the list methods
 * propagate as IOException, while the video lookup catches them and returns null. The helpers
 * getNodeText, getNodeAttr and substring come from ParseBase.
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

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Parse178 extends ParseBase {
	
	/**
	 * Base list URLs with no extension; parse() appends the page suffix and ".html".
	 */
	final static String URL_NEWS = "http://lol.178.com/list/97354098909"; // 新闻
	
	final static String URL_BISAI = "http://lol.178.com/list/bisai"; // 新闻
	
	final static String URL_STRATEGY = "http://lol.178.com/list/strategy"; // 攻略
	
	final static String URL_CHANGELOG = "http://lol.178.com/list/official"; // 更新日志
		


	/**
	 * Page 1 fetches the URL as given, while page 3 becomes url + "/index_3.html". Each "bg" block
	 * yields an article only if it has a "q7" element, whose first href and text give the link and
	 * title.
	 */
	public static ArrayList<POArticle> parseHeroStrategy(String url, int pageIndex, String category)
			throws IOException {
		ArrayList<POArticle> result = new ArrayList<POArticle>(20);
		
		if(pageIndex != 1){
			url += "/index_"+pageIndex+".html";
		}
		
		Document doc = Jsoup.parse(HttpUtils.GetWebContent(url, "utf-8", 10000));
		if (doc != null) {
			Elements list = doc.getElementsByClass("bg");
			if(list != null){
				POArticle item = null;
				for (Element e : list) {
					item = new POArticle();
					item.publishTime = getNodeText(e.getElementsByTag("p"));
					
					Elements contents = e.getElementsByAttributeValue("class", "q7");
					if(contents != null && contents.size() > 0){
						item.link = getNodeAttr(contents, "href");
						item.title = contents.get(0).text();
						item.category = category;
						
						result.add(item);
					}
				}
				return result;
			}
		}
		return result;
	}
	
	/**
	 * Paged like parseHeroStrategy, but reads only the dl entries inside the first
	 * "article-container", and entries without an anchor are dropped.
	 */
	public static ArrayList<POArticle> parseHeroVideo(String url, int pageIndex, String category)
			throws IOException {
		ArrayList<POArticle> result = new ArrayList<POArticle>(20);
		
		if(pageIndex != 1){
			url += "/index_"+pageIndex+".html";
		}
		
		Logger.i(url);
		
		Document doc = Jsoup.parse(HttpUtils.GetWebContent(
				url,
				"utf-8", 10000));
		if(doc != null){
			Elements article = doc.getElementsByClass("article-container");
			if(article != null && article.size() > 0){
				
				Elements list = article.get(0).getElementsByTag("dl");
				if(list != null){
					POArticle item = null;
					for (Element e : list) {
						item = new POArticle();
						// The thumbnail is cut out of the inline style between the
						// background-image url(' and '); markers.
						item.iconUrl = substring(getNodeAttr(
								e.getElementsByClass("imgs-box"), "style"),
								"background-image: url('", "');");
						item.duration = getNodeText(e.getElementsByTag("strong"));
						
						item.publishTime = getNodeText(e.getElementsByTag("b"));
						
						Elements contents = e.getElementsByTag("a");
						if(contents != null && contents.size() > 0){
							item.link = getNodeAttr(contents, "href");
							item.title = getNodeAttr(contents, "title");
							item.category = category;
							
							result.add(item);
						}
					}
					return result;
				}
			}
		}
		return result;
	}
	
	/**
	 * Looks for an embedded player id on the page itself, and otherwise follows the first nofollow
	 * link and looks there; the id found is resolved through ParseYouku.getVideoByVid. Returns
	 * null when neither page has the id or a fetch fails, after logging the content fetched so
	 * far.
	 */
	public static POVideo parseHeroYoukuVideo(String link){
		String content = "";
		try{
			content =HttpUtils.GetWebContent( link, "utf-8", 10000);
			if (!StringUtils.isEmpty(content)) {
				if (content.indexOf("src=\"http://player.youku.com/player.php/sid/") > -1) {
					String vid = substring(content,
							"src=\"http://player.youku.com/player.php/sid/",
							"/v.swf");
					return ParseYouku.getVideoByVid(vid);

				} else {
					String url = "";
					if (!StringUtils.isEmpty(content)) {
						url = substring(content, "<a rel=\"nofollow\" href=\"", "\">");
					}
					if (!StringUtils.isEmpty(url)) {
						content = HttpUtils.GetWebContent(url, "utf-8", 10000);
						if (!StringUtils.isEmpty(content)) {
							String vid = substring(content,
									"src=\"http://player.youku.com/player.php/sid/",
									"/v.swf");
							if (!StringUtils.isEmpty(vid)) {
								return ParseYouku.getVideoByVid(vid);
							}
						}
					}
				}
			}
		}catch(IOException e){
			if(content != null){
				Logger.i(content);
			}
			Logger.e(e);
		}
		return null;
	}
	

	/**
	 * These wrappers differ only in the base list URL they pass to parse().
	 */
	public static List<POArticle> parseStrategyComprehensive(int pageIndex, String category) throws IOException {
		return parse("http://lol.178.com/list/all", pageIndex, category);
	}
	
	public static List<POArticle> parseNewsInfo(int pageIndex, String category) throws IOException {
		return parse(URL_BISAI, pageIndex, category);
	}
	
	public static List<POArticle> parseNews(int pageIndex, String category) throws IOException {
		return parse(URL_NEWS, pageIndex, category);
	}
	
	public static List<POArticle> parseStrategy(int pageIndex, String category) throws IOException {
		return parse(URL_STRATEGY, pageIndex, category);
	}
	
	public static List<POArticle> parseChangelog(int pageIndex, String category) throws IOException {
		return parse(URL_CHANGELOG, pageIndex, category);
	}
	
	/**
	 * Paging differs from the methods above: page 1 becomes url + ".html" and page 2 becomes url +
	 * "_2.html".
	 */
	public static List<POArticle> parse(String url, int pageIndex, String category)
			throws IOException {
		ArrayList<POArticle> result = new ArrayList<POArticle>(20);
		
		if(pageIndex != 1){
			url += "_" + pageIndex + ".html";
		}else{
			url += ".html";
		}
		
		Document doc = Jsoup.parse(HttpUtils.GetWebContent(
				url,
				"utf-8", 10000));
		if (doc != null) {
			// Matches the whole class attribute, so blocks whose classes differ in content or
			// order are not found.
			Elements list = doc.getElementsByAttributeValue("class", "list-section clearfix");
			if(list != null){
				POArticle item = null;
				for (Element e : list) {
					item = new POArticle();
					
					Elements text = e.getElementsByClass("list-section-image");
					if(text != null && text.size() > 0){
						item.iconUrl = getNodeAttr(text.get(0).getElementsByTag("img"),
								"src");
					}
					
					text = e.getElementsByClass("list-section-contents");
					if(text != null && text.size() > 0){
						// Later lookups are scoped to the contents block; blocks without one are
						// dropped, even when an icon was found.
						e = text.get(0);
						
						text = e.getElementsByTag("h2");
						if(text != null && text.size() > 0){
							// Takes the first child of the first h2 as the link. An h2 without a
							// child element holds no link, and its entry is skipped.
							if (text.get(0).children().isEmpty()) {
								continue;
							}
							final Element element = text.get(0).child(0);
							item.link = element.attr("href");
							item.title = element.attr("title");
						}
						
						// Every ".0" is removed from the h5 text; for example, "12.0" becomes
						// "12".
						item.publishTime = getNodeText(e.getElementsByTag("h5")).replace(".0", "");
						item.summary = getNodeText(e.getElementsByTag("p"));
						item.category = category;
						
						result.add(item);
					}
				}
				return result;
			}
		}
		return result;
	}
}
