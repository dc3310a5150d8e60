/*
 * Stores download records for apps in one SQLite table, app_download, with rows looked up by
 * package name. Each set* method gives a row a status code: 0 after setInstall, 1 for paused, 2
 * for completed and 3 after setUninstall. setPaused and setCompleted insert a row when none
 * exists; setInstall and setUninstall leave a missing row alone. Every method fetches the
 * connection through getDb, so calls still work after close().
 */
package com.weldelio.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DownloadDatabase {

	private static final String TAG = "DownloadDatabase";
	private static final String FOLDER_DB_NAME = "app_downloaddb.db";

	/**
	 * Opened in the constructor and reopened lazily by getDb; null after close() or after a failed
	 * open.
	 */
	private SQLiteDatabase mDb = null;
	private MyDBHelper mDbHelper = null;
	private final int DATABASE_VERSION = 1;

	public DownloadDatabase(Context _context) {
		mDb = null;

		mDbHelper = new MyDBHelper(_context, FOLDER_DB_NAME, null,
				DATABASE_VERSION);

		try {
			// A failed open is only logged; getDb tries again on the next call.
			mDb = mDbHelper.getWritableDatabase();
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
	}

	/**
	 * Closes the connection when the object is collected without close() having been called.
	 */
	protected void finalize() throws Throwable {
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
		super.finalize();
	}

	public void deleteDownload(String package_name) {

		mDb = getDb();

		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("delete from app_download where package_name=?");

		mDb.execSQL(sBuffer.toString(), new Object[]{String.valueOf(package_name)});
	}

	public void addDownload(String package_name, String app_name, String icon,
			String url, int total, int completed, int status, String filepath) {

		mDb = getDb();

		// status, completed and total are joined into the SQL text; status is quoted, but the INT
		// column affinity stores '1' as the integer 1. No existence check is made and the table
		// has no unique key, so a second call for one package adds a second row.
		String sql = "insert into app_download (package_name, app_name, icon, url, status, completed, total, filepath)values("
				+ "?, ?,?,?,'"
				+ status
				+ "', "
				+ completed
				+ ","
				+ total
				+ ",?)";
		mDb.execSQL(sql, new Object[]{String.valueOf(package_name), String.valueOf(app_name),
				String.valueOf(icon), String.valueOf(url), String.valueOf(filepath)});
	}

	public void setPaused(String package_name, String app_name, String icon,
			String url, int completed, int total, String filepath) {

		mDb = getDb();

		String sql = null;
		// An existing row keeps its name, icon, url, total and filepath; only status and completed
		// change, and the other arguments are used only when inserting.
		if (existsDownload(package_name)) {
			// we have to got information of download first ! Otherwise , the
			// update will be invalid when you change phone language ......

			sql = "update app_download set status = 1, completed= " + completed
					+ " where package_name = ?";
			mDb.execSQL(sql, new Object[]{String.valueOf(package_name)});

		} else {

			sql = "insert into app_download (package_name, app_name, icon, url, status, completed, total, filepath)values("
					+ "?, ?,?,?,1, "
					+ completed + "," + total + ",?)";
			mDb.execSQL(sql, new Object[]{String.valueOf(package_name), String.valueOf(app_name),
					String.valueOf(icon), String.valueOf(url), String.valueOf(filepath)});

		}

	}

	public void setInstall(String package_name) {

		mDb = getDb();

		String sql = null;
		if (existsDownload(package_name)) {

			// Marks the row installed (0) and sets completed to total.
			sql = "update app_download set status = 0, completed=total where package_name = ?";
			Log.i(TAG, sql);
			mDb.execSQL(sql, new Object[]{String.valueOf(package_name)});
		}
	}

	public void setCompleted(String package_name, String app_name, String icon,
			String url, int total, String filepath) {

		mDb = getDb();

		String sql = null;
		if (existsDownload(package_name)) {

			// Status 2 with completed=total marks a finished download; the insert branch below
			// writes total into both columns.
			sql = "update app_download set status = 2, completed=total where package_name = ?";
			Log.i(TAG, sql);
			mDb.execSQL(sql, new Object[]{String.valueOf(package_name)});
		} else {

			// can't gain url....
			sql = "insert into app_download (package_name, app_name, icon, url, status, completed, total, filepath)values("
					+ "?, ?,?,?,2, "
					+ total
					+ ","
					+ total
					+ ",?)";
			Log.i(TAG, sql);
			mDb.execSQL(sql, new Object[]{String.valueOf(package_name), String.valueOf(app_name),
					String.valueOf(icon), String.valueOf(url), String.valueOf(filepath)});
		}

	}

	public void setUninstall(String package_name) {

		mDb = getDb();

		String sql = null;
		if (existsDownload(package_name)) {

			// Status 3 marks an uninstalled package; as with setInstall, nothing happens when no
			// row exists.
			sql = "update app_download set status = 3, completed=total where package_name = ?";
			mDb.execSQL(sql, new Object[]{String.valueOf(package_name)});
		}
	}

	public boolean existsDownload(String package_name) {

		mDb = getDb();
		Cursor cursor = null;

		String sql = "select * from app_download where package_name = ?";

		cursor = mDb.rawQuery(sql, new String[]{String.valueOf(package_name)});

		// One matching row is enough; the cursor is closed on both paths.
		if (cursor.moveToNext()) {
			cursor.close();
			return true;
		}

		cursor.close();
		return false;
	}

	public Bundle getData(String package_name) {

		Bundle bundle = null;

		mDb = getDb();
		Cursor cursor = null;

		String sql = "select * from app_download where package_name = ?";

		cursor = mDb.rawQuery(sql, new String[]{String.valueOf(package_name)});

		// Returns null when no row matches. Indices 0 to 7 follow the column order of the CREATE
		// TABLE in MyDBHelper, so reordering columns there changes what these reads return.
		if (cursor.moveToNext()) {

			bundle = new Bundle();

			bundle.putString("package_name", cursor.getString(0));
			bundle.putString("app_name", cursor.getString(1));
			bundle.putString("icon", cursor.getString(2));
			bundle.putString("url", cursor.getString(3));
			bundle.putInt("status", cursor.getInt(4));
			bundle.putInt("completed", cursor.getInt(5));
			bundle.putInt("total", cursor.getInt(6));
			bundle.putString("filepath", cursor.getString(7));

		}

		cursor.close();
		return bundle;
	}

	public List<Bundle> listData(int status) {

		List<Bundle> mList = new ArrayList<Bundle>();

		mDb = getDb();
		Cursor cursor = null;

		String sql = "select * from app_download";

		// A negative status lists every row, e.g. listData(-1); listData(2) returns only completed
		// downloads, because the INT column's affinity turns the quoted '2' into the number 2 for
		// the comparison.
		if (status >= 0) {

			sql = "select * from app_download where status = '" + status + "'";
		}

		cursor = mDb.rawQuery(sql, null);

		while (cursor.moveToNext()) {

			Bundle bundle = new Bundle();

			bundle.putString("package_name", cursor.getString(0));
			bundle.putString("app_name", cursor.getString(1));
			bundle.putString("icon", cursor.getString(2));
			bundle.putString("url", cursor.getString(3));
			bundle.putInt("status", cursor.getInt(4));
			bundle.putInt("completed", cursor.getInt(5));
			bundle.putInt("total", cursor.getInt(6));
			bundle.putString("filepath", cursor.getString(7));

			mList.add(bundle);
		}

		cursor.close();
		return mList;
	}

	/**
	 * Reopens only when mDb is null, so after close() the next call opens a fresh connection; a
	 * failed open is logged and null is returned.
	 */
	private SQLiteDatabase getDb() {
		if (mDb == null) {
			try {
				mDb = mDbHelper.getWritableDatabase();
			} catch (Exception e) {
				Log.i(TAG, e.toString());
			}
		}

		return mDb;
	}

	public void close() {
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
	}

	class MyDBHelper extends SQLiteOpenHelper {
		public MyDBHelper(Context _context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(_context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			StringBuilder sql = new StringBuilder(1024);
			sql.append("CREATE TABLE IF NOT EXISTS app_download (");
			sql.append("package_name varchar(32) not null default '',");
			sql.append("app_name varchar(32) not null default '',");
			sql.append("icon varchar(32) not null default '',");
			sql.append("url varchar(32) not null default '',");
			sql.append("status int(1) not null default 0,");
			sql.append("completed int (11) not null default 0,");
			sql.append("total int(11) not null default '0',");
			sql.append("filepath varchar(128) not null default '')");
			Log.i(TAG, sql.toString());
			db.execSQL(sql.toString());
		}

		/**
		 * Empty, so a higher DATABASE_VERSION would keep the existing table unchanged.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}
}
