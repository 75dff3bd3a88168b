/*
 * Handles the two broadcasts the system DownloadManager sends. On completion it hands the download
 * id to DownloadBusiness to update the stored status. On a tap of the download notification it
 * opens DownloadActivity.
 */
package com.tordevia.lol.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tordevia.core.utils.ToastUtils;
import com.tordevia.lol.R;
import com.tordevia.lol.db.DownloadBusiness;
import com.tordevia.lol.ui.tools.DownloadActivity;

public class ReceiverDownload extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        // A missing id extra yields 0, which is passed on to the completion handler without a
        // check.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            DownloadBusiness.updateDownloadStatus(context, downloadId);
        } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
            try {
                Intent i = new Intent(context, DownloadActivity.class);
                // A receiver's context is not an activity, so NEW_TASK is required; if the start
                // still throws, a toast is shown instead of the screen.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } catch (Exception e) {
                ToastUtils.showLongToast(context, R.string.video_download_manage_faild);
            }
        }
    }
}
