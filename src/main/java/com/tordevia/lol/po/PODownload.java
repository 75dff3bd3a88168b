/*
 * Row of the nmbb_download table that links an article to a DownloadManager job through its id,
 * file name and status. It also carries in-memory fields (size, timestamp, tick state) that
 * ORMLite does not store. IEdit lets download lists tick rows.
 */
package com.tordevia.lol.po;

import android.app.DownloadManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "nmbb_download")
public class PODownload implements Serializable, IEdit {
	@DatabaseField(generatedId = true)
	public long _id;
	@DatabaseField
	public String title;
	// 文章的地址
	@DatabaseField
	public String link;
	// 下载地址
	@DatabaseField
	public String downloadUrl;
	// DownloadManager ID
	@DatabaseField
	public long downloadId;
	// DownloadManager Filename
	@DatabaseField
	public String filename;

	// DownloadManager Status
	@DatabaseField
	public int status;

	/**
	 * These two are not columns, so they stay 0 on rows read back from the database.
	 */
	public long size;
	public long last_modified_timestamp;

	/**
	 * In-memory tick state only; not stored.
	 */
	public boolean checked;

	/**
	 * ORMLite builds rows read from the table through this no-argument constructor.
	 */
	public PODownload() {
	}

	/**
	 * status always starts as pending here, and _id is left for the database to generate.
	 */
	public PODownload(long downloadId, String link, String downloadUrl,
			String filename, String title) {
		this.downloadId = downloadId;
		this.link = link;
		this.downloadUrl = downloadUrl;
		this.filename = filename;
		this.status = DownloadManager.STATUS_PENDING;
		this.title = title;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;

	}
}
