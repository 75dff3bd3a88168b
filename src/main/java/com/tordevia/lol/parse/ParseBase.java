/*
 * Scraper classes inherit these helpers. They read the text or an attribute of a jsoup match, cut
 * a string between two markers, and fetch a page decoded as utf-8 through HttpUtils.
 */
package com.tordevia.lol.parse;

import com.tordevia.core.utils.HttpUtils;
import com.tordevia.core.utils.StringUtils;

import java.io.IOException;

import org.jsoup.select.Elements;

/**
 * Helpers shared by the scrapers. The node readers give "" rather than null.
 */
public class ParseBase {

	protected static String getNodeText(Elements elements) {
		return getNodeText(elements, 0);
	}

	protected static String getNodeText(Elements elements, int index) {
		// A null list or an index past the end gives "" instead of throwing, so optional nodes can
		// be read blindly; e.g. two matches with index 2 yields "".
		if (elements == null || elements.size() <= index) {
			return "";
		}
		return elements.get(index).text();
	}

	protected static String getNodeAttr(Elements elements, String attr) {
		if (elements == null || elements.isEmpty()) {
			return "";
		}
		return elements.get(0).attr(attr);
	}

	protected static String substring(String src, String begin, String end) {
		return StringUtils.substring(src, begin, end);
	}

	protected static String getRequestString(String url) throws IOException {
		return HttpUtils.GetWebContent(url, "utf-8", 10000);
	}
}
