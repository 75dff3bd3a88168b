/*
 * Calls the site parsers directly against pages written with page(), checking the fields each
 * fills and the page paths they request. Every fetch goes through the proxy that StubTest starts,
 * so a page never written surfaces as an IOException. Two pages are written as GB2312 bytes, and
 * their expected titles only match if the parser decodes them that way.
 */
package com.tordevia.lol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tordevia.lol.parse.Parse178;
import com.tordevia.lol.parse.ParseDuowan;
import com.tordevia.lol.parse.ParsePcgames;
import com.tordevia.lol.parse.ParseUuu9;
import com.tordevia.lol.po.POArticle;

import java.io.IOException;
import java.util.List;

import org.junit.Test;

public class ScraperTest extends StubTest {

	@Test
	public void weekFreeHeroes() throws Exception {
		// parseWeekFree reads the "free" array and parseWeekAll the "all" array; each entry's
		// title becomes title and cnName becomes summary.
		page("lolbox.duowan.com", "phone/apiHeroes.php",
				"{\"free\":[{\"title\":\"寒冰射手\",\"cnName\":\"艾希\"},{\"title\":\"黑暗之女\",\"cnName\":\"安妮\"}],"
						+ "\"all\":[{\"title\":\"迅捷斥候\",\"cnName\":\"提莫\"}]}");
		List<POArticle> free = ParseDuowan.parseWeekFree();
		assertEquals(2, free.size());
		assertEquals("寒冰射手", free.get(0).title);
		assertEquals("安妮", free.get(1).summary);
		assertEquals("提莫", ParseDuowan.parseWeekAll().get(0).summary);
	}

	@Test
	public void newsListAndNextPage() throws Exception {
		// The second section has a heading but no link and one article is expected, so linkless
		// sections are dropped; the date "2014-05-01.0" is expected as "2014-05-01", so text after
		// the date is cut.
		page("lol.178.com", "list/97354098909.html", "<html><body>"
				+ "<div class=\"list-section clearfix\"><div class=\"list-section-image\"><img src=\"http://lol.178.com/a.jpg\"></div>"
				+ "<div class=\"list-section-contents\"><h2><a href=\"http://lol.178.com/201405/1.html\" title=\"新版本上线\">新版本上线</a></h2>"
				+ "<h5>2014-05-01.0</h5><p>版本说明</p></div></div>"
				+ "<div class=\"list-section clearfix\"><div class=\"list-section-contents\"><h2>没有链接</h2></div></div></body></html>");
		// Page 2 lives at the same path with "_2" before the extension, while page 1 uses the bare
		// path.
		page("lol.178.com", "list/97354098909_2.html", "<html><body>"
				+ "<div class=\"list-section clearfix\"><div class=\"list-section-contents\"><h2><a href=\"http://lol.178.com/201404/9.html\" title=\"旧闻\">旧闻</a></h2>"
				+ "<h5>2014-04-01</h5><p></p></div></div></body></html>");
		List<POArticle> news = Parse178.parseNews(1, "information_1_0");
		assertEquals(1, news.size());
		assertEquals("新版本上线", news.get(0).title);
		assertEquals("http://lol.178.com/201405/1.html", news.get(0).link);
		assertEquals("http://lol.178.com/a.jpg", news.get(0).iconUrl);
		assertEquals("2014-05-01", news.get(0).publishTime);
		assertEquals("旧闻", Parse178.parseNews(2, "information_1_0").get(0).title);
	}

	@Test
	public void gb2312ListPage() throws Exception {
		page("wangyou.pcgames.com.cn", "zhuanti/lol/news/index_1.html", ("<ul class=\"artList\"><li><a href=\"http://wangyou.pcgames.com.cn/1.html\" "
				+ "title=\"国服新版本\">x</a><img src=\"http://img.example/1.jpg\"><span>新闻</span><span>12-15</span><p class=\"intro\">简介</p></li></ul>").getBytes("GB2312"));
		POArticle news = ParsePcgames.parseNews(1, "information_2_0").get(0);
		assertEquals("国服新版本", news.title);
		// The expected date is in the second span, so the first span is not taken as the date.
		assertEquals("12-15", news.publishTime);
		assertEquals("简介", news.summary);
	}

	@Test
	public void heroStrategyLists() throws Exception {
		// the selected tab is the last one: no strategy tab, an empty list
		page("lol.duowan.com", "v/", "<a href=\"http://lol.duowan.com/ashe/\"><img alt=\"寒冰射手\"></a>");
		// The hover class marks the selected tab; here it is the last one and no tab is for
		// strategy, so the result is empty.
		page("lol.duowan.com", "ashe/", "<ul><li><a>资料</a></li><li class=\"hover\"><a>视频</a></li></ul>");
		assertTrue(ParseDuowan.parseHeroStrategy("寒冰射手", 1, "video_strategy_0_Ashe").isEmpty());

		// The first "content" block is empty, so the article has to come from the second.
		page("uuu9.example", "ashegl", ("<div class=\"content\"></div><div class=\"content\"><a href=\"http://uuu9.example/1.shtml\" title=\"寒冰攻略\">x</a></div>").getBytes("GB2312"));
		POArticle article = ParseUuu9.parseHeroStrategy("http://uuu9.example/ashegl", 1, "video_strategy_2_Ashe").get(0);
		assertEquals("寒冰攻略", article.title);
		// The category passed in is copied onto every parsed article.
		assertEquals("video_strategy_2_Ashe", article.category);
	}

	@Test(expected = IOException.class)
	public void missingPageThrows() throws Exception {
		// Page 3 was never written, so the request fails and parseNews lets the IOException out.
		Parse178.parseNews(3, "information_1_0");
	}
}
