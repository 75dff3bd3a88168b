/*
 * Reads and updates download records kept in the local database.
 */
package com.tordevia.lol.db;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tordevia.core.db.DbHelper;
import com.tordevia.lol.po.PODownload;

import java.util.HashMap;
import java.util.List;

public class DownloadBusiness {
	/**
	 * Maps each record by its link; when two records share a link, the later one in query order
	 * replaces the earlier.
	 */
	public static HashMap<String, PODownload> getDownloadStatus(){
		HashMap<String, PODownload> result =new HashMap<String, PODownload>();
		DbHelper<PODownload> db = new DbHelper<PODownload>();
		List<PODownload> downloads = db.queryForAll(PODownload.class);
		for(PODownload d : downloads){
			result.put(d.link, d);
		}
		return result;
	}
	public static void updateDownloadStatus(Context context,long downloadId){
		DbHelper<PODownload> db = new DbHelper<PODownload>();
		PODownload download = db.query(PODownload.class,"downloadId",downloadId);
		// Unknown download ids are ignored, and the media scanner is asked to index the file only
		// when the status update changed a row.
		if(download != null){
			download.status = DownloadManager.STATUS_SUCCESSFUL;
			if(db.update(download) > 0){
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(download.filename)));
			}
		}
	}
}
