/*
 * Row of the nmbb_article table, mapped by ORMLite, plus a helper that prepares a batch of fetched
 * articles. The helper gives an icon to each titled article that lacks one, taking it from the
 * first image whose match accepts the title, and stamps every article with one category.
 */
package com.tordevia.lol.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tordevia.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "nmbb_article")
public class POArticle {
	@DatabaseField(generatedId = true)
	public long _id;
	@DatabaseField
	public String title;
	// 文章的地址
	@DatabaseField
	public String link;
	// 地址的唯一键
	@DatabaseField
	public String key;
	
	// 匹配的图片名称
	@DatabaseField
	public String ext1;
	@DatabaseField
	public String ext2;
	@DatabaseField
	public String ext3;
	
	@DatabaseField
	public String iconUrl;// 图片的url
	
	@DatabaseField
	public String category;
	@DatabaseField
	public String duration;// 时间00:00

	@DatabaseField
	public String publishTime;// 发布时间
	@DatabaseField
	public String visits;// 点击量
	@DatabaseField
	public String summary;

	public String youku_vid;
	public POArticle() {
		
	}
	
	public POArticle(String title, String link) {
		this.title = title;
		this.link = link;
	}
	/**
	 * Mutates the items of result in place; the image list is scanned in order, so when several
	 * images match a title the earliest one wins.
	 */
	public static void replaceImages(ArrayList<POImage> mAssetsImageMap,List<POArticle> result,String category) {
		for (POArticle item : result) {
			String title = item.title;
			// Articles that already have an icon URL, or have no title, keep their icon and ext1
			// untouched.
			if (title != null && StringUtils.isEmpty(item.iconUrl)) {
				for (POImage img : mAssetsImageMap) {
					if (img.match(title)) {
						// Points at a local folder, e.g. an image with src "a.png" gives
						// "img_icon/a.png".
						item.iconUrl = "img_icon/" + img.src;
						item.ext1 = img.name;
						break;
					}
				}
			}
			// Runs for every article, including those skipped above, and overwrites any category
			// already set.
			item.category = category;
		}
	}
}
