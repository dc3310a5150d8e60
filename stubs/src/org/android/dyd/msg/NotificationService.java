// Stand-in for the push client's NotificationService (org.android.dyd.msg), written from the app's callers.
package org.android.dyd.msg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.weldelio.DHotelApplication;

/**
 * Push client service. The real one keeps a connection to the push server and broadcasts each
 * message as "org.android.dyd.msg.MessageReceiver"; there is no push server here, so the
 * stand-in stays running and sends nothing.
 */
public class NotificationService extends Service {
	private static final String TAG = "NotificationService";

	/**
	 * Explicit intent for this service in the app's own package (the app is the only context a
	 * static call has).
	 */
	public static Intent getIntent() {
		return new Intent().setClassName(DHotelApplication.getContext(),
				NotificationService.class.getName());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "started; no push server, nothing will be received");
		return START_STICKY;
	}
}
