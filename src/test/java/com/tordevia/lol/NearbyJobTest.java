/*
 * Runs the social feature through a user's whole path. It checks the profile form's rules in
 * order, then saving with location and an uploaded face, the nearby list, another user's page with
 * their linked player, and a message sent with an emoticon. Switching the current user to the
 * recipient shows the message among nearby messages and in the inbox. Users, a player and the link
 * between them are written to the backend first, and the device location is set through the shadow
 * location manager.
 */
package com.tordevia.lol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevia.lol.po.POMessage;
import com.tordevia.lol.po.POUser;
import com.tordevia.lol.preference.PreferenceUtils;
import com.tordevia.lol.ui.FragmentTabsActivity;
import com.tordevia.lol.ui.base.DuowanWebActivity;
import com.tordevia.lol.ui.me.UserProfileActiviy;
import com.tordevia.lol.ui.message.MessageActivity;
import com.tordevia.lol.ui.message.NearbyMessageDetailActivity;
import com.tordevia.lol.ui.message.SendActivity;
import com.tordevia.lol.ui.nearby.NearbyActivity;
import com.tordevia.lol.ui.user.UserActivity;
import com.tordevia.parse.Geohash;
import com.tordevia.parse.ParseGsonObject;
import com.tordevia.parse.ParseJsonObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NearbyJobTest extends StubTest {

	/**
	 * The id is read right after save returns, so save must have assigned it by then; the geohash
	 * comes from the same coordinates.
	 */
	private static POUser user(String nickname, double lat, double lon) {
		POUser u = new POUser();
		u.nickname = nickname;
		u.gender = 0;
		u.locationLatitude = lat;
		u.locationLongitude = lon;
		u.locationGeohash = Geohash.encode(lat, lon);
		ParseGsonObject<POUser> saved = new ParseGsonObject<POUser>(POUser.className, u, null);
		saved.save(null);
		u.objectId = saved.getObjectId();
		return u;
	}

	/**
	 * Opens the field's text dialog, confirms the text, and idles the main looper so the field
	 * shows it.
	 */
	private static void type(Activity screen, int field, String text) {
		screen.findViewById(field).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void refused(Activity profile, String message) throws Exception {
		profile.findViewById(R.id.save).performClick();
		await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The sns tool starts either the nearby screen or the profile form, so the class to build is
	 * chosen from the started intent.
	 */
	private static Activity openTool(int tool) {
		FragmentTabsActivity home = Robolectric.buildActivity(FragmentTabsActivity.class).setup().get();
		tapTool(home, tool);
		Intent next = shadowOf(home).getNextStartedActivity();
		Class<? extends Activity> type = next.getComponent().getClassName().endsWith("NearbyActivity") ? NearbyActivity.class
				: UserProfileActiviy.class;
		return Robolectric.buildActivity(type, next).setup().get();
	}

	@Test
	public void profileNearbyUsersTheirPlayersAndMessages() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9087);
		here.setLongitude(116.3975);
		here.setTime(System.currentTimeMillis());
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// About 0.26 km from the device: 0.0013° of latitude is about 0.14 km, and 0.0025° of
		// longitude at latitude 39.9 is about 0.21 km. The second user is far away.
		POUser near = user("小红", 39.9100, 116.4000);
		user("远方", 31.2304, 121.4737);
		ParseJsonObject player = new ParseJsonObject("lol_player", null);
		player.put("playerName", "红红");
		player.put("serverName", "电信一");
		player.save(null);
		// Links the near user to the player; the player's id is the second field of its toString
		// text.
		ParseJsonObject link = new ParseJsonObject("lol_user_player", null);
		link.put("userObjectId", near.objectId);
		link.put("playerObjectId", player.toString().split(", ")[1]);
		link.save(null);

		// the profile: each missing field refused with its message, then saved once and updated
		Activity profile = openTool(R.id.player_sns);
		// The form checks nickname, account, gender, age and face in this order, and refuses with
		// the message for the first one missing.
		refused(profile, "昵称不能为空");
		type(profile, R.id.nickname, "小明");
		refused(profile, "游戏帐号不能为空");
		type(profile, R.id.account, "xiaoming");
		refused(profile, "请选择性别");
		profile.findViewById(R.id.gender).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		refused(profile, "年龄  不正确");
		type(profile, R.id.age, "20");
		refused(profile, "请设置头像");
		// The face is supplied by writing photo_temp.jpg in the external cache and delivering an
		// OK result with request code 3 to the form fragment.
		Fragment form = ((UserProfileActiviy) profile).getSupportFragmentManager().findFragmentByTag("single_pane");
		File face = new File(profile.getExternalCacheDir(), "photo_temp.jpg");
		Files.write(face.toPath(), new byte[] { 1, 2, 3 });
		form.onActivityResult(3, Activity.RESULT_OK, null);
		profile.findViewById(R.id.save).performClick();
		// Saving uploads and stores on other threads; a successful save moves on to the nearby
		// screen.
		await(() -> shadowOf(profile).peekNextStartedActivity() != null);
		assertEquals(NearbyActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		POUser me = LOLApplication.getCurrentUser();
		assertEquals(me.objectId, PreferenceUtils.getString("bind_user_id", ""));
		// Only the first five geohash characters are compared, so the saved position need only
		// fall in the same cell as 39.9087, 116.4000, a cell about 5 km wide.
		assertEquals(Geohash.encode(39.9087, 116.4000).substring(0, 5), me.locationGeohash.substring(0, 5));
		assertTrue(me.icon.startsWith("http://images.example/face/"));
		// The face file is also written under the content root, at upyun/face/ with the user's id.
		assertTrue(new File(content.getRoot(), "upyun/face/" + me.objectId + ".jpg").isFile());

		// Clearing the current user still yields the same id, read back from what the save stored.
		LOLApplication.setCurrentUser(null);
		assertEquals(me.objectId, LOLApplication.getCurrentUser().objectId);
		NearbyActivity nearby = (NearbyActivity) openTool(R.id.player_sns);

		// nearby users: the near one with the distance, not the far one
		final ListView users = HeroJobTest.pageList(nearby, 0);
		// Waits for at least two rows, then requires exactly two: this user and the near one,
		// without the far one.
		await(() -> users.getCount() >= 2);
		assertEquals(2, users.getCount());
		TextView distance = (TextView) users.getAdapter().getView(0, null, users).findViewById(R.id.distance);
		assertTrue(distance.getText().toString().endsWith("km"));

		// a user's page lists their players; the page leaves them a message
		int index = "小红".equals(((POUser) users.getItemAtPosition(0)).nickname) ? 0 : 1;
		users.performItemClick(users.getChildAt(index), index, index);
		UserActivity page = HeroJobTest.next(nearby, UserActivity.class);
		final ListView players = (ListView) page.findViewById(android.R.id.list);
		// One player, reached through the link row written above.
		await(() -> players.getCount() == 1);
		players.performItemClick(players.getChildAt(0), 0, 0);
		assertEquals(DuowanWebActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		page.findViewById(R.id.titleRight).performClick();
		SendActivity send = HeroJobTest.next(page, SendActivity.class);
		send.findViewById(R.id.emoticon_button).performClick();
		GridView emoticons = (GridView) send.findViewById(R.id.emoticon_grid_view);
		// Eight emoticons; the first inserts the text [微笑], shown through one ImageSpan.
		assertEquals(8, emoticons.getAdapter().getCount());
		emoticons.getAdapter().getView(0, null, emoticons).performClick();
		Editable typed = ((EditText) send.findViewById(R.id.edit_text)).getText();
		assertEquals("[微笑]", typed.toString());
		assertEquals(1, typed.getSpans(0, typed.length(), ImageSpan.class).length);
		((EditText) send.findViewById(R.id.edit_text)).setText("你好，一起开黑");
		send.findViewById(R.id.titleRight).performClick();
		// The screen finishes once the message is sent.
		await(() -> send.isFinishing());

		// the other user finds it among nearby messages and in their own messages, with its time
		LOLApplication.setCurrentUser(near);
		NearbyActivity theirs = Robolectric.buildActivity(NearbyActivity.class).setup().get();
		final ListView messages = HeroJobTest.pageList(theirs, 1);
		await(() -> messages.getCount() == 1);
		View row = messages.getAdapter().getView(0, null, messages);
		assertEquals("你好，一起开黑", ((TextView) row.findViewById(R.id.message)).getText().toString());
		// A message sent just now shows 刚刚 as its time.
		assertEquals("刚刚", ((TextView) row.findViewById(R.id.time)).getText().toString());
		// the row, reused for a message without an icon, shows the default portrait, not the last one
		ImageView portrait = (ImageView) row.findViewById(R.id.portrait);
		// A one-pixel bitmap marks the portrait before the row is rebound.
		portrait.setImageBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		((POMessage) messages.getItemAtPosition(0)).userIcon = null;
		messages.getAdapter().getView(0, row, messages);
		assertEquals(R.drawable.default_avatar_shadow, shadowOf(portrait.getDrawable()).getCreatedFromResId());
		((View) messages.getParent().getParent()).findViewById(R.id.titleRight).performClick();
		MessageActivity inbox = HeroJobTest.next(theirs, MessageActivity.class);
		final ListView left = (ListView) inbox.findViewById(android.R.id.list);
		await(() -> left.getCount() == 1);
		POMessage message = (POMessage) left.getItemAtPosition(0);
		// The sender id is this test's first user.
		assertEquals(me.objectId, message.fromObjectId);
		assertEquals("小明", ((TextView) left.getAdapter().getView(0, null, left).findViewById(R.id.nickname)).getText().toString());
		left.performItemClick(left.getChildAt(0), 0, 0);
		assertEquals(NearbyMessageDetailActivity.class.getName(), shadowOf(inbox).getNextStartedActivity().getComponent().getClassName());
	}
}
