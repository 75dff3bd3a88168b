/*
 * Turns a broadcast with action com.tordevia.lol.push into a system notification, but only while
 * the push setting is on. onReceive parses a JSON payload from the com.parse.Data extra and builds
 * a target intent according to its type field. It then hands that intent, with the title and
 * message, to sendNotification, which wraps it in a PendingIntent and posts it. sendNotification
 * is public and static, so it can post any prepared intent.
 */
package com.tordevia.lol.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.tordevia.core.log.Logger;
import com.tordevia.lol.R;
import com.tordevia.lol.preference.PreferenceKeys;
import com.tordevia.lol.preference.PreferenceUtils;
import com.tordevia.lol.ui.base.WebActivity;
import com.tordevia.lol.ui.hero.HeroListActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <PRE>
 * 1、接收消息，并展示推送消息 <BR>
 * </PRE>
 */
public class ReceiverPush extends BroadcastReceiver {

    public static final String ACTION_PARSE_PUSH = "com.tordevia.lol.push";

    private static final String EXTRA_PARSE_PUSH = "com.parse.Data";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        String action = intent.getAction();
        if (ACTION_PARSE_PUSH.equals(action)) {
            // 检测当前是开启推送
            if (PreferenceUtils.getBoolean(PreferenceKeys.SETTING_PUSH, true)) {
                try {
                    Bundle extras = intent.getExtras();
                    // If the intent carries no extras, extras.getString throws and the generic
                    // catch below logs it, so no notification appears.
                    JSONObject json = new JSONObject(extras.getString(EXTRA_PARSE_PUSH));
                    String type = json.optString("type");
                    String url = json.optString("url");
                    String title = json.optString("ptitle");
                    String message = json.optString("message");

                    Bundle bundle = new Bundle();
                    bundle.putString("title", title);
                    bundle.putString("url", url);
                    Intent mIntent = new Intent();
                    // Only the web, video and hero_week_free types get a target; for any other
                    // type the intent carries only the extras, yet a notification is still posted.
                    if ("web".equals(type)) {
                        // 网页
                        bundle.putString("name", title);
                        mIntent.setClass(context, WebActivity.class);
                    } else if ("video".equals(type)) {
                        // 视频
                        mIntent.setAction(Intent.ACTION_VIEW);
                        // The url becomes the data URI with type video/mp4, so the system picks an
                        // app able to view it rather than an in-app screen.
                        mIntent.setDataAndType(Uri.parse(url), "video/mp4");
                    } else if ("hero_week_free".equals(type)) {
                        // 本周免费英雄
                        bundle.putBoolean("refresh", true);
                        mIntent.setClass(context, HeroListActivity.class);
                    }

                    // The extras are attached in every branch, the video one included.
                    mIntent.putExtras(bundle);
                    sendNotification(context, mIntent, title, message);
                } catch (JSONException e) {
                    Logger.e(e);
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        }
    }

    public static void sendNotification(Context context, Intent mIntent, String title, String message) {
        // setFlags replaces any flags the caller set; CLEAR_TOP finishes activities above an
        // existing instance of the target in the task.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Casting the millisecond clock to int keeps its low 32 bits, which may be negative. The
        // value is both the PendingIntent request code and the notification id, so calls in
        // different milliseconds get separate entries instead of replacing each other.
        int tick = (int) System.currentTimeMillis();
        PendingIntent mContentIntent = PendingIntent.getActivity(context, tick, mIntent, 0);

        Notification mNotification = new NotificationCompat.Builder(context).setContentTitle(title)
                .setSmallIcon(R.drawable.app_icon)
                .setContentIntent(mContentIntent)
                .setContentText(message)
                .build();
        // Auto-cancel removes the notification once it is tapped.
        mNotification.flags = mNotification.flags | Notification.FLAG_AUTO_CANCEL;
        mNotification.defaults = Notification.DEFAULT_ALL;
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            mNotificationManager.notify(tick, mNotification);
        } catch (SecurityException e) {
            // DEFAULT_ALL includes vibration. If posting is refused with a SecurityException, the
            // same notification is posted again with only sound and lights.
            mNotification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
            mNotificationManager.notify(tick, mNotification);
        }
    }
}
