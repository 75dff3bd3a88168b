/*
 * Exercises the video features end to end under Robolectric against staged answers: the video
 * tab's paged list, playback through resolved streams, refresh, search with history, the live
 * list, downloads with the player service, and the list of video sources. Each test first stages
 * what the app will fetch, with page for a host and path or onlineConfig for the config. It then
 * drives activities and fragments and uses await to wait out the asynchronous loads. Finally it
 * asserts on list rows, started intents and database rows. The helpers build Youku-style list
 * HTML, stream JSON and search results, so a test only has to name video ids.
 */
package com.tordevia.lol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevia.core.db.DbHelper;
import com.tordevia.lol.po.PODownload;
import com.tordevia.lol.po.POSearchHistory;
import com.tordevia.lol.po.POVideoFrom;
import com.tordevia.lol.ui.FragmentTabsActivity;
import com.tordevia.lol.ui.game.LiveActivity;
import com.tordevia.lol.ui.player.VideoOnlineActivity;
import com.tordevia.lol.ui.player.system.PlayerService;
import com.tordevia.lol.ui.player.system.VideoActivity;
import com.tordevia.lol.ui.tools.DownloadActivity;
import com.tordevia.lol.ui.tools.SearchActivity;
import com.tordevia.lol.ui.video.FragmentVideo;
import com.tordevia.lol.ui.video.VideoFromActivity;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class VideoJobTest extends StubTest {

	/**
	 * Builds one yk-col4 block per id, holding the image, title, link, duration and play count.
	 * The id inside the v_show link is what a row's key later carries, so youku("A1", "A2") staged
	 * as a page yields two rows keyed A1 and A2.
	 */
	private static String youku(String... vids) {
		StringBuilder html = new StringBuilder();
		for (String vid : vids) {
			html.append("<div class=\"yk-col4\" c_time=\"1天前\"><img src=\"http://img.example/").append(vid).append(".jpg\" title=\"视频")
					.append(vid).append("\"><div class=\"v-link\"><a href=\"http://v.youku.com/v_show/id_").append(vid)
					.append(".html\"></a></div><span class=\"v-time\">10:00</span><span class=\"v-num\">100</span></div>");
		}
		return html.toString();
	}

	/**
	 * Stages two stream entries for the id, the plain m3u8 first and the _hd one second. The tests
	 * expect a tap to play the first as the intent data and carry the second in the "definition"
	 * extra, while action_play_hd plays the _hd one.
	 */
	private void streams(String vid) throws Exception {
		page("api.flvxz.com", "site/youku/vid/" + vid + "/jsonp/purejson/ftype/m3u8/",
				"[{\"title\":\"t\",\"files\":[{\"furl\":\"http://v.example/" + vid + ".m3u8\"}]},{\"title\":\"t\",\"files\":[{\"furl\":\"http://v.example/" + vid + "_hd.m3u8\"}]}]");
	}

	/** The first page of Youku's results for 德玛 (with the game-name prefix): one video. */
	private void searchPage(String vid) throws Exception {
		// The path must equal the app's request exactly, including the space after the prefix, the
		// orderby and filter segments and the sfilter query. Any other keyword or page gets no
		// staged answer.
		page("www.soku.com", "search_video/q_英雄联盟 德玛_orderby_1_hd_0_limitdate_0_cateid_99_page_1?sfilter=1",
				"<div class=\"v\"><img src=\"http://img.example/s.jpg\"><div class=\"v-link\"><a _log_vid=\"" + vid + "\" title=\"德玛集锦\"></a></div></div>");
	}

	/**
	 * Clicking the second radio button switches tabs. executePendingTransactions runs the fragment
	 * commit that the click queued, so findFragmentByTag("tab2") can find the fragment straight
	 * away.
	 */
	private FragmentVideo videoTab(FragmentTabsActivity home) {
		home.findViewById(R.id.radio_button2).performClick();
		home.getSupportFragmentManager().executePendingTransactions();
		return (FragmentVideo) home.getSupportFragmentManager().findFragmentByTag("tab2");
	}

	/**
	 * Assumes the adapter holds POArticle items; any other item type fails the cast with a
	 * ClassCastException.
	 */
	private static String key(ListView list, int position) {
		return ((com.tordevia.lol.po.POArticle) list.getItemAtPosition(position)).key;
	}

	@Test
	public void browsePlaySearchAndLive() throws Exception {
		// The format arguments are v_page, then page_num. Staged below: v_page 1 has pages of 2, 1
		// and 0 items, and v_page 2 has pages of 1 and 1.
		String pages = "u/UMzIwNjI4MTk2/videos/fun_ajaxload/?v_page=%d&page_num=%d&page_order=1";
		page("www.youku.com", String.format(pages, 1, 1), youku("A1", "A2"));
		page("www.youku.com", String.format(pages, 1, 2), youku("A3"));
		page("www.youku.com", String.format(pages, 1, 3), "");
		page("www.youku.com", String.format(pages, 2, 1), youku("A4"));
		page("www.youku.com", String.format(pages, 2, 2), youku("A5"));
		streams("A1");
		// A first home screen loads page 1 once, so the second start below has it stored.
		final ListView first = (ListView) videoTab(Robolectric.buildActivity(FragmentTabsActivity.class).setup().get()).getView().findViewById(android.R.id.list);
		await(() -> first.getCount() == 2);

		// after a restart page 1 comes from the cache; each scroll fetches the next page, an empty
		// one moving on to the next v_page
		FragmentTabsActivity home = Robolectric.buildActivity(FragmentTabsActivity.class).setup().get();
		FragmentVideo tab = videoTab(home);
		final ListView videos = (ListView) tab.getView().findViewById(android.R.id.list);
		await(() -> videos.getCount() == 2);
		// Each scroll must add one row. Page 1,2 brings the count to 3 with A3. Page 1,3 is empty,
		// so v_page 2 page 1 gives 4 with A4, and page 2,2 gives 5 with A5.
		for (int count = 3; count <= 5; count++) {
			final int expected = count;
			scroll(videos);
			await(() -> videos.getCount() == expected);
		}
		// Position 4 is the fifth row, the last one added.
		assertEquals("A5", key(videos, 4));

		// a tap resolves the streams and hands them to a player
		videos.performItemClick(videos.getChildAt(0), 0, 0);
		// Resolution runs asynchronously. peek waits without consuming, and getNextStartedActivity
		// then takes the intent.
		await(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent play = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://v.example/A1.m3u8", play.getDataString());
		// Only checks that the extra mentions the HD url, since the shown code does not pin down
		// its full content.
		assertTrue(play.getStringExtra("definition").contains("A1_hd.m3u8"));

		// the menu's refresh fetches the changed site page, past the cache
		page("www.youku.com", String.format(pages, 1, 1), youku("A6"));
		tab.getView().findViewById(R.id.titleRight).performClick();
		// The titleRight click opens a popup menu, and the latest popup window shown is where the
		// refresh entry lives.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_refresh).performClick();
		await(() -> videos.getCount() == 1 && "A6".equals(key(videos, 0)));

		// search with the filters, kept in the history; an empty keyword searches nothing
		searchPage("S1");
		tapTool(home, R.id.search_video);
		SearchActivity search = HeroJobTest.next(home, SearchActivity.class);
		// This click comes with the input still empty, so no search runs and the history view
		// stays visible.
		search.findViewById(R.id.search_btn).performClick();
		assertEquals(View.VISIBLE, search.findViewById(R.id.history).getVisibility());
		((TextView) search.findViewById(R.id.search_input)).setText("德玛");
		search.findViewById(R.id.search_btn).performClick();
		final ListView results = (ListView) search.findViewById(android.R.id.list);
		await(() -> results.getCount() == 1);
		assertEquals("S1", key(results, 0));
		// get(0) holds because this keyword is the only search made so far in this test.
		assertEquals("德玛", new DbHelper<POSearchHistory>().queryForAll(POSearchHistory.class).get(0).key);

		// the past search's chip (after the two recommended ones) runs it again with the prefix
		searchPage("S2");
		// Goes back from the results to the history view, whose chips are then clicked. The
		// results list below keeps the same ListView instance.
		search.onBackPressed();
		// The view with id 2 is the third chip. Per the test's own comment, ids 0 and 1 are the
		// recommended searches.
		search.findViewById(R.id.history).findViewById(2).performClick();
		await(() -> "S2".equals(key(results, 0)));

		// live lists the configured pages and the streams of apiLives.json
		page("lolbox.oss.aliyuncs.com", "json/apiLives.json?r=238335", "{\"20000000\":[{\"title\":\"直播流\",\"playurl\":\"http://live.example/1.m3u8\"}]}");
		tapTool(home, R.id.tools_live);
		LiveActivity live = HeroJobTest.next(home, LiveActivity.class);
		final ListView lives = (ListView) live.findViewById(android.R.id.list);
		// Two rows are expected: row 0, 赛事直播, is a configured page, and row 1 is the single stream
		// from this JSON.
		await(() -> lives.getCount() == 2);
		assertEquals("赛事直播", title(lives, 0));
		assertEquals("直播流", title(lives, 1));
	}

	@Test
	public void downloadIsRecordedDoneListedAndPlayed() throws Exception {
		page("www.youku.com", "u/UMzIwNjI4MTk2/videos/fun_ajaxload/?v_page=1&page_num=1&page_order=1", youku("B1"));
		// one stream only, and it is the one taken
		page("api.flvxz.com", "site/youku/vid/B1/jsonp/purejson/ftype/m3u8/", "[{\"title\":\"t\",\"files\":[{\"furl\":\"http://v.example/B1.m3u8\"}]}]");
		FragmentTabsActivity home = Robolectric.buildActivity(FragmentTabsActivity.class).setup().get();
		FragmentVideo tab = videoTab(home);
		final ListView videos = (ListView) tab.getView().findViewById(android.R.id.list);
		await(() -> videos.getCount() == 1);
		// Calls the long-click listener directly so that row 0 becomes the context-menu target.
		// onContextItemSelected then receives a fake menu item carrying only the action id.
		videos.getOnItemLongClickListener().onItemLongClick(videos, videos.getChildAt(0), 0, 0);
		tab.onContextItemSelected(new RoboMenuItem(R.id.action_download));
		// The download row is written only after the asynchronous stream resolution, so the test
		// polls the table until it is non-empty.
		await(() -> !new DbHelper<PODownload>().queryForAll(PODownload.class).isEmpty());
		PODownload download = new DbHelper<PODownload>().queryForAll(PODownload.class).get(0);
		assertEquals("http://v.example/B1.m3u8", download.downloadUrl);

		// Sends the completion broadcast with the recorded downloadId, which the app must match to
		// this row before it sets the row's status to successful.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, download.downloadId));
		await(() -> new DbHelper<PODownload>().queryForAll(PODownload.class).get(0).status == DownloadManager.STATUS_SUCCESSFUL);

		tapTool(home, R.id.tools_download);
		DownloadActivity downloads = HeroJobTest.next(home, DownloadActivity.class);
		final ListView list = (ListView) downloads.findViewById(android.R.id.list);
		await(() -> list.getCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// No await here: the intent is expected to be started synchronously by the click.
		Intent open = shadowOf(downloads).getNextStartedActivity();
		assertEquals(Uri.parse(download.filename), open.getData());

		// The service is only created, never started. Registering its binder for bindService lets
		// VideoActivity bind to this very instance.
		ServiceController<PlayerService> playing = Robolectric.buildService(PlayerService.class).create();
		PlayerService service = playing.get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), PlayerService.class), service.onBind(new Intent()));
		// ShadowMediaPlayer needs media info for a data source before it will prepare it. Here
		// that is 60000 ms of duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), open.getData()),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		VideoActivity player = Robolectric.buildActivity(VideoActivity.class, open).setup().get();
		await(() -> service.isPlaying());
		assertEquals(download.title, ((TextView) player.findViewById(R.id.titleText)).getText().toString());
		assertTrue(new File(download.filename).getName().endsWith(".mp4"));

		// a file the player can't open: the screen says so and closes
		Uri broken = Uri.fromFile(new File(download.filename + ".part"));
		// The .part name only gives a second data source. For it, the shadow throws the
		// IOException when the data source is set, which should make VideoActivity finish.
		ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), broken), new IOException("unreadable"));
		VideoActivity failed = Robolectric.buildActivity(VideoActivity.class, new Intent().setData(broken)).setup().get();
		await(() -> failed.isFinishing());

		// an error after release reaches no screen; a destroyed service hears no more calls
		service.release();
		service.onError(null, 1, 0);
		playing.destroy();
		assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE)).getEventFlags());
	}

	@Test
	public void nineSourcesTickTheEightStored() throws Exception {
		StringBuilder sources = new StringBuilder();
		// Builds nine entries, 来源1..9 with keys K1..K9, putting a comma before every entry but the
		// first.
		for (int i = 1; i <= 9; i++) {
			sources.append(i == 1 ? "" : ",").append("{\"title\":\"来源").append(i).append("\",\"key\":\"K").append(i).append("\"}");
		}
		onlineConfig("{\"video_from\":[" + sources + "]}");
		final ListView all = (ListView) Robolectric.buildActivity(VideoFromActivity.class).setup().get().findViewById(android.R.id.list);
		await(() -> all.getCount() == 9);
		// Of the nine listed sources, eight are stored on first load.
		assertEquals(8, new DbHelper<POVideoFrom>().queryForAll(POVideoFrom.class).size());
		// Position 8 is the ninth, unstored source. Clicking it ticks and stores it, and a null
		// view is enough for the click handler.
		all.performItemClick(null, 8, 8);
		assertEquals(9, new DbHelper<POVideoFrom>().queryForAll(POVideoFrom.class).size());
	}

	@Test
	public void anotherSourceListsItsOwnAndAFailedResolveOpensThePage() throws Exception {
		page("www.youku.com", "u/UMzIwNjI4MTk2/videos/fun_ajaxload/?v_page=1&page_num=1&page_order=1", youku("A1"));
		// The answer is JSONP wrapped in callback(...). The item's url is what the tap below must
		// open.
		page("lol.tga.plu.cn", "api/videos/1111?max-results=20&start-index=0",
				"callback({\"data\":{\"items\":[{\"title\":\"LPL决赛(下)\",\"image\":\"http://img.example/p.jpg\",\"url\":\"http://lol.tga.plu.cn/v/1\",\"date\":\"12-15\"}]}})");
		FragmentTabsActivity home = Robolectric.buildActivity(FragmentTabsActivity.class).setup().get();
		View tab = videoTab(home).getView();
		final ListView videos = (ListView) tab.findViewById(android.R.id.list);
		// Also waits for the three stored sources, since the popup opened below lists them.
		await(() -> videos.getCount() == 1 && new DbHelper<POVideoFrom>().queryForAll(POVideoFrom.class).size() == 3);

		tab.findViewById(R.id.titleBar).performClick();
		ViewGroup sources = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Child 1 is the second stored source. Its rows come from the lol.tga.plu.cn answer staged
		// above, and its title is LPL职业联赛.
		sources.getChildAt(1).performClick();
		await(() -> videos.getCount() == 1 && "LPL决赛(下)".equals(title(videos, 0)));
		assertEquals("LPL职业联赛", ((TextView) tab.findViewById(R.id.titleText)).getText().toString());
		// No stream is staged for this row, and the tap opens VideoOnlineActivity with the item's
		// url in the "url" extra.
		videos.performItemClick(videos.getChildAt(0), 0, 0);
		await(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(VideoOnlineActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://lol.tga.plu.cn/v/1", page.getStringExtra("url"));

		// with this source chosen, a search result (Youku's) still plays its HD stream
		searchPage("S1");
		streams("S1");
		tapTool(home, R.id.search_video);
		SearchActivity search = HeroJobTest.next(home, SearchActivity.class);
		((TextView) search.findViewById(R.id.search_input)).setText("德玛");
		search.findViewById(R.id.search_btn).performClick();
		final ListView results = (ListView) search.findViewById(android.R.id.list);
		await(() -> results.getCount() == 1);
		// The search results are hosted by a FragmentVideo tagged "single_pane", which handles the
		// context menu.
		FragmentVideo searchPane = (FragmentVideo) search.getSupportFragmentManager().findFragmentByTag("single_pane");
		results.getOnItemLongClickListener().onItemLongClick(results, results.getChildAt(0), 0, 0);
		// action_play_hd takes the second entry of streams("S1"), the _hd one, even though the
		// currently chosen source is not Youku.
		searchPane.onContextItemSelected(new RoboMenuItem(R.id.action_play_hd));
		await(() -> shadowOf(search).peekNextStartedActivity() != null);
		assertEquals("http://v.example/S1_hd.m3u8", shadowOf(search).getNextStartedActivity().getDataString());

		// more sources: a ticked source is taken off the list; each source shows its own rows
		VideoFromActivity more = Robolectric.buildActivity(VideoFromActivity.class).setup().get();
		final ListView all = (ListView) more.findViewById(android.R.id.list);
		await(() -> all.getCount() == 3);
		// Row 0 is a source that is already ticked. Clicking it removes it from storage, taking
		// the count from 3 to 2.
		all.performItemClick(all.getChildAt(0), 0, 0);
		assertEquals(2, new DbHelper<POVideoFrom>().queryForAll(POVideoFrom.class).size());
		// After the removal, the popup's second entry is a source served from this user page, so
		// its list shows C1.
		page("www.youku.com", "u/UNTE2MDQ0ODQ0/videos/fun_ajaxload/?v_page=1&page_num=1&page_order=1", youku("C1"));
		tab.findViewById(R.id.titleBar).performClick();
		((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
		await(() -> videos.getCount() == 1 && "C1".equals(key(videos, 0)));
	}
}
