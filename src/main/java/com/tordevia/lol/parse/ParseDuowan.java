/*
 * Fetches hero, item, video and article data from one site's JSON endpoints and HTML pages and
 * turns each entry into POArticle, POVideo or POHeroChuZhuang objects. JSON methods read one array
 * from the response and copy a few fields from each object. HTML methods parse with Jsoup and walk
 * fixed ids, classes and attributes. The tag-page methods all go through the private parse, which
 * builds the page URL from a base and a page number. The hero strategy and video methods share a
 * two-hop path: first the video index page, then the hero's own page, found by image alt text.
 */
package com.tordevia.lol.parse;

import com.tordevia.core.log.Logger;
import com.tordevia.core.utils.HttpUtils;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.lol.po.POArticle;
import com.tordevia.lol.po.POHeroChuZhuang;
import com.tordevia.lol.po.POVideo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ParseDuowan extends ParseBase {

	/**
	 * Tag page bases without an extension; parse appends ".html" for page 1 or "_N.html" for later
	 * pages.
	 */
	private static final String URL_NEWS_INFO = "http://lol.duowan.com/tag/172578469745";
	private static final String URL_CHANGELOG = "http://lol.duowan.com/tag/136318484427";
	private static final String URL_NEWS = "http://lol.duowan.com/tag/186156833217";
	private static final String URL_STRATEGY = "http://lol.duowan.com/tag/136318214904";

	/**
	 * Reads the "all" array of the heroes endpoint into articles, taking the title from "title"
	 * and the summary from "cnName"; optString yields an empty string for a missing key.
	 * Non-object entries are skipped, and an empty response gives an empty list. Network and
	 * JSON-construction errors reach the caller.
	 */
	public static List<POArticle> parseWeekAll() throws IOException, JSONException {
		List<POArticle> list = new ArrayList<POArticle>(10);
		String url = "http://lolbox.duowan.com/phone/apiHeroes.php";
		String result = HttpUtils.GetWebContent(url, "utf-8", 10000);
		if (!StringUtils.isEmpty(result)) {
			JSONObject json = new JSONObject(result);
			if (null != json) {
				JSONArray all = json.optJSONArray("all");
				if (null != all) {
					int size = all.length();
					for (int i = 0; i < size; i++) {
						JSONObject item = all.optJSONObject(i);
						if (null != item) {
							POArticle obj = new POArticle();
							obj.title = item.optString("title");
							obj.summary = item.optString("cnName");
							list.add(obj);
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * Same endpoint and mapping as parseWeekAll, but reads the "free" array; each call fetches the
	 * response again, so calling both costs two requests.
	 */
	public static List<POArticle> parseWeekFree() throws IOException, JSONException {
		List<POArticle> list = new ArrayList<POArticle>(10);
		String url = "http://lolbox.duowan.com/phone/apiHeroes.php";
		String result = HttpUtils.GetWebContent(url, "utf-8", 10000);
		if (!StringUtils.isEmpty(result)) {
			JSONObject json = new JSONObject(result);
			if (null != json) {
				JSONArray free = json.optJSONArray("free");
				if (null != free) {
					int size = free.length();
					for (int i = 0; i < size; i++) {
						JSONObject item = free.optJSONObject(i);
						if (null != item) {
							POArticle obj = new POArticle();
							obj.title = item.optString("title");
							obj.summary = item.optString("cnName");
							list.add(obj);
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * Reads a top-level JSON array of items for the tag, which goes into the query as given. The
	 * icon path is built from the id: id 3001 gives the file 3001_64x64.png, and a missing id
	 * reads as 0 through optInt. Fetch and parse errors are logged and give an empty list instead
	 * of an exception.
	 */
	public static ArrayList<POArticle> queryItems(String tag) {
		String url = String.format("http://lolbox.duowan.com/phone/apiZBItemList.php?tag=%s", tag);
		ArrayList<POArticle> list = new ArrayList<POArticle>();
		try {
			String json = HttpUtils.GetWebContent(url, "utf-8", 10000);
			if (!StringUtils.isEmpty(json)) {
				JSONArray array = new JSONArray(json);
				if (null != array) {
					int size = array.length();
					for (int i = 0; i < size; i++) {
						JSONObject item = array.optJSONObject(i);
						if (null != item) {
							POArticle article = new POArticle();
							article._id = item.optInt("id");
							article.title = item.optString("text");
							article.iconUrl = "http://img.lolbox.duowan.com/zb/" + article._id + "_64x64.png";
							list.add(article);
						}
					}
				}
			}
		} catch (IOException e) {
			Logger.e(e);
		} catch (JSONException e) {
			Logger.e(e);
		}
		return list;
	}

	/**
	 * Both names are encoded before they go into the query. Only the "mostUsed" array is read;
	 * each entry keeps the English name in ext1 and gets the same fixed category string. Errors
	 * are logged and give an empty list.
	 */
	public static ArrayList<POArticle> queryMyHeroes(String serverName, String playerName) {
		String url = String.format("http://lolbox.duowan.com/phone/apiMyHeroes.php?serverName=%s&target=%s", StringUtils.encode(serverName),
				StringUtils.encode(playerName));
		ArrayList<POArticle> list = new ArrayList<POArticle>();
		try {
			String json = HttpUtils.GetWebContent(url, "utf-8", 10000);
			if (!StringUtils.isEmpty(json)) {
				JSONObject source = new JSONObject(json);
				if (null != source) {
					JSONArray array = source.optJSONArray("mostUsed");
					if (null != array) {
						int size = array.length();
						for (int i = 0; i < size; i++) {
							JSONObject item = array.optJSONObject(i);
							if (null != item) {
								POArticle article = new POArticle();
								article.title = item.optString("title");
								article.summary = item.optString("cnName");
								article.ext1 = item.optString("enName");
								article.category = "article_cache_hero_most_user";
								list.add(article);
							}
						}
					}
				}
			}
		} catch (IOException e) {
			Logger.e(e);
		} catch (JSONException e) {
			Logger.e(e);
		}
		return list;
	}

	/**
	 * Checks three embed-URL forms in a fixed order. On the first match it takes the text between
	 * that prefix and its terminator as the video id for ParseYouku.getVideoByVid, so a page
	 * holding several forms uses the earliest one in this order. An empty page, no match or a
	 * fetch failure gives null. On failure the page text is logged first; it is still empty if the
	 * fetch itself threw.
	 */
	public static POVideo parseHeroYoukuVideo(String link) {
		String html = "";
		try {
			html = HttpUtils.GetWebContent(link, "utf-8", 10000);
			if (!StringUtils.isEmpty(html)) {
				if (html.indexOf("http://player.youku.com/player.php/sid/") > -1) {
					String vid = substring(html, "http://player.youku.com/player.php/sid/", ".swf");
					return ParseYouku.getVideoByVid(vid);
				} else if (html.indexOf("http://player.youku.com/player.php/partnerid/XMTAwNA==/sid/") > -1) {
					String vid = substring(html, "http://player.youku.com/player.php/partnerid/XMTAwNA==/sid/", "/v.swf");
					return ParseYouku.getVideoByVid(vid);
				} else if (html.indexOf("http://static.youku.com/v1.0.0025/v/swf/qplayer.swf?VideoIDS=") > -1) {
					String vid = substring(html, "http://static.youku.com/v1.0.0025/v/swf/qplayer.swf?VideoIDS=", "&");
					return ParseYouku.getVideoByVid(vid);
				}
			}
		} catch (IOException e) {
			if (null != html)
				Logger.i(html);
			Logger.e(e);
		}
		return null;
	}

	/**
	 * Makes three fetches in sequence: the video index, the hero page found through the first
	 * element whose alt equals heroCnName, and the strategy list linked from a tab next to the
	 * selected one. Any missing step returns the list while it is still empty. pageIndex changes
	 * only the hero page URL, not the strategy link followed from it.
	 */
	public static ArrayList<POArticle> parseHeroStrategy(String heroCnName, int pageIndex, String category) throws IOException {
		ArrayList<POArticle> list = new ArrayList<POArticle>();
		String url = "http://lol.duowan.com/v/";
		String html = HttpUtils.GetWebContent(url, "utf-8", 10000);
		Document doc = Jsoup.parse(html);
		if (null != doc) {
			Elements alls = doc.getElementsByAttributeValue("alt", heroCnName);
			if (null != alls && alls.size() > 0) {
				// The parent of the element with the matching alt is taken as the link whose href
				// is the hero page.
				url = alls.get(0).parent().attr("href");
				if (pageIndex > 1) {
					// Page numbers above 1 insert a suffix before the extension: "hero.html" with
					// pageIndex 3 becomes "hero_3.html". replace acts on every ".html" in the URL.
					url = url.replace(".html", "_" + pageIndex + ".html");
				}
				html = HttpUtils.GetWebContent(url, "utf-8", 10000);
				doc = Jsoup.parse(html);
				if (null != doc) {
					alls = doc.getElementsByClass("hover");
					if (null != alls && alls.size() > 0) {
						// Only the two siblings after the selected tab are checked for the
						// strategy label; a missing one ends with the empty list.
						Element child = alls.get(0).nextElementSibling();
						if (child == null) {
							return list;
						}
						Elements links = child.getElementsByTag("a");
						String strtext = getNodeText(links);
						if ("英雄攻略".equals(strtext)) {
							url = getNodeAttr(links, "href");
						} else {
							child = child.nextElementSibling();
							if (child == null) {
								return list;
							}
							links = child.getElementsByTag("a");
							strtext = getNodeText(links);
							if ("英雄攻略".equals(strtext)) {
								url = getNodeAttr(links, "href");
							} else {
								return list;
							}
						}
						html = HttpUtils.GetWebContent(url, "utf-8", 10000);
						doc = Jsoup.parse(html);
						if (null != doc) {
							Element eleList = doc.getElementById("list");
							if (null != eleList) {
								Elements eleLis = eleList.getElementsByTag("li");
								if (null != eleLis) {
									for (Element ele : eleLis) {
										POArticle item = new POArticle();
										Elements eleAs = ele.getElementsByTag("a");
										if (null != eleAs && eleAs.size() > 0) {
											Element eleA = eleAs.get(0);
											// The host is prepended to each href; an li without a
											// link is still added, with link and title unset.
											item.link = "http://lol.duowan.com" + eleA.attr("href");
											item.title = eleA.attr("title");
										}
										item.category = category;
										list.add(item);
									}
								}
							}
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * Shares the first two fetches with parseHeroStrategy, including the page suffix rule. It then
	 * reads the li entries of the first video block on the hero page itself, so it needs one
	 * request fewer.
	 */
	public static ArrayList<POArticle> parseHeroVideo(String heroCnName, int pageIndex, String category) throws IOException {
		ArrayList<POArticle> list = new ArrayList<POArticle>();
		String url = "http://lol.duowan.com/v/";
		String html = HttpUtils.GetWebContent(url, "utf-8", 10000);
		Document doc = Jsoup.parse(html);
		if (null != doc) {
			Elements alls = doc.getElementsByAttributeValue("alt", heroCnName);
			if (null != alls && alls.size() > 0) {
				url = alls.get(0).parent().attr("href");
				if (pageIndex > 1) {
					url = url.replace(".html", "_" + pageIndex + ".html");
				}
				html = HttpUtils.GetWebContent(url, "utf-8", 10000);
				doc = Jsoup.parse(html);

				if (null != doc) {
					// getElementsByAttributeValue compares the whole class attribute, so only an
					// element whose class text is exactly these names with this spacing matches,
					// not one that merely has one of the classes.
					alls = doc.getElementsByAttributeValue("class", "pic clearfix  mb15");
					if (null != alls && alls.size() > 0) {
						Elements eleLis = alls.get(0).getElementsByTag("li");
						if (null != eleLis) {
							for (Element ele : eleLis) {
								POArticle item = new POArticle();
								Elements eleAs = ele.getElementsByTag("a");
								if (null != eleAs && eleAs.size() > 0) {
									Element eleA = eleAs.get(0);
									item.link = "http://lol.duowan.com" + eleA.attr("href");
									item.title = eleA.attr("title");
								}
								item.iconUrl = getNodeAttr(ele.getElementsByTag("img"), "src");
								item.category = category;
								list.add(item);
							}
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * Each of these five entry points only fixes the tag base; paging and parsing are left to
	 * parse.
	 */
	public static List<POArticle> parseStrategyComprehensive(int pageIndex, String category) throws IOException {
		return parse("http://lol.duowan.com/tag/131563991792", pageIndex, category);
	}

	public static List<POArticle> parseNewsInfo(int pageIndex, String category) throws IOException {
		return parse(URL_NEWS_INFO, pageIndex, category);
	}

	public static List<POArticle> parseChangelog(int pageIndex, String category) throws IOException {
		return parse(URL_CHANGELOG, pageIndex, category);
	}

	public static List<POArticle> parseNews(int pageIndex, String category) throws IOException {
		return parse(URL_NEWS, pageIndex, category);
	}

	public static List<POArticle> parseStrategy(int pageIndex, String category) throws IOException {
		return parse(URL_STRATEGY, pageIndex, category);
	}

	/**
	 * Builds the page URL, then maps each li under the element with id "list" to an article: the
	 * host-prefixed href, the title attribute, and span text as the publish time. A page index of
	 * 0 or below falls into the suffix branch, so 0 gives "_0.html". A page without the list
	 * element gives an empty list, and fetch errors reach the caller.
	 */
	private static List<POArticle> parse(String urlBase, int pageIndex, String category) throws IOException {
		List<POArticle> list = new ArrayList<POArticle>(20);
		String url = urlBase;
		if (pageIndex == 1) {
			url += ".html";
		} else {
			// http://lol.duowan.com/tag/136318214904_2.html
			url += "_" + pageIndex + ".html";
		}
		String html = HttpUtils.GetWebContent(url, "utf-8", 10000);
		Document doc = Jsoup.parse(html);
		if (null != doc) {
			Element eleList = doc.getElementById("list");
			if (null != eleList) {
				Elements eleLis = eleList.getElementsByTag("li");
				if (null != eleLis) {
					for (Element ele : eleLis) {
						POArticle item = new POArticle();
						Elements eleAs = ele.getElementsByTag("a");
						if (null != eleAs && eleAs.size() > 0) {
							Element eleA = eleAs.get(0);
							item.link = "http://lol.duowan.com" + eleA.attr("href");
							item.title = eleA.attr("title");
						}
						item.publishTime = getNodeText(ele.getElementsByTag("span"));
						item.category = category;
						list.add(item);
					}
				}
			}
		}
		return list;
	}

	/**
	 * Reads a top-level JSON array for the hero, with a limit of 7 in the query, and hands each
	 * entry to the POHeroChuZhuang constructor, passing null for a non-object entry. An empty
	 * response makes the JSONArray constructor throw. That error, like a fetch error, is logged
	 * and gives an empty list.
	 */
	public static ArrayList<POHeroChuZhuang> parseChuZhuang(String heroEnName) {
		String url = "http://db.duowan.com/lolcz/img/ku11/api/lolcz.php?championName=" + heroEnName + "&limit=7";
		ArrayList<POHeroChuZhuang> list = new ArrayList<POHeroChuZhuang>();
		try {
			String text = HttpUtils.GetWebContent(url, "utf-8", 10000);
			JSONArray array = new JSONArray(text);
			if (null != array) {
				int size = array.length();
				for (int i = 0; i < size; i++) {
					list.add(new POHeroChuZhuang(array.optJSONObject(i)));
				}
			}
		} catch (IOException e) {
			Logger.e(e);
		} catch (JSONException e) {
			Logger.e(e);
		}
		return list;
	}

}
