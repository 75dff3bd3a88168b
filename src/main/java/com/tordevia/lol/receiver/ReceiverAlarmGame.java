/*
 * The alarm's extras are converted into the "url" and "name" extras VideoOnlineActivity reads.
 * Building and posting the notification is left to ReceiverPush.sendNotification, with game_alarm
 * as its heading.
 */
package com.tordevia.lol.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tordevia.lol.R;
import com.tordevia.lol.ui.player.VideoOnlineActivity;

/**
 * Fired by a match reminder's alarm: posts a notification with the reminder's "message" that
 * opens the match page "link".
 */
public class ReceiverAlarmGame extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String link = intent.getStringExtra("link");
		Intent match = new Intent(context, VideoOnlineActivity.class);
		// A missing "link" extra is passed through as a null "url".
		match.putExtra("url", link);
		match.putExtra("name", context.getString(R.string.game_title));
		ReceiverPush.sendNotification(context, match, context.getString(R.string.game_alarm), intent.getStringExtra("message"));
	}
}
