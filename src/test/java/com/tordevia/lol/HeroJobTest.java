/*
 * Follows the hero screens from the tools tab: the week-free, all and most-played lists fed by the
 * hero API, then a hero's builds, a build's items, and an item's details with the items it
 * composes into. A second test switches the hero source to 178 and checks the strategy and video
 * tabs, playing a video through the address resolved from its embedded player. It also covers the
 * capture-and-share menu and the item catalogue. The static helpers next and pageList are shared
 * with other tests: one turns a started intent into a live screen, the other finds the list on a
 * pager page.
 */
package com.tordevia.lol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevia.lol.po.POArticle;
import com.tordevia.lol.po.POHeroChuZhuang;
import com.tordevia.lol.preference.PreferenceUtils;
import com.tordevia.lol.ui.FragmentTabsActivity;
import com.tordevia.lol.ui.hero.HeroActivity;
import com.tordevia.lol.ui.hero.HeroChuZhuangActivity;
import com.tordevia.lol.ui.helper.ShareHelper;
import com.tordevia.lol.ui.hero.HeroListActivity;
import com.tordevia.lol.ui.me.BindActivity;
import com.tordevia.lol.ui.tools.ItemActivity;
import com.tordevia.lol.ui.tools.ItemDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

public class HeroJobTest extends StubTest {

	/**
	 * Neither record has an English name, yet the week list gives Ashe the ext1 value Ashe and the
	 * icon path img_icon/ashe.png, so the app fills these in from the Chinese names.
	 */
	private static final String ASHE = "{\"title\":\"寒冰射手\",\"cnName\":\"艾希\"}";
	private static final String TEEMO = "{\"title\":\"迅捷斥候\",\"cnName\":\"提莫\"}";

	/** The screen that activity started last, created and shown. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Robolectric removes the intent it returns, so each call takes the next started screen;
		// building with that intent hands over its extras.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void heroListsHeroPageBuildAndItem() throws Exception {
		// One free hero and two in all; the same answer feeds both tabs.
		page("lolbox.duowan.com", "phone/apiHeroes.php", "{\"free\":[" + ASHE + "],\"all\":[" + ASHE + "," + TEEMO + "]}");
		FragmentTabsActivity home = Robolectric.buildActivity(FragmentTabsActivity.class).setup().get();
		tapTool(home, R.id.week_free);
		HeroListActivity heroes = next(home, HeroListActivity.class);

		final ListView week = pageList(heroes, 0);
		await(() -> week.getCount() == 1);
		POArticle ashe = (POArticle) week.getItemAtPosition(0);
		assertEquals("Ashe", ashe.ext1);
		assertEquals("img_icon/ashe.png", ashe.iconUrl);

		// the refresh button reloads the shown tab from the site, past its cache
		page("lolbox.duowan.com", "phone/apiHeroes.php", "{\"free\":[" + ASHE + "," + TEEMO + "],\"all\":[" + ASHE + "," + TEEMO + "]}");
		heroes.findViewById(R.id.titleRight).performClick();
		await(() -> week.getCount() == 2);
		final ListView all = pageList(heroes, 1);
		await(() -> all.getCount() == 2);

		// most played: a bind prompt, then the bound player's heroes
		final ListView most = pageList(heroes, 2);
		// The prompt is a sibling of the list in the page's layout.
		View prompt = ((View) most.getParent()).findViewById(R.id.nodata);
		await(() -> prompt.getVisibility() == View.VISIBLE);
		assertEquals("绑定召唤师", ((TextView) prompt).getText().toString());
		prompt.performClick();
		// The bind screen is started for a result.
		assertEquals(BindActivity.class.getName(), shadowOf(heroes).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// Writing these preferences is all the most-played tab needs to know the bound player; its
		// request carries the server and the name.
		PreferenceUtils.put("bind_server_name", "电信一");
		PreferenceUtils.put("bind_player_name", "小明");
		page("lolbox.duowan.com", "phone/apiMyHeroes.php?serverName=电信一&target=小明",
				"{\"mostUsed\":[{\"title\":\"迅捷斥候\",\"cnName\":\"提莫\",\"enName\":\"Teemo\"}]}");
		heroes.findViewById(R.id.titleRight).performClick();
		await(() -> most.getCount() == 1);
		// another player bound: that player's heroes, not the rows kept for the first one
		PreferenceUtils.put("bind_player_name", "小红");
		page("lolbox.duowan.com", "phone/apiMyHeroes.php?serverName=电信一&target=小红", "{\"mostUsed\":[" + ASHE + "," + TEEMO + "]}");
		// A fresh list screen with 小红 bound must request 小红's heroes.
		tapTool(home, R.id.week_free);
		final ListView other = pageList(next(home, HeroListActivity.class), 2);
		await(() -> other.getCount() == 2);

		// a hero's page lists its builds; a build shows its items; an item its details
		page("db.duowan.com", "lolcz/img/ku11/api/lolcz.php?championName=Ashe&limit=7",
				"[{\"title\":\"暴击流\",\"author\":\"小明\",\"pre_cz\":\"1055,2003\",\"pre_explain\":\"先出多兰剑\",\"combat\":\"5000\"}]");
		// The build's pre_cz lists its starting items in order, so 1055 is the first item view,
		// and that item composes into 3031.
		page("lolbox.duowan.com", "phone/apiItemDetail.php?id=1055",
				"{\"id\":1055,\"name\":\"多兰之剑\",\"description\":\"+8攻击力\",\"price\":450,\"allPrice\":450,\"sellPrice\":180,\"compose\":\"3031\"}");
		// Clicking Ashe opens her hero screen, whose first tab requests her builds with
		// championName=Ashe.
		week.performItemClick(week.getChildAt(0), 0, 0);
		HeroActivity hero = next(heroes, HeroActivity.class);
		final ListView builds = pageList(hero, 0);
		await(() -> builds.getCount() == 1);
		builds.performItemClick(builds.getChildAt(0), 0, 0);
		HeroChuZhuangActivity build = next(hero, HeroChuZhuangActivity.class);
		LinearLayout items = (LinearLayout) build.findViewById(R.id.pre).findViewById(R.id.cz);
		assertEquals("先出多兰剑", ((TextView) build.findViewById(R.id.pre).findViewById(R.id.explain)).getText().toString());
		items.getChildAt(0).performClick();
		final ItemDetailActivity item = next(build, ItemDetailActivity.class);
		await(() -> item.findViewById(R.id.body).getVisibility() == View.VISIBLE);
		assertEquals("多兰之剑", ((TextView) item.findViewById(R.id.title)).getText().toString());
		// price, allPrice and sellPrice, 450, 450 and 180, fill the summary in that order.
		assertEquals("价格 450 总价 450 售价 180", ((TextView) item.findViewById(R.id.summary)).getText().toString());
		// The compose section holds one row, whose first child stands for item 3031.
		LinearLayout compose = (LinearLayout) ((android.view.ViewGroup) item.findViewById(R.id.item_compose)).getChildAt(0);
		compose.getChildAt(0).performClick();
		Intent composed = shadowOf(item).getNextStartedActivity();
		assertEquals(3031, composed.getIntExtra("id", 0));
		// the next item's page starts no more request threads
		long queues = dispatchers();
		// Building the screen for 3031 must reuse the existing request threads.
		Robolectric.buildActivity(ItemDetailActivity.class, composed).setup();
		assertEquals(queues, dispatchers());
		assertTrue(item.findViewById(R.id.item_need).getVisibility() == View.GONE);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void heroStrategyVideoCaptureAndItemCatalogue() throws Exception {
		// Source 1 makes the hero screen read lol.178.com, as the title suffix shows.
		PreferenceUtils.putInt("hero_from", 1);
		page("lol.178.com", "hero/ashe", "<div class=\"bg\"><p>12-15</p><a class=\"q7\" href=\"http://lol.178.com/g/1.html\">寒冰攻略</a></div>");
		page("lol.178.com", "video/ashe", "<div class=\"article-container\"><dl><div class=\"imgs-box\" style=\"background-image: url('http://img.example/v.jpg');\"></div>"
				+ "<strong>05:00</strong><b>12-15</b><a href=\"http://lol.178.com/v/1.html\" title=\"寒冰集锦\"></a></dl></div>");
		// The video page embeds a player whose sid V9 is the id sent to the address resolver; the
		// first file of the resolver's first entry is played.
		page("lol.178.com", "v/1.html", "<embed src=\"http://player.youku.com/player.php/sid/V9/v.swf\">");
		page("api.flvxz.com", "site/youku/vid/V9/jsonp/purejson/ftype/m3u8/",
				"[{\"title\":\"t\",\"files\":[{\"furl\":\"http://v.example/V9.m3u8\"}]},{\"title\":\"t\",\"files\":[{\"furl\":\"http://v.example/V9_hd.m3u8\"}]}]");
		// Opened directly, with the extras the hero list would pass.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), HeroActivity.class).putExtra("name", "寒冰射手").putExtra("hero", "Ashe");
		HeroActivity hero = Robolectric.buildActivity(HeroActivity.class, open).setup().get();
		assertEquals("寒冰射手 - 178", ((TextView) hero.findViewById(R.id.titleText)).getText().toString());
		final ListView strategy = pageList(hero, 1);
		await(() -> strategy.getCount() == 1);
		assertEquals("寒冰攻略", title(strategy, 0));
		final ListView videos = pageList(hero, 2);
		await(() -> videos.getCount() == 1);
		videos.performItemClick(videos.getChildAt(0), 0, 0);
		await(() -> shadowOf(hero).peekNextStartedActivity() != null);
		assertEquals("http://v.example/V9.m3u8", shadowOf(hero).getNextStartedActivity().getDataString());

		// a build's capture is written to a picture and offered for sharing
		POHeroChuZhuang cz = new POHeroChuZhuang();
		cz.title = "暴击流";
		// The build travels as the cz extra.
		HeroChuZhuangActivity build = Robolectric.buildActivity(HeroChuZhuangActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HeroChuZhuangActivity.class).putExtra("cz", cz)).setup().get();
		build.findViewById(R.id.titleRight).performClick();
		// The title button opens a popup menu, and its capture item writes the picture and starts
		// the share chooser.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_capture).performClick();
		Intent chooser = shadowOf(build).getNextStartedActivity();
		// The chooser wraps the share intent, whose stream must point at a non-empty file.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", share.getType());
		assertTrue(new java.io.File(((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
		// a view not laid out has no picture: nothing is offered
		ShareHelper.shareCapture(build, new View(build), cz.title, cz.title);
		assertNull(shadowOf(build).getNextStartedActivity());

		// the item catalogue: categories, a category's items, an item's page
		page("lolbox.duowan.com", "phone/apiZBItemList.php?tag=attack", "[{\"id\":1055,\"text\":\"多兰之剑\"}]");
		ItemActivity catalogue = Robolectric.buildActivity(ItemActivity.class).setup().get();
		final ListView categories = (ListView) catalogue.findViewById(android.R.id.list);
		// Five fixed categories; the first one is fetched with tag=attack.
		await(() -> categories.getCount() == 5);
		categories.performItemClick(categories.getChildAt(0), 0, 0);
		ItemActivity attack = next(catalogue, ItemActivity.class);
		final ListView items = (ListView) attack.findViewById(android.R.id.list);
		await(() -> items.getCount() == 1);
		items.performItemClick(items.getChildAt(0), 0, 0);
		assertEquals(1055, shadowOf(attack).getNextStartedActivity().getIntExtra("id", 0));
	}

	/** The list of the pager's page, shown first. */
	static ListView pageList(android.support.v4.app.FragmentActivity activity, int page) {
		// Screens name their pager either pager or viewpager.
		View pager = activity.findViewById(R.id.pager) != null ? activity.findViewById(R.id.pager) : activity.findViewById(R.id.viewpager);
		((ViewPager) pager).setCurrentItem(page);
		// Pending fragment work and the main looper are flushed, so the selected page's fragment
		// exists and has loaded.
		activity.getSupportFragmentManager().executePendingTransactions();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
			// Pager fragments carry tags ending in ":" and their position, which picks out the
			// page's fragment.
			if (f != null && f.getTag() != null && f.getTag().endsWith(":" + page)) {
				return (ListView) f.getView().findViewById(android.R.id.list);
			}
		}
		// Reached when the page's fragment was never created.
		throw new AssertionError("no page " + page);
	}
}
