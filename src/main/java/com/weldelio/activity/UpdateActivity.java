/*
 * Shows a full-screen update prompt and, if the user accepts, has DHotelService download and
 * install a package while progress appears in an ongoing notification. The service is bound at
 * creation, and serviceBinder is set only once the connection callback arrives. The apk URL,
 * title, content and package name come from intent extras, with defaults taken from app resources.
 * On accept, the service gets mHandler, whose progress and completion messages update the
 * notification and finish the activity. The user is sent to the home screen meanwhile.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelio.DHotelApplication;
import com.weldelio.DHotelService;
import com.weldelio.R;
import com.weldelio.net.HttpDownloadThread;

public class UpdateActivity extends Activity implements OnClickListener {

	/**
	 * A fixed id, so each notify call updates the same notification and cancel removes it.
	 */
	private final int NF_ID = 9999;
	private Notification notification;
	private NotificationManager manager;
	private String apkUrl = "";
	private String packagename = "";
	/**
	 * Default title and content, used when the intent carries no such extras.
	 */
	private String title = DHotelApplication.getContext().getString(
			R.string.app_name)
			+ DHotelApplication.getContext().getString(R.string.update_title);
	private String content = DHotelApplication.getContext().getString(
			R.string.update_content);
	DHotelService serviceBinder;

	@Override
	protected void onDestroy() {
		// Unbinds only if the connection completed; the binding was made on the application
		// context, so it is released there too.
		if (serviceBinder != null) {
			getApplicationContext().unbindService(mConnection);
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		final int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;

		Window myWindow = this.getWindow();
		myWindow.setFlags(flag, flag);

		setContentView(R.layout.update_alert_dialog);

		if (serviceBinder == null) {
			Intent serviceIntent = new Intent(this, DHotelService.class);
			getApplicationContext().bindService(serviceIntent, mConnection,
					Context.BIND_AUTO_CREATE);
		}

		if (getIntent().getStringExtra("apkurl") != null) {
			apkUrl = getIntent().getStringExtra("apkurl");
		}

		if (getIntent().getStringExtra("title") != null) {
			title = getIntent().getStringExtra("title");
		}

		if (getIntent().getStringExtra("content") != null) {
			content = getIntent().getStringExtra("content");
		}
		// With no package extra, this app's own package name is used.
		packagename = getIntent().getStringExtra("packagename");
		if (packagename == null) {
			packagename = DHotelApplication.getContext().getPackageName();
		}

		findViewById(R.id.update_alert_dialog_btn_ok).setOnClickListener(this);
		findViewById(R.id.update_alert_dialog_btn_cancel).setOnClickListener(
				this);

		TextView tv_title = (TextView) findViewById(R.id.update_alert_title);
		tv_title.setText(title);

		TextView tv_content = (TextView) findViewById(R.id.update_alert_content);
		// The content is rendered as HTML, so extras may carry markup.
		tv_content.setText(Html.fromHtml(content));

		notification = new Notification(R.drawable.icon,
				getString(R.string.update_ing), System.currentTimeMillis());
		notification.icon = R.drawable.icon;
		notification.contentView = new RemoteViews(getPackageName(),
				R.layout.update_notification);
		notification.contentView.setImageViewResource(R.id.update_notifi_icon,
				R.drawable.icon);
		notification.contentView
				.setTextViewText(
						R.id.update_notifi_title,
						DHotelApplication.getContext().getString(
								R.string.app_name)
								+ DHotelApplication.getContext().getString(
										R.string.update));
		notification.contentView.setProgressBar(R.id.progressBar1, 100, 0,
				false);
		notification.contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, RemoteViews.class), 0);
		// Marks the download notification as ongoing while the download runs.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Integer percentage of aData over aAll, computed in long so large byte counts don't overflow;
	 * division truncates, so 999 of 1000 gives 99. A zero or negative total gives 0.
	 */
	public int getProgress(int aData, int aAll) {
		int icount = 0;
		if (aAll > 0) {
			icount = Math.round(aData * 100L / aAll);
		}
		return icount;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_alert_dialog_btn_ok:
			manager.notify(NF_ID, notification); // 显示通知
			// If the service has not connected yet, the just-shown notification is withdrawn and
			// the user is told the update can't start.
			if (serviceBinder == null) {
				manager.cancel(NF_ID);
				Toast.makeText(this, R.string.update_no, Toast.LENGTH_LONG)
						.show();
				break;
			}
			HttpDownloadThread httpDownloadThread = serviceBinder
					.downloadAndInstall(apkUrl, packagename, "dhotel", "",
							mHandler, true);
			// A null thread means the download never started.
			if (httpDownloadThread == null) {
				manager.cancel(NF_ID);
				Toast.makeText(this, R.string.update_fail_toast,
						Toast.LENGTH_SHORT).show();
			}
			// Sends the user to the home screen in both cases, leaving the download to report
			// through mHandler.
			Intent intentHome = new Intent(Intent.ACTION_MAIN);
			intentHome.addCategory(Intent.CATEGORY_HOME);
			intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentHome);
			break;
		case R.id.update_alert_dialog_btn_cancel:
			manager.cancel(NF_ID);
			finish();
			break;

		default:
			break;
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case DHotelService.msg_download_complete:

					manager.cancel(NF_ID);
					finish();

					break;
				case DHotelService.msg_download_progress:

					Bundle bundle = msg.getData();
					// The service reports progress as completed and total counts in the message
					// bundle.
					int completed = bundle.getInt("completed");
					int total = bundle.getInt("total");
					int pro = getProgress(completed, total);
					notification.contentView.setProgressBar(R.id.progressBar1,
							100, pro, false);
					notification.contentView.setTextViewText(R.id.textView1,pro + "%");
					manager.notify(NF_ID, notification); // 显示通知
					// Reaching 100% closes the notification and the activity, as do the complete
					// and finish messages.
					if (pro >= 100) {
						manager.cancel(NF_ID);
						finish();
					}
					break;
				case DHotelService.msg_download_finish:

					manager.cancel(NF_ID);

					finish();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder iservice) {
			// The binder is cast to DHotelService.MyBinder to reach the service instance.
			serviceBinder = ((DHotelService.MyBinder) iservice).getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			serviceBinder = null;
		}
	};
}
