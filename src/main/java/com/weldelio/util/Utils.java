/*
 * Static helpers shared by the app's screens, plus the process-wide client fields that requests
 * send. getNumFromTel fills those fields lazily: the unchanging ones on its first successful pass,
 * detected by packagename still being null, and the tenant channel and network type on every call,
 * so it should run before a request is built. The dialog helpers inflate a layout, wire its two
 * buttons and show it, returning the dialog so callers can dismiss it.
 */
package com.weldelio.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldelio.DHotelApplication;
import com.weldelio.R;
import com.weldelio.activity.LogoActivity;
import com.weldelio.tools.Utilis;

import java.io.File;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Static helpers, and the client facts every request sends (filled by getNumFromTel, except
 * screen, which LogoActivity writes).
 */
public class Utils {

	public static String uid;
	public static String channel;
	public static String imei;
	public static String imsi;
	public static String cversion;
	public static String packagename;
	public static String network_type;
	public static String device;
	public static String manufacturer;
	public static String version_release;
	public static String operator;
	public static String screen;
	public static String mac;
	public static String appname;
	public static String signature;
	public static String unpackid;

	public static void Log(String tag, String msg) {
		// android.util.Log rejects a null message, so null is logged as text.
		Utilis.Log(tag, String.valueOf(msg));
	}

	public static boolean isNetWork(Context context) {
		return Utilis.checkNetWorkStatus(context);
	}

	/** URL-encodes as UTF-8; null gives "". */
	public static String Utf8URLencode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			// On an encoding failure the raw string is returned unencoded.
			return s;
		}
	}

	/**
	 * Fills the client fields. The fixed ones are read once (ids the platform refuses stay ""),
	 * channel (the tenant id from init) and network_type on every call. Never throws.
	 */
	public static synchronized void getNumFromTel() {
		// synchronized stops two threads from running the one-time block together and writing the
		// fields at once.
		try {
			Context ctx = DHotelApplication.getContext();
			// packagename is assigned last, after every other fixed field, so it marks the block
			// as done; an exception before that line lets the next call run the block again.
			if (packagename == null) {
				device = Build.MODEL;
				manufacturer = Build.MANUFACTURER;
				version_release = Build.VERSION.RELEASE;
				// Defaults are set first so a failed lookup below leaves "" instead of null.
				imei = "";
				imsi = "";
				operator = "";
				mac = "";
				cversion = "";
				appname = "";
				signature = "";
				// The client id is made once per install and kept in the prefs DHotel/uid.
				uid = Myshared.getString("uid", "");
				if ("".equals(uid)) {
					// Example: a random UUID's 36-character text loses its four dashes, leaving 32
					// hex characters.
					uid = UUID.randomUUID().toString().replace("-", "");
					Myshared.saveData("uid", uid);
				}
				unpackid = uid;
				try {
					TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
					operator = tm.getNetworkOperatorName();
					// These calls can throw a SecurityException without the phone permission; the
					// catch lets the remaining lookups go on.
					imei = tm.getDeviceId();
					imsi = tm.getSubscriberId();
				} catch (Exception e) {
					Log("Utils", "phone ids not readable: " + e);
				}
				try {
					WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					mac = wm.getConnectionInfo().getMacAddress();
				} catch (Exception e) {
					Log("Utils", "mac not readable: " + e);
				}
				try {
					PackageInfo pi = DHotelApplication.getSafePackageManager().getPackageInfo(
							ctx.getPackageName(), PackageManager.GET_SIGNATURES);
					cversion = pi.versionName;
					appname = String.valueOf(DHotelApplication.getSafePackageManager()
							.getApplicationLabel(pi.applicationInfo));
					// Any failure in this block leaves the fields it had not yet reached at "".
					byte[] digest = MessageDigest.getInstance("MD5").digest(pi.signatures[0].toByteArray());
					StringBuilder sb = new StringBuilder();
					for (byte b : digest) {
						sb.append(String.format("%02x", b));
					}
					signature = sb.toString();
				} catch (Exception e) {
					Log("Utils", "package info not readable: " + e);
				}
				packagename = ctx.getPackageName();
			}
			// Read on every call, so a tenantid set after the first call is picked up later.
			channel = LogoActivity.tenantid;
			// "none" stays when no network is active; otherwise the type name, such as WIFI or
			// MOBILE.
			network_type = "none";
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null) {
				network_type = ni.getTypeName();
			}
		} catch (Exception e) {
			Log("Utils", "getNumFromTel: " + e);
		}
	}

	/** Opens the host's map app at the point, labelled with keyword (no label when it is empty). */
	public static void getMap(String lat, String lon, String keyword, Context context) {
		String point = lat + "," + lon;
		// Example: lat 31.2, lon 121.4 and keyword "Shop" give geo:31.2,121.4?q=31.2,121.4(Shop).
		String label = keyword == null || keyword.length() == 0 ? "" : "(" + Uri.encode(keyword) + ")";
		Uri uri = Uri.parse("geo:" + point + "?q=" + point + label);
		// Without an app that handles geo: URIs, startActivity throws ActivityNotFoundException.
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/** Opens the dialer with the number filled in (dashes removed). */
	public static void getActionCall(Context context, String number) {
		// Example: "021-1234567" dials 0211234567; null opens the dialer with no number.
		String num = number == null ? "" : number.replace("-", "");
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num)));
	}

	/**
	 * Shows and returns a dialog built from layout_alertdialog_2. msg is HTML; a button with empty
	 * text is hidden. The listeners dismiss the dialog themselves.
	 */
	public static AlertDialog createDefAlertDialog(Context context, CharSequence msg,
			CharSequence pos, CharSequence neg, View.OnClickListener posListener,
			View.OnClickListener negListener) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_alertdialog_2, null);
		((TextView) view.findViewById(R.id.text)).setText(Html.fromHtml(msg == null ? "" : msg.toString()));
		return showDialog(context, view, R.id.button_yes, pos, posListener, R.id.button_no, neg,
				negListener);
	}

	/**
	 * Like createDefAlertDialog, from layout_alertdialog, with a title and an icon.
	 */
	public static AlertDialog createAlertDialogWithTitle(Context context, String title,
			String msg, String pos, String neg, View.OnClickListener posListener,
			View.OnClickListener negListener, int iconRes) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_alertdialog, null);
		((TextView) view.findViewById(R.id.dialogLoginTitleTextView)).setText(title);
		((ImageView) view.findViewById(R.id.imgicon)).setImageResource(iconRes);
		((TextView) view.findViewById(R.id.alert_message)).setText(Html.fromHtml(msg == null ? "" : msg));
		return showDialog(context, view, R.id.exitOk02, pos, posListener, R.id.exitDlauncher, neg,
				negListener);
	}

	/** Sets the two buttons (hidden when their text is empty) and shows view as a dialog. */
	private static AlertDialog showDialog(Context context, View view, int yesId, CharSequence pos,
			View.OnClickListener posListener, int noId, CharSequence neg,
			View.OnClickListener negListener) {
		int[] ids = {yesId, noId};
		CharSequence[] texts = {pos, neg};
		View.OnClickListener[] listeners = {posListener, negListener};
		// Index 0 is the positive button and 1 the negative; an empty or null text hides its
		// button with GONE.
		for (int i = 0; i < 2; i++) {
			TextView button = (TextView) view.findViewById(ids[i]);
			button.setText(texts[i]);
			button.setOnClickListener(listeners[i]);
			button.setVisibility(TextUtils.isEmpty(texts[i]) ? View.GONE : View.VISIBLE);
		}
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		// show comes first so the dialog's window is set up; setContentView then replaces the
		// default dialog content with view.
		dialog.show();
		dialog.getWindow().setContentView(view);
		return dialog;
	}

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel. Example: 3 dp at density 1.5 gives 4.5 + 0.5 =
		// 5.0, so 5 instead of 4.
		return (int) (dipValue * scale + 0.5f);
	}

	/** Percent done, 0 when total is not positive. */
	public static int getProgress(int done, int total) {
		int icount = 0;
		if (total > 0) {
			// The long multiply keeps done times 100 from overflowing int. Example: 50,000,000 of
			// 100,000,000 gives 50.
			icount = (int) (done * 100L / total);
		}
		return icount;
	}

	/** A size in dp scaled to pixels for the screen's density. */
	public static int getScaledSize(int size) {
		// Uses the application context, so callers need no Context of their own.
		return dip2px(DHotelApplication.getContext(), size);
	}

	public static boolean isDev() {
		return false;
	}

	/** "yyyy-MM-dd HH:mm:ss" in local time to epoch ms; 0 if it does not parse. */
	public static long getDateLong(String date) {
		try {
			// Parses in the default time zone; a null date throws and also gives 0.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/** Epoch ms to "MM-dd". */
	public static String getMonthDate(long time) {
		// Formats in the device's time zone, so the same instant can show a different day
		// elsewhere.
		return new SimpleDateFormat("MM-dd").format(new Date(time));
	}

	/** A mobile number (1[3-9] + 9 digits) or a landline (optional area code and dash). */
	public static boolean checkCallNumber(String number) {
		return number != null
				&& number.trim().matches("1[3-9]\\d{9}|(0\\d{2,3}-?)?\\d{7,8}");
	}

	/**
	 * A writable cache directory (external when mounted, else internal), plus dir when given;
	 * created, and ending in a separator.
	 */
	public static String mkDir(Context context, String dir) {
		File root = null;
		// External storage is used only when mounted and getExternalCacheDir returns non-null;
		// otherwise the internal cache dir.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			root = context.getExternalCacheDir();
		}
		if (root == null) {
			root = context.getCacheDir();
		}
		File file = dir == null ? root : new File(root, dir);
		// A failed mkdirs is ignored, so the returned path may not exist.
		file.mkdirs();
		// The trailing separator lets callers append a file name directly.
		return file.getAbsolutePath() + File.separator;
	}

	/** Downloads url to path; returns path, or "" when the download fails. */
	public static String loadImageFromUrl(String url, String path) {
		File file = new File(path);
		// loadimg deletes the file when the download fails.
		AsyncImageLoader.loadimg(url, file);
		return file.exists() ? path : "";
	}
}
