/*
 * Builds and posts a status-bar notification as soon as it is constructed. Both constructors fill
 * the fields and call init, which creates an auto-cancelling notification whose tap opens
 * MessageDetailActivity with the title and content. Posting with an id already in use replaces
 * that notification.
 */
package com.weldelio.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;

import com.weldelio.DHotelApplication;
import com.weldelio.R;
import com.weldelio.activity.MessageDetailActivity;

import org.json.JSONObject;

public class MessageNotification {
	private String title = "";
	private String content = "";
	private int type = 0;
	private String id = "";
	private int action_type = 0;
	private NotificationManager manager ;
	private Notification notification ;
	private String packagename = "";
	private int NF_ID = 7777 ;
	private Context context ;
	
	public MessageNotification (Context context,String title,String content,int type,String id,int actione_type,int notificationId) {
		this.context = context ;
		this.title = title ;
		this.content = content ;
		this.type = type ;
		this.id =  id;
		this.action_type = actione_type ;
		this.NF_ID = notificationId ;
		init() ;
	}
	
	public MessageNotification (Context context,JSONObject object,int notificationId) {
		this.context = context ;
		// optString falls back to the current field value, the empty string, so a missing title or
		// content yields an empty one.
		this.title = object.optString("title", title) ;
		this.content = object.optString("content", content) ;
		this.type = object.optInt("infotype", 0) ;
		this.id =  object.optString("infoid","");
		this.action_type = object.optInt("promotiontype", 0) ;
		this.NF_ID = notificationId ;
		init() ;
	}
	
	public void init() {
		try {
			packagename = DHotelApplication.getContext().getPackageName();
			notification = new Notification(R.drawable.icon, title, System.currentTimeMillis());
			notification.icon = R.drawable.icon ;
			
			Intent notificationIntent = new Intent(context,MessageDetailActivity.class);
			notificationIntent.putExtra("title", title) ;
			notificationIntent.putExtra("content", content) ;
			// The time-stamped data URI makes each Intent distinct for PendingIntent matching, so
			// FLAG_UPDATE_CURRENT with request code 0 does not overwrite the extras of an earlier
			// notification.
			notificationIntent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP) ;
			
			Bundle bud = new Bundle() ;
			bud.putBoolean("first", true) ;
			notificationIntent.putExtras(bud) ;
			notification.contentIntent = PendingIntent.getActivity(context, 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.flags |= Notification.FLAG_AUTO_CANCEL ;
			// HTML in the content is flattened to plain text for the notification line, while the
			// detail activity receives the raw content.
			notification.setLatestEventInfo(context, title, Html.fromHtml(content).toString(), notification.contentIntent);
			
			manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
			manager.notify(NF_ID, notification);
		} catch (Exception e) {
			e.printStackTrace(); 
		}
		
	}
}
