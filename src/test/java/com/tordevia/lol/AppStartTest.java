/*
 * Checks the state the application is in once started: the backend key and package name, push
 * initialised, and the shipped assets read into image and team lists. Images can be reached both
 * from the list and from a map by name. Calling initialize a second time must not seed the video
 * sources again, so the database holds exactly three rows.
 */
package com.tordevia.lol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tordevia.core.db.DbHelper;
import com.tordevia.lol.po.POImage;
import com.tordevia.lol.po.POTeam;
import com.tordevia.lol.po.POVideoFrom;
import com.tordevia.parse.Parse;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

public class AppStartTest extends StubTest {

	@Test
	public void startsWithOnlineConfigAndPush() {
		assertEquals("sample-app-key", Parse.getApplicationKey());
		assertEquals("com.tordevia.lol", Parse.getPackageName());
		assertTrue(JPushInterface.isInitialized());
	}

	@Test
	public void readsShippedAssets() {
		LOLApplication app = (LOLApplication) RuntimeEnvironment.getApplication();
		List<POImage> images = app.getAssetsImage();
		assertEquals(5, images.size());
		assertEquals("Ashe", images.get(0).name);
		assertEquals("寒冰射手", images.get(0).title);
		// The map is keyed by the name in lower case: "Ashe" in the list is found under "ashe".
		assertEquals(images.get(0), app.getImageMaps().get("ashe"));

		List<POTeam> teams = app.getAssetsTeam();
		assertEquals(2, teams.size());
		assertEquals("WE", teams.get(0).name);
		assertTrue(teams.get(0).member.get(0).isTeam);
		// A member with only one weibo account gets an empty string, not null, for the other one.
		assertEquals("author", teams.get(1).member.get(1).sina_weibo_id);
		assertEquals("", teams.get(1).member.get(1).qq_weibo_id);
		assertEquals("ruofeng", teams.get(0).member.get(1).qq_weibo_id);
		assertEquals("", teams.get(0).member.get(1).sina_weibo_id);
		assertTrue(teams.get(1).member.get(1).teamEnd);
	}

	@Test
	public void seedsVideoSourcesOnce() {
		LOLApplication app = (LOLApplication) RuntimeEnvironment.getApplication();
		// The second call must add nothing; seeding twice would leave six rows.
		app.initialize();
		app.initialize();
		List<POVideoFrom> sources = new DbHelper<POVideoFrom>().queryForAll(POVideoFrom.class);
		assertEquals(3, sources.size());
		assertEquals("WE教室", sources.get(0).title);
		assertEquals("UMzIwNjI4MTk2", sources.get(0).key);
		assertEquals("LPL职业联赛", sources.get(1).title);
	}
}
