/*
 * Builds and posts a status-bar notification offering an app update, either from explicit
 * arguments or from a server JSON object, with all the work done during construction through
 * init(). It posts only when the update flag is true and the APK URL is non-empty; otherwise
 * constructing the object has no visible effect. Tapping the notification opens UpdateActivity
 * with the URL, package name, title and content as extras, and the notification cancels itself.
 */
package com.weldelio.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.Html;

import com.weldelio.DHotelApplication;
import com.weldelio.R;
import com.weldelio.activity.UpdateActivity;

import org.json.JSONObject;

public class UpdateNotification {
	private String apk_url = "";
	private boolean is_update = false;
	/**
	 * Default title is the app name followed by update_title; it is kept when the caller passes a
	 * null or empty title.
	 */
	private String title = DHotelApplication.getContext().getString(R.string.app_name)+DHotelApplication.getContext().getString(R.string.update_title);
	private String content = DHotelApplication.getContext().getString(R.string.update_content);
	private String packagename = "";
	private Context context;

	private Notification notification;
	private final int NF_ID = 8888;
	private NotificationManager manager;

	public UpdateNotification(Context context, String title,
			String content, String apk_url, boolean is_update) {
		this.context = context;
		if (title != null&&!title.equals("")) {
			this.title = title;
		}
		if (content != null&&!content.equals("")) {
			this.content = content;
		}
		this.apk_url = apk_url;
		this.is_update = is_update;
		
		init();
	}
	
	public UpdateNotification(Context context, JSONObject jo){
		this.context = context;
		// The fallback applies only when the key is missing; unlike the other constructor, an
		// empty "title" or "memo" present in the JSON replaces the default.
		title = jo.optString("title",title);
		content = jo.optString("memo",content);
		apk_url = jo.optString("updateurl","");
		is_update = jo.optBoolean("updateflag",false);
		init();
	}

	public void init() {
		try{
			packagename = DHotelApplication.getContext().getPackageName();
			if(is_update && apk_url != null && !"".equals(apk_url)){
				// The fixed NF_ID of 8888 means each new notification from this class replaces the
				// previous one.
				notification = new Notification(R.drawable.icon,title,System.currentTimeMillis());
				notification.icon = R.drawable.icon;
		
				Intent intent = new Intent(context,UpdateActivity.class);
				intent.putExtra("apkurl", apk_url);
				intent.putExtra("packagename",packagename);
				intent.putExtra("title", title);
				intent.putExtra("content", content);
				// Request code 0 with FLAG_UPDATE_CURRENT makes a later notification overwrite the
				// extras of the existing PendingIntent, so a tap carries the latest URL.
				notification.contentIntent = PendingIntent.getActivity(
						context, 0,	intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
				// content may hold HTML. It is flattened to plain text for the notification line,
				// while the raw string goes into the extras.
				notification.setLatestEventInfo(context,title,Html.fromHtml(content).toString(),notification.contentIntent);
				manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.notify(NF_ID,notification);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
