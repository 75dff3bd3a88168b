package com.tordevia.lol.ui.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.tordevia.core.log.Logger;
import com.tordevia.core.utils.ImageUtils;
import com.tordevia.core.utils.IntentActionUtils;
import com.tordevia.core.utils.ToastUtils;
import com.tordevia.lol.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShareHelper {

	/**
	 * 截屏并分享
	 * 
	 * @param ctx
	 * @param v
	 *            指定截屏的View
	 */
	public static void shareCapture(Context ctx, View v, String title, String text) {
		if (ctx == null || v == null)
			return;
		v.setDrawingCacheEnabled(true);
		// The drawing cache is wrapped in a new Bitmap before the cache is disabled on the next
		// line. A view too large or not laid out has no cache, and nothing is shared.
		Bitmap cache = v.getDrawingCache();
		Bitmap bitmap = cache == null ? null : Bitmap.createBitmap(cache);
		v.setDrawingCacheEnabled(false);
		if (bitmap != null && !bitmap.isRecycled()) {
			File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/LOL");
			if (!dir.exists())
				dir.mkdirs();
			// The file name is local time from year down to seconds, 14 digits, plus ".jpg".
			File file = new File(dir.getPath() + "/" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg");
			if (ImageUtils.saveBitmap(file, bitmap)) {
				// The bitmap is recycled on both branches because only the saved file is used
				// after this point.
				bitmap.recycle();
				// 通知媒体库扫描新文件
				ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
				Intent intent = IntentActionUtils.getShareImageIntent(title, text, file);
				ctx.startActivity(Intent.createChooser(intent, ctx.getString(R.string.capture_title)));
				Logger.onEvent(ctx, "click_share", "capture");
			} else {
				bitmap.recycle();
				ToastUtils.showToast(R.string.capture_faild);
			}
		}
	}
}
