// Stand-in for the airbrake notifier (com.loopj.android.airbrake.AirbrakeNotifier), written from the app's callers.
package com.loopj.android.airbrake;

import android.util.Log;

import java.util.Map;

/**
 * Reports an exception with its request details. The stand-in needs no setup and sends nothing:
 * the report goes to the log.
 */
public class AirbrakeNotifier {
	private static final String TAG = "AirbrakeNotifier";

	public static void notify(Throwable e, Map<String, String> request) {
		Log.e(TAG, "exception report, request: " + request, e);
	}
}
