/*
 * Static helpers that check network availability and write to the Android log at info, debug,
 * warning and error levels under a tag the caller passes in.
 */
package com.weldelio.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

public class Utilis {

	/**
	 * Returns false when there is no active network; otherwise returns whether the active network
	 * reports itself available.
	 */
	public static boolean checkNetWorkStatus(Context ctx) {
		boolean netSataus = false;
		ConnectivityManager cwjManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		cwjManager.getActiveNetworkInfo();

		if (cwjManager.getActiveNetworkInfo() != null) {
			netSataus = cwjManager.getActiveNetworkInfo().isAvailable();
		}

		return netSataus;
	}
	
	public static void Log(String TAG, String messageString) {
		Log.i(TAG, messageString);
	}
	
	public static void Logd(String TAG, String messageString) {
		Log.d(TAG, messageString);
	}
	public static void Logw(String TAG, String messageString) {
		Log.w(TAG, messageString);
	}
	public static void Loge(String TAG, String messageString, Throwable tr) {
		Log.e(TAG, messageString, tr);
	}

		
}
