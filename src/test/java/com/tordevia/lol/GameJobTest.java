/*
 * Checks the match calendar tab against calendar pages served for today, tomorrow and the day
 * after, built with small HTML helpers. It covers how match boxes group into categories, how an
 * unusual time is shown, and the empty-day message. It then checks the reminder toggle: one tap
 * stores a match and schedules an alarm whose broadcast posts a notification, and a second tap
 * undoes both. It ends with the team and player list read from the shipped team file and the pages
 * its buttons open.
 */
package com.tordevia.lol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevia.core.db.DbHelper;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.lol.po.POGameDate;
import com.tordevia.lol.ui.FragmentTabsActivity;
import com.tordevia.lol.ui.base.WebActivity;
import com.tordevia.lol.ui.player.VideoOnlineActivity;
import com.tordevia.lol.ui.tools.GamePlayerActivity;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GameJobTest extends StubTest {

	/**
	 * Today moved by offset days and formatted as the app formats dates, so the served addresses
	 * and match times line up with what the calendar asks for.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return StringUtils.formatDate(c.getTime());
	}

	/**
	 * One match as the calendar page marks it up: a data-time, a link relative to the site, two
	 * team names and a BO3 label.
	 */
	private static String match(String time, String link, String a, String b) {
		return "<ul><li data-time=\"" + time + "\"></li><li class=\"eve-b\"><a href=\"" + link + "\"></a></li>"
				+ "<li><span class=\"tr\">" + a + "</span><u>VS</u><span class=\"tl\">" + b + "</span></li><li class=\"eve-d\"><span>BO3</span></li></ul>";
	}

	private static String calendar(String matches) {
		return "<div class=\"Events-box\"><h3>LPL春季赛</h3><div class=\"eve-g eve-g-11\"></div>" + matches + "</div>";
	}

	@Test
	public void calendarRemindersAndTeams() throws Exception {
		// Today has two boxes of one match each, the second timed "待定". Tomorrow has one box of
		// two matches, and the day after has no box at all.
		page("match.replays.net", "rili/?date=" + day(0), calendar(match(day(0) + " 00:00", "/m/1.html", "WE", "OMG"))
				+ calendar(match("待定", "/m/4.html", "EDG", "WE")));
		page("match.replays.net", "rili/?date=" + day(1), calendar(match(day(1) + " 20:00", "/m/2.html", "EDG", "RNG")
				+ match(day(1) + " 22:00", "/m/3.html", "IG", "LGD")));
		page("match.replays.net", "rili/?date=" + day(2), "<html></html>");
		Context app = RuntimeEnvironment.getApplication();
		FragmentTabsActivity home = Robolectric.buildActivity(FragmentTabsActivity.class).setup().get();
		home.findViewById(R.id.radio_button3).performClick();
		home.getSupportFragmentManager().executePendingTransactions();
		View game = home.getSupportFragmentManager().findFragmentByTag("tab3").getView();
		final ListView matches = (ListView) game.findViewById(android.R.id.list);
		ListView days = (ListView) game.findViewById(R.id.nav);
		// The day list puts today at position 14, so positions 15 and 16 are tomorrow and the day
		// after.
		assertEquals("今天", days.getAdapter().getItem(14));
		// a box of one match opens and closes its group; a time of another form is shown as it is
		await(() -> matches.getCount() == 2);
		POGameDate only = (POGameDate) matches.getItemAtPosition(0);
		assertEquals("WE", only.playerA);
		assertTrue(only.categoryBegin && only.categoryEnd);
		assertEquals("待定", ((POGameDate) matches.getItemAtPosition(1)).dateText);

		// The day after: its page has no boxes, so the no-data message shows.
		days.performItemClick(null, 16, 16);
		await(() -> game.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		assertEquals("当天没有比赛", ((TextView) game.findViewById(R.id.nodata)).getText().toString());
		days.performItemClick(null, 15, 15);
		await(() -> matches.getCount() == 2);

		// remind: stored, an alarm set; the alarm's broadcast posts the notification opening the match
		matches.getAdapter().getView(0, null, matches).findViewById(R.id.notify_alarm).performClick();
		// Reminding tomorrow's first match stored it with its relative link made absolute on the
		// calendar's host.
		POGameDate stored = new DbHelper<POGameDate>().queryForAll(POGameDate.class).get(0);
		assertEquals("http://match.replays.net/m/2.html", stored.link);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The alarm's PendingIntent holds the broadcast that fires the reminder.
		Intent fire = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		app.sendBroadcast(fire);
		// Idling the main looper lets the receiver run and post the notification.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(VideoOnlineActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(stored.link, open.getStringExtra("url"));
		assertTrue(fire.getStringExtra("message").contains("EDG") && fire.getStringExtra("message").contains(day(1) + " 20:00"));

		// remind again: removed and cancelled
		matches.getAdapter().getView(0, null, matches).findViewById(R.id.notify_alarm).performClick();
		assertTrue(new DbHelper<POGameDate>().queryForAll(POGameDate.class).isEmpty());
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

		// Position 1 of tomorrow's list is the 22:00 match, and its page opens with the absolute
		// link.
		matches.performItemClick(null, 1, 1);
		assertEquals("http://match.replays.net/m/3.html", shadowOf(home).getNextStartedActivity().getStringExtra("url"));

		// teams and players of team.xml, with their pages
		tapTool(home, R.id.game_player);
		GamePlayerActivity players = HeroJobTest.next(home, GamePlayerActivity.class);
		final ListView members = (ListView) players.findViewById(android.R.id.list);
		// Four rows, the member entries of both shipped teams; the first entry of each team is its
		// heading.
		await(() -> members.getCount() == 4);
		View ruofeng = members.getAdapter().getView(1, null, members);
		ruofeng.findViewById(R.id.weibo).performClick();
		Intent weibo = shadowOf(players).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), weibo.getComponent().getClassName());
		// ruofeng has only a qq weibo id, so the button opens the Tencent touch page for that id.
		assertEquals("http://ti.3g.qq.com/touch/iphone/index.jsp?allow=true#guest_home/u=ruofeng", weibo.getStringExtra("url"));
		members.getAdapter().getView(0, null, members).findViewById(R.id.home).performClick();
		// Row 0 is the first team's heading, and its home button opens the team's page.
		assertEquals("http://match.replays.net/team/1/", shadowOf(players).getNextStartedActivity().getStringExtra("url"));
	}
}
