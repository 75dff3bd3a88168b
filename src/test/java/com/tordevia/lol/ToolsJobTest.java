/*
 * Exercises the launcher's Tools tab and the settings, favourites and wallpaper screens, mostly by
 * clicking views and reading the intent each click started from the activity's shadow. tools()
 * leaves the launcher on its fourth tab with its fragment attached, which the tool test then
 * searches by tag. Favourites are written straight to the database with rising update times so
 * their list order is known, and wallpapers are served as generated PNG files. Loads that finish
 * on other threads are awaited through StubTest.await().
 */
package com.tordevia.lol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevia.core.db.DbHelper;
import com.tordevia.lol.po.POFavorite;
import com.tordevia.lol.preference.PreferenceUtils;
import com.tordevia.lol.ui.FragmentTabsActivity;
import com.tordevia.lol.ui.me.FavoriteActivity;
import com.tordevia.lol.ui.setting.SettingActivity;
import com.tordevia.lol.ui.tools.TiebaWebActivity;
import com.tordevia.lol.ui.wallpaper.WallpaperActivity;
import com.tordevia.lol.ui.wallpaper.WallpaperListActivity;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ToolsJobTest extends StubTest {

	/**
	 * Clicking the fourth radio button switches tab; executePendingTransactions attaches its
	 * fragment now so its views can be found.
	 */
	private FragmentTabsActivity tools() {
		FragmentTabsActivity home = Robolectric.buildActivity(FragmentTabsActivity.class).setup().get();
		home.findViewById(R.id.radio_button4).performClick();
		home.getSupportFragmentManager().executePendingTransactions();
		return home;
	}

	@Test
	public void everyToolOpensItsScreenWithTheConfiguredLinks() throws Exception {
		FragmentTabsActivity home = tools();
		// Each pair holds a view id name and the activity class under the ui package that tapping
		// it starts; names are resolved with getIdentifier, which gives 0 for a name missing from
		// the resources.
		String[][] opens = { { "week_free", "hero.HeroListActivity" }, { "tools_wallpaper", "wallpaper.WallpaperListActivity" },
				{ "player_zb", "tools.ItemActivity" }, { "player_search", "me.BindActivity" }, { "player_report", "me.BindActivity" },
				{ "game_player", "tools.GamePlayerActivity" }, { "search_video", "tools.SearchActivity" },
				{ "tools_favorite", "me.FavoriteActivity" }, { "tools_fighting_info", "me.BindActivity" }, { "tools_live", "game.LiveActivity" },
				{ "player_sns", "me.UserProfileActiviy" }, { "tools_download", "tools.DownloadActivity" }, { "titleRight", "setting.SettingActivity" } };
		// The fragment with the "tab4" tag holds the tool views, so lookups stay inside it.
		View tab = home.getSupportFragmentManager().findFragmentByTag("tab4").getView();
		for (String[] tool : opens) {
			tab.findViewById(home.getResources().getIdentifier(tool[0], "id", home.getPackageName())).performClick();
			// The id name is the assertion message, so a failure names the tool;
			// getNextStartedActivity removes each intent, so every tap is checked against its own
			// start.
			assertEquals(tool[0], "com.tordevia.lol.ui." + tool[1], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}

		// a team row's 微博 opens that team's QQ weibo page
		((ViewGroup) tab.findViewById(R.id.players)).getChildAt(1).findViewById(R.id.weibo).performClick();
		assertEquals("http://ti.3g.qq.com/touch/iphone/index.jsp?allow=true#guest_home/u=teamomg", shadowOf(home).getNextStartedActivity().getStringExtra("url"));

		// the fixed link and the two my_apps rows; the m3u8 one plays, the page opens on the web
		final ViewGroup more = (ViewGroup) tab.findViewById(R.id.more_apps);
		final ViewGroup bbs = (ViewGroup) tab.findViewById(R.id.bbs);
		// These rows are added only after loading, so the test waits for three children in
		// more_apps and one in bbs.
		await(() -> more.getChildCount() == 3 && bbs.getChildCount() == 1);
		// Child 1 points at an m3u8 stream and opens the video screen with the stream as data;
		// child 2 is a page and opens with a "url" extra.
		more.getChildAt(1).performClick();
		Intent stream = shadowOf(home).getNextStartedActivity();
		assertEquals("com.tordevia.lol.ui.player.system.VideoActivity", stream.getComponent().getClassName());
		assertEquals("http://match.replays.net/live/stream.m3u8", stream.getDataString());
		more.getChildAt(2).performClick();
		assertEquals("http://lol.duowan.com/v/", shadowOf(home).getNextStartedActivity().getStringExtra("url"));
		bbs.getChildAt(0).performClick();
		Intent forum = shadowOf(home).getNextStartedActivity();
		assertEquals("com.tordevia.lol.ui.tools.TiebaWebActivity", forum.getComponent().getClassName());
		// The forum row passes its label as the "name" extra.
		assertEquals("英雄联盟吧", forum.getStringExtra("name"));

		// on a forum page each configured filter removes its element, a class name with a hyphen too
		onlineConfig("{\"bbs_tieba_filter\":[{\"class\":\"ad-top\"}]}");
		WebView web = (WebView) Robolectric.buildActivity(TiebaWebActivity.class, forum).setup().get().findViewById(R.id.webview);
		// onPageFinished is called directly, as the web view would after loading; the filter
		// answers by loading a javascript: address.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://tieba.baidu.com/f?kw=lol");
		// The class name goes into the script unchanged, hyphen included, and the script removes
		// only the first matching element.
		assertEquals("javascript:var e = document.getElementsByClassName('ad-top'); if(e[0]) { e[0].parentNode.removeChild(e[0]); }", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void settingsSwitchAndKeepTheirValue() {
		// Push starts checked; turning it off changes its label and stores false under
		// setting_push.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		CompoundButton push = (CompoundButton) settings.findViewById(R.id.my_push);
		assertTrue(push.isChecked());
		push.performClick();
		assertEquals("推送已关闭", ((TextView) settings.findViewById(R.id.my_push_text)).getText().toString());
		assertFalse(PreferenceUtils.getBoolean("setting_push", true));
		((CompoundButton) settings.findViewById(R.id.my_h2w)).performClick();
		// getBoolean is read with a default of true, so false proves a value was written.
		assertFalse(PreferenceUtils.getBoolean("setting_h2w", true));

		// A new settings screen reads the stored values, so both switches show as off.
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertFalse(((CompoundButton) again.findViewById(R.id.my_push)).isChecked());
		assertEquals("转码阅读已关闭", ((TextView) again.findViewById(R.id.my_h2w_text)).getText().toString());
	}

	@Test
	public void favouritesListOpenAndAreDeleted() throws Exception {
		// One video and two web favourites; each gets a later updatetime than the one before it,
		// from mTime.
		DbHelper<POFavorite> db = new DbHelper<POFavorite>();
		db.create(favorite("video", "比赛录像", "http://web.qqvideo.tc.qq.com/v1.mp4"));
		db.create(favorite("web", "版本公告", "http://lol.178.com/1.html"));
		db.create(favorite("web", "出装指南", "http://lol.178.com/2.html"));
		FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();

		// Video favourites are on page 0; tapping the only one starts a player with the address as
		// data and "video/mp4" as type.
		final ListView videos = HeroJobTest.pageList(favorites, 0);
		await(() -> videos.getCount() == 1);
		videos.performItemClick(videos.getChildAt(0), 0, 0);
		// The start follows a load, so the test waits for an intent; peek leaves it queued for the
		// next line.
		await(() -> shadowOf(favorites).peekNextStartedActivity() != null);
		Intent play = shadowOf(favorites).getNextStartedActivity();
		assertEquals("http://web.qqvideo.tc.qq.com/v1.mp4", play.getDataString());
		assertEquals("video/mp4", play.getType());

		// Web favourites are on page 1; row 0 is the later-saved second page, so the newest
		// updatetime comes first.
		final ListView pages = HeroJobTest.pageList(favorites, 1);
		await(() -> pages.getCount() == 2);
		pages.performItemClick(pages.getChildAt(0), 0, 0);
		Intent web = shadowOf(favorites).getNextStartedActivity();
		assertEquals("http://lol.178.com/2.html", web.getStringExtra("url"));

		// The title button turns on edit mode, which shows bottom_edit on the page two parents
		// above the list.
		favorites.findViewById(R.id.titleRight).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View page = (View) pages.getParent().getParent();
		assertEquals(View.VISIBLE, page.findViewById(R.id.bottom_edit).getVisibility());
		page.findViewById(R.id.select_all).performClick();
		// Select all then delete asks for confirmation; the positive button removes both web
		// favourites and leaves the video one in the table.
		page.findViewById(R.id.select_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> pages.getCount() == 0);
		assertEquals(1, db.queryForAll(POFavorite.class).size());

		// back after a swipe leaves edit mode on the page that entered it, and stays on the screen
		HeroJobTest.pageList(favorites, 0);
		favorites.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, page.findViewById(R.id.bottom_edit).getVisibility());
		assertFalse(favorites.isFinishing());
	}

	/**
	 * Starts at 1000 and rises by one per favourite, so creation order is update order.
	 */
	private long mTime = 1000;

	private POFavorite favorite(String type, String title, String url) {
		POFavorite f = new POFavorite();
		f.type = type;
		f.title = title;
		f.url = url;
		f.updatetime = mTime++;
		return f;
	}

	@Test
	public void wallpapersListPageAndSet() throws Exception {
		// The hero list gives one hero, and two 8 by 8 PNG files in one hero folder on a second
		// host give the pager two pages.
		page("lolbox.duowan.com", "phone/apiHeroes.php", "{\"all\":[{\"title\":\"寒冰射手\",\"cnName\":\"艾希\"}]}");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		page("upyun", "lol/champions/pad/Ashe/1.png", png.toByteArray());
		page("upyun", "lol/champions/pad/Ashe/2.png", png.toByteArray());

		WallpaperListActivity heroes = Robolectric.buildActivity(WallpaperListActivity.class).setup().get();
		final ListView list = (ListView) heroes.findViewById(android.R.id.list);
		await(() -> list.getCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		final WallpaperActivity wallpapers = HeroJobTest.next(heroes, WallpaperActivity.class);
		final ViewPager pager = (ViewPager) wallpapers.findViewById(R.id.view_pager);
		// The adapter is set only after the wallpaper list loads, so the wait checks for it first.
		await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		pager.setCurrentItem(1);

		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart is a tap on the current page; idling a
		// second lets delayed handling show the options dialog.
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The first option sets the wallpaper, which the shadow WallpaperManager then holds as the
		// system bitmap.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		final WallpaperManager manager = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
		// Waits for the system wallpaper bitmap, since setting it can finish after the click
		// returns.
		await(() -> shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
		assertNotNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM));
	}
}
