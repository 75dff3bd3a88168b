/*
 * Starts the main tabbed screen and checks its five tabs, their titles, and the news list read
 * from the site. Each tab's fragment is found by the tag "tab" plus its index, and all five stay
 * in the container once opened. The strategy tab's refresh must show a changed page rather than
 * the cached one.
 */
package com.tordevia.lol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tordevia.lol.ui.FragmentTabsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherTest extends StubTest {

	@Test
	public void showsFiveTabsAndTheNews() throws Exception {
		// Two news items with site-relative links and dates.
		page("lol.duowan.com", "tag/186156833217.html", "<ul id=\"list\"><li><a href=\"/1/1.html\" title=\"版本更新\">版本更新</a><span>12-15</span></li>"
				+ "<li><a href=\"/1/2.html\" title=\"比赛回顾\">比赛回顾</a><span>12-14</span></li></ul>");
		page("lol.duowan.com", "tag/136318214904.html", NewsJobTest.duowanList("攻略一"));
		FragmentTabsActivity activity = Robolectric.buildActivity(FragmentTabsActivity.class).setup().get();
		RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.main_radio);
		assertEquals(5, tabs.getChildCount());
		assertEquals("资讯", ((RadioButton) tabs.getChildAt(0)).getText().toString());

		final ListView news = (ListView) fragment(activity, 0).getView().findViewById(android.R.id.list);
		// The list loads on another thread, so the test waits for both rows.
		await(() -> news.getAdapter().getCount() == 2);
		assertEquals("版本更新", ((TextView) news.getAdapter().getView(0, null, news).findViewById(R.id.title)).getText().toString());
		// The relative /1/2.html becomes an absolute link on lol.duowan.com.
		assertEquals("http://lol.duowan.com/1/2.html", ((com.tordevia.lol.po.POArticle) news.getAdapter().getItem(1)).link);

		String[] titles = { "多玩 - 新闻", "多玩 - 英雄攻略", "WE教室", "赛事", "工具" };
		for (int i = 0; i < 5; i++) {
			tabs.getChildAt(i).performClick();
			Fragment tab = fragment(activity, i);
			assertTrue(tab.isVisible());
			assertEquals(titles[i], ((TextView) tab.getView().findViewById(R.id.titleText)).getText().toString());
		}
		assertEquals(5, ((ViewGroup) activity.findViewById(R.id.root_container)).getChildCount());

		// the strategy tab's refresh button fetches the changed site page, past the cache
		final ListView guides = (ListView) fragment(activity, 1).getView().findViewById(android.R.id.list);
		await(() -> guides.getCount() == 1);
		page("lol.duowan.com", "tag/136318214904.html", NewsJobTest.duowanList("攻略二"));
		fragment(activity, 1).getView().findViewById(R.id.titleRight).performClick();
		await(() -> "攻略二".equals(title(guides, 0)));
	}

	private static Fragment fragment(FragmentTabsActivity activity, int index) {
		// Pending transactions run first, so a tab that was just clicked can be found by its tag.
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity.getSupportFragmentManager().findFragmentByTag("tab" + index);
	}
}
