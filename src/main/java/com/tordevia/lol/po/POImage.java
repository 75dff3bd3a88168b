/*
 * Describes one image by several candidate names, and matches a piece of text against them by
 * substring. POArticle.replaceImages uses match to pick an icon for an article title.
 */
package com.tordevia.lol.po;

import com.tordevia.core.utils.StringUtils;

import org.json.JSONObject;

public class POImage {

	public String nameLower;
	public String name;
	public String namecn;
	public String title;
	public String title2;
	public String title3;
	public String type;
	public String src;

	public POImage() {
	}

	/**
	 * This constructor sets only src and type; the name and title fields that match checks stay
	 * null.
	 */
	public POImage(JSONObject item, String url) {
		src = "http://images.example" + url + item.optString("name");
		type = item.optString("type");
	}

	/**
	 * True when key contains any non-empty candidate, checked in the order name, namecn, title,
	 * title2, title3. For example, key "Ahri guide" with name "Ahri" matches. An empty key never
	 * matches.
	 */
	public boolean match(String key) {
		boolean ret = false;
		if (!StringUtils.isEmpty(key)) {
			if (!StringUtils.isEmpty(name) && key.indexOf(name) != -1) {
				ret = true;
			} else if (!StringUtils.isEmpty(namecn)
					&& key.indexOf(namecn) != -1) {
				ret = true;
			} else if (!StringUtils.isEmpty(title) && key.indexOf(title) != -1) {
				ret = true;
			} else if (!StringUtils.isEmpty(title2)
					&& key.indexOf(title2) != -1) {
				ret = true;
			} else if (!StringUtils.isEmpty(title3)
					&& key.indexOf(title3) != -1) {
				ret = true;
			}
		}
		return ret;
	}
}
