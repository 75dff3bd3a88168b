/*
 * Drives the launcher's news list from first load to an open article, against pages written with
 * page() before the launcher is built. await() keeps idling the main looper until background loads
 * have changed the list, so each step waits for the count it expects. The offline test relies on
 * its first launch storing the list, because it stops the server before building a second launcher
 * and still expects the same rows.
 */
package com.tordevia.lol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tordevia.core.db.DbHelper;
import com.tordevia.lol.po.POFavorite;
import com.tordevia.lol.ui.FragmentTabsActivity;
import com.tordevia.lol.ui.base.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NewsJobTest extends StubTest {

	/**
	 * Builds a list page with one linked row per title; the link path uses the title's hashCode,
	 * so distinct titles give distinct links, and every row has the same date. For the title "a",
	 * whose hashCode is 97, the row links to /a/97.html.
	 */
	static String duowanList(String... titles) {
		StringBuilder html = new StringBuilder("<ul id=\"list\">");
		for (String title : titles) {
			html.append("<li><a href=\"/a/").append(title.hashCode()).append(".html\" title=\"").append(title)
					.append("\">x</a><span>12-15</span></li>");
		}
		return html.append("</ul>").toString();
	}

	/**
	 * setup() takes the launcher through create, start and resume, so the first tab's list exists;
	 * it is found by the platform list id.
	 */
	private ListView openNews() throws Exception {
		FragmentTabsActivity home = Robolectric.buildActivity(FragmentTabsActivity.class).setup().get();
		return (ListView) home.findViewById(android.R.id.list);
	}

	@Test
	public void readNewsPagesFilterAndOpenAnArticle() throws Exception {
		// The first path and its "_2" sibling feed the first load and the page the scroll appends;
		// the other host's list is read only after the filter switches source.
		page("lol.duowan.com", "tag/186156833217.html", duowanList("版本更新", "比赛回顾"));
		page("lol.duowan.com", "tag/186156833217_2.html", duowanList("旧闻"));
		page("lol.178.com", "list/97354098909.html", "<div class=\"list-section clearfix\"><div class=\"list-section-image\"><img src=\"https://img.example/1.jpg\"></div><div class=\"list-section-contents\">"
				+ "<h2><a href=\"http://lol.178.com/1.html\" title=\"178新闻\">178新闻</a></h2><h5>2014-12-15</h5><p></p></div></div>");
		final ListView news = openNews();
		await(() -> news.getCount() == 2);

		// scrolled to the end, the next page is appended
		scroll(news);
		// The appended page holds one row, so the count goes from 2 to 3 with that row last.
		await(() -> news.getCount() == 3);
		assertEquals("旧闻", title(news, 2));

		// the refresh button fetches the changed site page, past the cache
		page("lol.duowan.com", "tag/186156833217.html", duowanList("新版本"));
		news.getRootView().findViewById(R.id.titleRight).performClick();
		await(() -> news.getCount() == 1 && "新版本".equals(title(news, 0)));

		// the filter dialog switches source, list and title
		View root = news.getRootView();
		root.findViewById(R.id.titleBar).performClick();
		// The filter is the dialog most recently shown, the one the title bar tap opened.
		Dialog filter = ShadowDialog.getLatestDialog();
		filter.findViewById(R.id.filter_radiobutton_from_178).performClick();
		filter.findViewById(R.id.btn_ok).performClick();
		await(() -> news.getCount() == 1 && "178新闻".equals(title(news, 0)));
		assertEquals("178 - 新闻", ((TextView) root.findViewById(R.id.titleText)).getText().toString());
		// its https icon is fetched: the row shows the placeholder meanwhile
		ImageView icon = (ImageView) news.getAdapter().getView(0, null, news).findViewById(R.id.icon);
		assertEquals(R.drawable.list_item_icon_defalut, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// an article opens the web page through the transcoder
		news.performItemClick(news.getChildAt(0), 0, 0);
		Intent open = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
		WebActivity web = Robolectric.buildActivity(WebActivity.class, open).setup().get();
		WebView webView = (WebView) web.findViewById(R.id.webview);
		// The transcoder address carries the article link URL-encoded as its url parameter, so ':'
		// and '/' appear as %3A and %2F.
		assertEquals("http://b2.wap.soso.com/news/detail.jsp?url=http%3A%2F%2Flol.178.com%2F1.html", shadowOf(webView).getLastLoadedUrl());
		// a download link over https opens outside
		shadowOf(webView).getDownloadListener().onDownloadStart("https://lol.178.com/app.apk", "", "", "application/vnd.android.package-archive", 1);
		assertEquals("https://lol.178.com/app.apk", shadowOf(web).getNextStartedActivity().getDataString());

		// kept as a favourite under the page's own address, and shared with title and address
		web.findViewById(R.id.titleRight).performClick();
		PopupWindow menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.menu_favorite).performClick();
		// The favourite is the only row in the table, so the first row returned is the one the
		// menu saved.
		POFavorite favorite = new DbHelper<POFavorite>().queryForAll(POFavorite.class).get(0);
		assertEquals("http://lol.178.com/1.html", favorite.url);
		assertEquals("178新闻", favorite.title);
		menu.getContentView().findViewById(R.id.menu_share).performClick();
		Intent share = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("178新闻 : http://lol.178.com/1.html"));
	}

	@Test
	public void withTheNetworkGoneTheCachedPageShowsWithTheError() throws Exception {
		page("lol.duowan.com", "tag/186156833217.html", duowanList("版本更新", "比赛回顾"));
		// This first launch stores the list that the second launch shows once the server is gone.
		final ListView first = openNews();
		await(() -> first.getCount() == 2);

		server.stop();
		final ListView news = openNews();
		await(() -> news.getCount() == 2);
		long now = SystemClock.uptimeMillis();
		// A press 5 px below the top and a release 5 px above the bottom drag down across the
		// whole list, which starts a reload; with no server it fails, the error toast appears and
		// the two stored rows stay.
		news.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 5, 0));
		news.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, news.getHeight() - 5, 0));
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网页解析出错!", ShadowToast.getTextOfLatestToast());
		assertEquals(2, news.getCount());
		assertEquals("版本更新", title(news, 0));
	}
}
