/*
 * Checks how push messages become notifications and how opening a notification picks a screen, by
 * broadcasting the intents the receivers listen for and reading back what Robolectric recorded.
 * push() cancels every notification first, so each call returns only what that one message posted;
 * opened() returns the activity its broadcast started. The push-type test toggles the setting_push
 * preference and stores an old hero list plus a site page before sending the hero message.
 */
package com.tordevia.lol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevia.core.db.DbHelper;
import com.tordevia.lol.po.POArticle;
import com.tordevia.lol.preference.PreferenceUtils;
import com.tordevia.lol.receiver.ReceiverPush;
import com.tordevia.lol.ui.base.TextActivity;
import com.tordevia.lol.ui.base.WebActivity;
import com.tordevia.lol.ui.hero.HeroListActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

public class PushJobTest extends StubTest {

	/**
	 * The Robolectric application: broadcasts are sent through it and its shadow records the
	 * activities started.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** The notifications that one push posts. */
	private List<Notification> push(String data) {
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		app.sendBroadcast(new Intent(ReceiverPush.ACTION_PARSE_PUSH).putExtra("com.parse.Data", data));
		// Receivers run on the main looper, so idling it lets the message be handled before the
		// notifications are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private Intent opened(Intent broadcast) {
		app.sendBroadcast(broadcast.addCategory("com.tordevia.lol"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// getNextStartedActivity also takes the intent off the queue, so each call to opened()
		// sees only its own start.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void openedNotificationShowsItsTextOrItsPage() {
		// An alert with no extra JSON opens the text screen showing the alert itself under a fixed
		// title.
		Intent text = opened(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_ALERT, "今日新闻"));
		assertEquals(TextActivity.class.getName(), text.getComponent().getClassName());
		TextActivity screen = Robolectric.buildActivity(TextActivity.class, text).setup().get();
		assertEquals("今日新闻", ((TextView) screen.findViewById(R.id.text)).getText().toString());
		assertEquals("日报推送", ((TextView) screen.findViewById(R.id.titleText)).getText().toString());

		// When the extra JSON carries a url, the web screen opens with it instead.
		Intent web = opened(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA,
				"{\"url\":\"http://news.example/1.html\"}"));
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://news.example/1.html", web.getStringExtra("url"));
	}

	@Test
	public void eachPushTypePostsANotificationOpeningItsScreen() throws Exception {
		// Text that is not JSON posts nothing; with setting_push false even a valid message posts
		// nothing.
		assertTrue(push("not json").isEmpty());
		PreferenceUtils.putBoolean("setting_push", false);
		assertTrue(push("{\"type\":\"web\",\"url\":\"http://news.example/2.html\"}").isEmpty());
		PreferenceUtils.putBoolean("setting_push", true);

		List<Notification> posted = push("{\"type\":\"web\",\"url\":\"http://news.example/2.html\",\"ptitle\":\"公告\",\"message\":\"新版本\"}");
		assertEquals(1, posted.size());
		// The notification's content PendingIntent keeps the intent it wraps, which its shadow
		// returns as the saved intent.
		Intent web = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://news.example/2.html", web.getStringExtra("url"));
		// The message's ptitle is handed on as the "name" extra.
		assertEquals("公告", web.getStringExtra("name"));

		Intent video = shadowOf(push("{\"type\":\"video\",\"url\":\"http://v.example/1.mp4\"}").get(0).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("http://v.example/1.mp4", video.getDataString());

		// the weekly free heroes, reloaded from the site past the cached list
		POArticle cached = new POArticle("旧的周免", null);
		cached.category = "article_cache_hero_week_free";
		new DbHelper<POArticle>().create(cached);
		page("lolbox.duowan.com", "phone/apiHeroes.php", "{\"free\":[{\"title\":\"寒冰射手\",\"cnName\":\"艾希\"}]}");
		Intent heroes = shadowOf(push("{\"type\":\"hero_week_free\"}").get(0).contentIntent).getSavedIntent();
		assertEquals(HeroListActivity.class.getName(), heroes.getComponent().getClassName());
		HeroListActivity list = Robolectric.buildActivity(HeroListActivity.class, heroes).setup().get();
		final ListView week = HeroJobTest.pageList(list, 0);
		await(() -> week.getCount() == 1 && "寒冰射手".equals(title(week, 0)));
	}
}
