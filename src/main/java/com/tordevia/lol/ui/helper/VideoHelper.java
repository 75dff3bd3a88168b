/*
 * Starts playback, sharing and offline download of videos through system intents and the platform
 * DownloadManager, all as static calls that need a Context. playVideo picks one stream URL, builds
 * a VIEW intent with title extras and, when several quality playlists exist, adds a JSON list of
 * them. downloadVideo checks the local PODownload table and the DownloadManager for a task already
 * bound to the same link. If none blocks it, it enqueues a Wi-Fi-only download into the public
 * Downloads folder, stores a record and hands that record to the optional DownloadListener.
 */
package com.tordevia.lol.ui.helper;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.tordevia.core.db.DbHelper;
import com.tordevia.core.log.Logger;
import com.tordevia.core.utils.DeviceUtils;
import com.tordevia.core.utils.IntentActionUtils;
import com.tordevia.core.utils.StringUtils;
import com.tordevia.core.utils.ToastUtils;
import com.tordevia.lol.R;
import com.tordevia.lol.po.POArticle;
import com.tordevia.lol.po.PODownload;
import com.tordevia.lol.po.POVideo;
import com.tordevia.lol.ui.tools.DownloadActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoHelper{
	/**
	 * Called by downloadVideo only after the enqueue succeeded and the new record was written to
	 * the database, with the page link and that record.
	 */
	public interface DownloadListener { 
		public void enqueueSuccessed(String link, PODownload download);
	}
	
	/** 启动离线视频管理 */
	public static void startVideoManager(Context ctx) {
		ctx.startActivity(new Intent(ctx, DownloadActivity.class));
	}


	/**
	 * 分享视频
	 * 
	 * @param article
	 * @param ctx
	 */
	public static void shareVideo(POArticle article, Context ctx) {
		String share;
		// Without a key the article's own link is shared; with one, a watch page URL is built from
		// the key.
		if (StringUtils.isEmpty(article.key)) {
			share = article.title + ":" + article.link;
		} else {
			share = article.title + ":  http://v.youku.com/v_show/id_" + article.key + ".html";
		}
		share += ctx.getString(R.string.share_from);
		ctx.startActivity(IntentActionUtils.getSend(article.title, share));
		Logger.onEvent(ctx, "click_share", "video");
	}
	
	/**
	 * 播放在线视频
	 * 
	 * @param ctx
	 * @param title
	 * @param video
	 */
	public static void playVideo(Context ctx, String title, POVideo video) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String url = video.url;
			// video.url wins, then m3u8, then the mp4 file.
			if (StringUtils.isEmpty(url)) {
				url = StringUtils.isEmpty(video.m3u8) ? video.mp4 : video.m3u8;
			}
			// An mp4 file plays as video/mp4, any other URL as an HLS playlist.
			intent.setDataAndType(Uri.parse(url), url.equals(video.mp4) ? "video/mp4" : "application/vnd.apple.mpegurl");
			intent.putExtra("displayName", title);
			intent.putExtra("title", title);
			if (!StringUtils.isEmpty(video.vid)) {
				intent.putExtra("origUrl", String.format("v.youku.com/v_show/id_%s.html", video.vid));
			}
			// Each non-empty playlist becomes one named entry. With, say, only m3u8 and m3u8_hd
			// present the list holds two entries and the definition extra is sent; with a single
			// entry it is left out.
			JSONArray type_list = new JSONArray();
			if (!StringUtils.isEmpty(video.m3u8)) {
				JSONObject obj = new JSONObject();
				obj.put("name", "普清");
				obj.put("url", video.m3u8);
				type_list.put(obj);
			}
			if (!StringUtils.isEmpty(video.m3u8_mp4)) {
				JSONObject obj = new JSONObject();
				obj.put("name", "高清");
				obj.put("url", video.m3u8_mp4);
				type_list.put(obj);
			}
			if (!StringUtils.isEmpty(video.m3u8_hd)) {
				JSONObject obj = new JSONObject();
				obj.put("name", "超清");
				obj.put("url", video.m3u8_hd);
				type_list.put(obj);
			}
			if (type_list.length() > 1) {
				JSONObject json = new JSONObject();
				json.put("page_url", url);
				json.put("type_list", type_list);
				intent.putExtra("definition", json.toString());
			}
			ctx.startActivity(intent);
			// Reports which source was chosen; a URL taken from video.url that matches none of the
			// four fields logs nothing.
			if (url.equals(video.mp4)) {
				Logger.onEvent(ctx, "click_video", "mp4");
			} else if (url.equals(video.m3u8)) {
				Logger.onEvent(ctx, "click_video", "m3u8");
			} else if (url.equals(video.m3u8_hd)) {
				Logger.onEvent(ctx, "click_video", "m3u8_hd");
			} else if (url.equals(video.m3u8_mp4)) {
				Logger.onEvent(ctx, "click_video", "m3u8_mp4");
			}
		} catch (Exception ex) {
			// Any exception while building or starting the intent, such as no app able to handle
			// it, ends here with a toast instead of a crash.
			ToastUtils.showToast(R.string.video_play_faild);
		}
	}

	/**
	 * 下载视频
	 * 
	 * @param ctx
	 * @param link
	 * @param video
	 * @param title
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void downloadVideo(Context ctx, String link, String video, String title, DownloadListener listener) {
		if (StringUtils.isEmpty(video) || ctx == null)
			return;
		DbHelper<PODownload> db = new DbHelper<PODownload>();
        DownloadManager downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
 
		// 查询路径上原来是否存在下载任务
		PODownload existDownload = db.query(PODownload.class, "link", link);
		// A stored record with a positive id blocks a new download only while the DownloadManager
		// still has a row for that id; if the row is gone, the code falls through and enqueues
		// again.
		if (existDownload != null) {
			if (existDownload.downloadId > 0) {
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(existDownload.downloadId);
				Cursor c = downloadManager.query(query);
				boolean exist = false;
				if (c != null && c.moveToNext())
					exist = true;
				if (c != null)
					c.close();
				if (exist) {
					ToastUtils.showToast(R.string.video_download_exist);
					return;
				}
			} else {
				// 没有有效的下载ID，删除旧记录
				db.remove(existDownload); 
			}
		}
		
		if (!video.startsWith("http://") && !video.startsWith("https://")) {
			video = "http://" + video;
		}
		try {
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(video));
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI); 
			if (DeviceUtils.hasHoneycomb())
				request.allowScanningByMediaScanner();
			request.setAllowedOverRoaming(false);
			request.setTitle(title);
			
			// The file is named from the title, so two downloads with the same title target the
			// same path.
			File destFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), title + ".mp4");
			request.setDestinationUri(Uri.fromFile(destFile)); 
			long downloadId = downloadManager.enqueue(request); 
			// 记录下载任务
			PODownload createDownload = new PODownload(downloadId, link, video, destFile.toString(), title);
			// The listener and the toast run only when the insert reports at least one row;
			// failures in enqueue or insert are only logged.
			if (new DbHelper<PODownload>().create(createDownload) > 0) {
				if (listener != null)
					listener.enqueueSuccessed(link, createDownload);
				ToastUtils.showLongToast(destFile.toString() + ctx.getString(R.string.video_download_wifi_only));
				Logger.onEvent(ctx, "download_video");
			}
		} catch (Exception ex) {
			Logger.e(ex);
		}
	}
}
