/*
 * Drives the summoner lookup screen end to end: an empty form and an unknown player are refused
 * with toasts, and a known player is kept in preferences and the database and opens their web
 * page. That page's JavaScript hooks open hero and item screens. The current-match screen lays out
 * both teams from the site's answer, also after a failed refresh and when one team is missing. The
 * request-thread count taken after the first lookup must be unchanged at the end.
 */
package com.tordevia.lol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevia.core.db.DbHelper;
import com.tordevia.lol.po.POBind;
import com.tordevia.lol.preference.PreferenceUtils;
import com.tordevia.lol.ui.FragmentTabsActivity;
import com.tordevia.lol.ui.base.DuowanWebActivity;
import com.tordevia.lol.ui.hero.HeroActivity;
import com.tordevia.lol.ui.me.BindActivity;
import com.tordevia.lol.ui.me.FightingActivity;
import com.tordevia.lol.ui.tools.ItemDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BindJobTest extends StubTest {

	/**
	 * Site answer for 小明 on 电信一: icon 7 becomes profileIcon7.jpg and totalScore 5000 becomes the
	 * stored zdl.
	 */
	private static final String PLAYER = "{\"小明\":{\"global\":{\"pn\":\"小明\",\"sn\":\"电信一\",\"level\":\"30\",\"icon\":\"7\"},\"zdl\":{\"totalScore\":5000}}}";

	/**
	 * The player search, report and current-match tools all start BindActivity; the started intent
	 * is turned into a live screen with its extras.
	 */
	private BindActivity open(int tool) {
		FragmentTabsActivity home = Robolectric.buildActivity(FragmentTabsActivity.class).setup().get();
		tapTool(home, tool);
		return HeroJobTest.next(home, BindActivity.class);
	}

	/**
	 * Fills the name through its text dialog and idles the main looper so the confirmed name is
	 * applied. It then picks the first server in the list dialog and presses bind; both lookup
	 * answers are keyed on 电信一, so that server is the first item.
	 */
	private void lookUp(BindActivity bind, String name) {
		bind.findViewById(R.id.bind_name).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		bind.findViewById(R.id.bind_server_name).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		bind.findViewById(R.id.bind).performClick();
	}

	@Test
	public void lookUpAPlayerThenTheirPagesAndCurrentMatch() throws Exception {
		// Answers for the two lookups: a full record for 小明 and, for 无名, an empty object, which
		// the screen treats as not found.
		page("lolbox.duowan.com", "phone/apiMobile.php?action=getPlayersInfo&serverName=电信一&playerName&target=小明", PLAYER);
		page("lolbox.duowan.com", "phone/apiMobile.php?action=getPlayersInfo&serverName=电信一&playerName&target=无名", "{}");
		final BindActivity bind = open(R.id.player_search);
		// Pressing bind before a name and a server are chosen shows a toast asking for both.
		bind.findViewById(R.id.bind).performClick();
		await(() -> "请输入召唤师和服务器".equals(ShadowToast.getTextOfLatestToast()));

		lookUp(bind, "无名");
		await(() -> "没有找到该召唤师".equals(ShadowToast.getTextOfLatestToast()));
		// later lookups and queries start no more request threads
		long queues = dispatchers();

		lookUp(bind, "小明");
		// The lookup answers on another thread, so the test waits until the screen has started the
		// next activity.
		await(() -> shadowOf(bind).peekNextStartedActivity() != null);
		Intent page = shadowOf(bind).getNextStartedActivity();
		assertEquals(DuowanWebActivity.class.getName(), page.getComponent().getClassName());
		// Name and server go into the URL percent-encoded as UTF-8; further parameters may follow
		// them.
		assertTrue(page.getStringExtra("url").startsWith("http://lolbox.duowan.com/phone/playerDetail.php?playerName=%E5%B0%8F%E6%98%8E&sn=%E7%94%B5%E4%BF%A1%E4%B8%80"));
		assertEquals("小明", PreferenceUtils.getString("bind_player_name", ""));
		assertEquals("电信一", PreferenceUtils.getString("bind_server_name", ""));
		assertEquals("http://img.lolbox.duowan.com/profileIcon/profileIcon7.jpg", PreferenceUtils.getString("bind_player_icon", ""));
		POBind kept = new DbHelper<POBind>().queryForAll(POBind.class).get(0);
		assertEquals(5000, kept.zdl);
		final ListView history = (ListView) open(R.id.player_report).findViewById(android.R.id.list);
		await(() -> history.getCount() == 1);

		// the player page's JS bridge opens heroes (by any case) and items
		DuowanWebActivity web = Robolectric.buildActivity(DuowanWebActivity.class, page).setup().get();
		// The hero screen receives the title that the shipped assets give Ashe.
		web.openHeroDetailActivity("Ashe");
		Intent hero = shadowOf(web).getNextStartedActivity();
		assertEquals(HeroActivity.class.getName(), hero.getComponent().getClassName());
		assertEquals("寒冰射手", hero.getStringExtra("name"));
		web.openZBItemActivity("3031");
		Intent item = shadowOf(web).getNextStartedActivity();
		assertEquals(ItemDetailActivity.class.getName(), item.getComponent().getClassName());
		assertEquals(3031, item.getIntExtra("id", 0));

		// the current match of the bound player: both teams of five
		StringBuilder we = new StringBuilder(), they = new StringBuilder(), info = new StringBuilder();
		// Builds both teams: ours keyed 小明, 小明1 … 小明4, and theirs 对手0 … 对手4 with hero names in
		// upper case. For i = 1 this appends ,"小明1":"Annie" and ,"对手1":"ANNIE".
		String[] heroes = { "Ashe", "Annie", "Garen", "Ahri", "Teemo" };
		for (int i = 0; i < 5; i++) {
			we.append(i == 0 ? "" : ",").append("\"小明").append(i == 0 ? "" : i).append("\":\"").append(heroes[i]).append("\"");
			they.append(i == 0 ? "" : ",").append("\"对手").append(i).append("\":\"").append(heroes[i].toUpperCase()).append("\"");
			info.append(",\"对手").append(i).append("\":{\"zdl\":3000,\"winRate\":50,\"total\":100}");
		}
		String match = "phone/apiMobile.php?action=getCurrentMatch&serverName=电信一&playerName&target=小明";
		String players = "\"playerInfo\":{\"小明\":{\"zdl\":5000,\"winRate\":60,\"total\":200}" + info + "}}";
		// Team 200 holds the bound player and is drawn as ours, team 100 as theirs; playerInfo
		// adds each player's zdl, win rate and match count.
		page("lolbox.duowan.com", match, "{\"gameInfo\":{\"200\":{" + we + "},\"100\":{" + they + "},\"queueTypeCn\":\"匹配赛\"}," + players);
		// The current-match tool goes through the bind screen and names its target in the "to"
		// extra.
		assertEquals("FightingActivity", open(R.id.tools_fighting_info).getIntent().getStringExtra("to"));
		final FightingActivity fighting = Robolectric.buildActivity(FightingActivity.class).setup().get();
		final LinearLayout teamWe = (LinearLayout) fighting.findViewById(R.id.team_we);
		await(() -> teamWe.getChildCount() == 5);
		LinearLayout teamThey = (LinearLayout) fighting.findViewById(R.id.team_they);
		assertEquals(5, teamThey.getChildCount());
		// 小明's playerInfo has total 200 and winRate 60, which give "200场 胜率60%".
		assertEquals("200场 胜率60%", ((TextView) teamWe.getChildAt(0).findViewById(R.id.rate)).getText().toString());
		teamThey.getChildAt(1).findViewById(R.id.icon).performClick();
		// Tapping an icon opens the hero as "Annie", though the answer gave "ANNIE".
		assertEquals("Annie", shadowOf(fighting).getNextStartedActivity().getStringExtra("hero"));
		teamThey.getChildAt(1).performClick();
		assertEquals(DuowanWebActivity.class.getName(), shadowOf(fighting).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.VISIBLE, fighting.findViewById(R.id.math_result).getVisibility());

		// a failed query, then refresh: the spinner shows again; a match without the other team shows ours
		page("lolbox.duowan.com", match, "x");
		fighting.findViewById(R.id.titleRight).performClick();
		await(() -> fighting.findViewById(R.id.loading_progress).getVisibility() == View.GONE);
		page("lolbox.duowan.com", match, "{\"gameInfo\":{\"200\":{" + we + "},\"queueTypeCn\":\"匹配赛\"}," + players);
		fighting.findViewById(R.id.titleRight).performClick();
		// The spinner shows as soon as refresh is pressed, before the answer arrives.
		assertEquals(View.VISIBLE, fighting.findViewById(R.id.loading_progress).getVisibility());
		await(() -> fighting.findViewById(R.id.math_result).getVisibility() == View.VISIBLE);
		assertEquals(5, teamWe.getChildCount());
		assertEquals(0, teamThey.getChildCount());
		// No request threads were added since the count taken after the first lookup.
		assertEquals(queues, dispatchers());

		// the screen left before the answer: the answer is still kept
		PreferenceUtils.put("bind_player_name", "");
		// The name preference was cleared first, so seeing it set again shows that this lookup's
		// answer was saved after its screen was destroyed.
		ActivityController<BindActivity> left = Robolectric.buildActivity(BindActivity.class).setup();
		lookUp(left.get(), "小明");
		left.pause().stop().destroy();
		await(() -> "小明".equals(PreferenceUtils.getString("bind_player_name", "")));
	}
}
