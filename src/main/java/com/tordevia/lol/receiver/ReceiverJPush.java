/*
 * Reacts when the user opens a JPush notification, choosing a screen from the notification's extra
 * JSON. With no usable extras it shows the alert text in TextActivity; with a url field it loads
 * that url in WebActivity. All other JPush actions are ignored.
 */
package com.tordevia.lol.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.tordevia.core.log.Logger;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.lol.ui.base.TextActivity;
import com.tordevia.lol.ui.base.WebActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiverJPush extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = null;
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            bundle = intent.getExtras();
            if (bundle != null) {
                String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
                // An absent or empty extra string and the literal empty object "{}" both count as
                // no extras, so the alert text is shown instead.
                if (StringUtils.isEmpty(extras) || "{}".equals(extras)) {
                    //如果没有扩展字段extra，就显示整个内容
                    String content = bundle.getString(JPushInterface.EXTRA_ALERT);
                    Intent mIntent = new Intent(context, TextActivity.class);
                    mIntent.putExtra("title", "日报推送");
                    mIntent.putExtra("text", content);
                    // Starting an activity from a receiver context needs NEW_TASK.
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mIntent);
                } else {
                    try {
                        JSONObject json = new JSONObject(extras);
                        if (json != null) {
                            String url = json.optString("url");
                            // Extras that parse but have no url, or an empty one, open nothing.
                            if (!StringUtils.isEmpty(url)) {
                                Intent mIntent = new Intent(context, WebActivity.class);
                                mIntent.putExtra("displayName", "日报推送");
                                mIntent.putExtra("name", "日报推送");
                                mIntent.putExtra("url", url);
                                mIntent.putExtra("allowBack", true);
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(mIntent);
                            }
                        }
                    } catch (JSONException e) {
                        // Extras that are not valid JSON are logged, and the tap opens nothing.
                        Logger.e(e);
                    }
                }
            }
        }
    }
}
