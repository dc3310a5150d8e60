/*
 * Runs one HTTP GET download on its own thread, writes the body to a file in saveDir and mirrors
 * its state in the package's app_download row. The row is added with 0 bytes before reading, then
 * marked paused after a failure or a short body, or marked completed. run picks the file name,
 * calls download, may launch the installer on success, and always closes the database and sends
 * the finish message. Call the setters before start(), because run reads those fields.
 */
package com.weldelio.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.weldelio.DHotelService;
import com.weldelio.db.DownloadDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file (an apk) into saveDir and keeps its app_download row in DownloadDatabase.
 * The handler gets msg_download_progress with "completed"/"total" in getData() while bytes
 * arrive, msg_download_complete when the file is complete and msg_download_finish when the thread
 * ends, whatever the outcome (DHotelService's codes). With setInstall(true) a complete file is
 * handed to the package installer.
 */
public class HttpDownloadThread extends Thread {
	private static final String TAG = "HttpDownloadThread";
	// Progress messages are sent at most this often, plus once at the end.
	private static final long PROGRESS_INTERVAL = 300;

	private Context mContext;
	private String url;
	private String saveDir;
	private String packageName;
	private String className;
	private String iconNumber;
	private Handler mHandler;
	private boolean install = false;
	private String agent;

	public HttpDownloadThread(Context context, String url, String saveDir,
			String packageName, String className, String iconNumber,
			Handler handler, boolean needDown) {
		this.mContext = context;
		this.url = url;
		this.saveDir = saveDir;
		this.packageName = packageName;
		this.className = className;
		this.iconNumber = iconNumber;
		this.mHandler = handler;
	}

	public void setInstall(boolean install) {
		this.install = install;
	}

	public void setAgent(String agent) {
		this.agent = agent;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	@Override
	public void run() {
		DownloadDatabase db = null;
		try {
			db = new DownloadDatabase(mContext);
			// A URL with no path segment, such as a bare host, falls back to packageName plus
			// ".apk".
			String fileName = Uri.parse(url).getLastPathSegment();
			if (fileName == null || fileName.length() == 0) {
				fileName = packageName + ".apk";
			}
			File file = new File(saveDir, fileName);
			// msg_download_complete is sent only for a fully saved file and before the installer
			// starts.
			if (download(db, file)) {
				mHandler.sendEmptyMessage(DHotelService.msg_download_complete);
				if (install) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					// NEW_TASK is required when mContext is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			}
		} catch (Exception e) {
			// Errors, including those rethrown by download, are logged and swallowed; the handler
			// sees them only as finish arriving without complete.
			Log.i(TAG, "download failed: " + e.toString());
		} finally {
			if (db != null) {
				db.close();
			}
			mHandler.sendEmptyMessage(DHotelService.msg_download_finish);
		}
	}

	/**
	 * Returns true when the whole body was saved. A failed or cut download leaves the row paused
	 * at the bytes received.
	 */
	private boolean download(DownloadDatabase db, File file) throws Exception {
		String filepath = file.getAbsolutePath();
		int total = 0;
		int completed = 0;
		HttpURLConnection con = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("GET");
			con.setConnectTimeout(10 * 1000);
			con.setReadTimeout(30 * 1000);
			if (agent != null) {
				con.setRequestProperty("User-Agent", agent);
			}
			con.connect();
			// A non-200 answer returns before the database is touched, leaving any earlier row as
			// it was.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.i(TAG, "download " + url + " answered " + con.getResponseCode());
				return false;
			}
			// -1 when the server sends no Content-Length, and that value is stored as the row's
			// total.
			total = con.getContentLength();

			// A new download replaces the package's old row.
			if (db.existsDownload(packageName)) {
				db.deleteDownload(packageName);
			}
			// Added before reading so a row exists for setPaused if the transfer breaks.
			db.addDownload(packageName, className, iconNumber, url, total, 0, 1, filepath);

			is = con.getInputStream();
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long lastSent = 0;
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				completed += len;
				long now = System.currentTimeMillis();
				// Example: with lastSent at 0 the first chunk always sends; later chunks arriving
				// within 300 ms of the last send are skipped.
				if (now - lastSent >= PROGRESS_INTERVAL) {
					lastSent = now;
					sendProgress(completed, total);
				}
			}
			fos.flush();
		} catch (Exception e) {
			// completed counts the bytes written before the error, so the paused row records them;
			// a failure during connect pauses with 0 done. The exception then reaches run.
			db.setPaused(packageName, className, iconNumber, url, completed, total, filepath);
			throw e;
		} finally {
			if (fos != null) {
				fos.close();
			}
			if (is != null) {
				is.close();
			}
			if (con != null) {
				con.disconnect();
			}
		}

		// Example: total 1000 and completed 800 means the stream ended early; the row is paused at
		// 800 and false is returned.
		if (total > 0 && completed != total) {
			db.setPaused(packageName, className, iconNumber, url, completed, total, filepath);
			return false;
		}
		// Without a Content-Length the received size is the total.
		if (total <= 0) {
			total = completed;
		}
		// A final message always reports the end, even if the last chunk fell inside the interval.
		sendProgress(completed, total);
		db.setCompleted(packageName, className, iconNumber, url, total, filepath);
		return true;
	}

	private void sendProgress(int completed, int total) {
		Message msg = mHandler.obtainMessage(DHotelService.msg_download_progress);
		Bundle bundle = new Bundle();
		bundle.putInt("completed", completed);
		bundle.putInt("total", total);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
}
