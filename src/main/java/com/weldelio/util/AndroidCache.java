/*
 * Stores byte arrays as files named by the MD5 hex of their key, in a named directory that
 * enableDiskCache creates under external or internal cache storage. get treats an entry older than
 * the expiration, measured from the file's modification time, as absent and deletes it; put
 * overwrites. Until enableDiskCache runs, put does nothing and get returns null.
 */
package com.weldelio.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * Byte cache kept as one file per key in a directory under the external cache dir (the app's
 * internal cache dir when external storage is not mounted). Entries older than the expiration
 * read as missing. Without enableDiskCache nothing is stored.
 */
public class AndroidCache {
	private static final String TAG = "AndroidCache";

	private Context context;
	private File diskCacheDir;
	/**
	 * 0 by default, meaning entries never expire.
	 */
	private long expirationMillis = 0;

	public AndroidCache(Context context) {
		this.context = context;
	}

	public void enableDiskCache(String name) {
		File root;
		try {
			// External storage counts only when mounted and getExternalCacheDir returns a
			// directory; otherwise the thrown exception routes to the internal cache dir.
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					|| context.getExternalCacheDir() == null) {
				throw new ExternalStorageException("external storage not mounted");
			}
			root = context.getExternalCacheDir();
		} catch (ExternalStorageException e) {
			Utils.Log(TAG, e.getMessage() + ", using internal cache");
			root = context.getCacheDir();
		}
		diskCacheDir = new File(root, name);
		// A failed mkdirs is ignored here; put tries again to create the directory.
		diskCacheDir.mkdirs();
	}

	/** 0 or less: entries never expire. */
	public void setExpirationInMinutes(long minutes) {
		// Example: 30 minutes gives 1,800,000 ms.
		expirationMillis = minutes * 60 * 1000;
	}

	/** Null when the key is missing, expired or unreadable. */
	public byte[] get(String key) {
		File file = getFile(key);
		if (file == null || !file.isFile()) {
			return null;
		}
		if (expirationMillis > 0
				&& System.currentTimeMillis() - file.lastModified() > expirationMillis) {
			file.delete();
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			Utils.Log(TAG, "cache read failed: " + e.getMessage());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public void put(String key, byte[] data) {
		File file = getFile(key);
		if (file == null) {
			return;
		}
		OutputStream out = null;
		try {
			if (!diskCacheDir.isDirectory() && !diskCacheDir.mkdirs()) {
				throw new FileException(diskCacheDir, "cannot create cache dir");
			}
			out = new FileOutputStream(file);
			out.write(data);
		} catch (IOException e) {
			Utils.Log(TAG, "cache write failed: " + e.getMessage());
			// The partial file is removed so a later get does not return truncated bytes.
			file.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** The entry's file, named by the MD5 of the key; null without a disk cache. */
	private File getFile(String key) {
		if (diskCacheDir == null) {
			return null;
		}
		try {
			// Hashing gives every key a fixed-length, filesystem-safe name; a null key throws here
			// and gives null, as if there were no cache.
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b));
			}
			return new File(diskCacheDir, sb.toString());
		} catch (Exception e) {
			return null;
		}
	}
}
