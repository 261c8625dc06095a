/*
 * Wraps a DownloadManager to read one download's byte counts and status by id, so callers can poll
 * progress. CONTENT_URI is the downloads content URI meant for observing changes.
 */
package com.prinenor.trafficlaw.utils;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads a download's progress from the DownloadManager.
 */
public class DownloadManagerPro {
	/** 下载内容的URI, 用于监听下载进度 */
	public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");

	private DownloadManager mDownloadManager;

	public DownloadManagerPro(DownloadManager downloadManager) {
		mDownloadManager = downloadManager;
	}

	/**
	 * [0] bytes downloaded, [1] total bytes, [2] status; -1, -1, 0 when the download is unknown.
	 */
	public int[] getBytesAndStatus(long downloadId) {
		// These defaults are returned when the cursor is null or holds no row for this id.
		int[] bytesAndStatus = new int[] { -1, -1, 0 };
		Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
		if (cursor == null) {
			return bytesAndStatus;
		}
		// Only the first row is read, since filtering by a single id matches at most one download.
		if (cursor.moveToFirst()) {
			bytesAndStatus[0] = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
			bytesAndStatus[1] = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
			bytesAndStatus[2] = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
		}
		cursor.close();
		return bytesAndStatus;
	}
}
