/*
 * Handles push message broadcasts for this app. onReceive reads the message fields from the intent
 * extras, drops messages meant for another package or channel, and passes the rest to initMessage.
 * initMessage sets per-type flags in the "DHotelService" preferences, stores type 4 messages, and
 * then shows the message as an alert activity or as a notification. AppUpdate asks the backend for
 * update details, may switch the REST base address, and either posts an update notification or
 * opens UpdateActivity.
 */
package com.weldelio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.weldelio.DHotelApplication;
import com.weldelio.R;
import com.weldelio.activity.AlertActivity;
import com.weldelio.activity.UpdateActivity;
import com.weldelio.db.MessageInfoService;
import com.weldelio.model.MessageInfo;
import com.weldelio.net.DHotelRequestParams;
import com.weldelio.net.DHotelResponseHandler;
import com.weldelio.net.DHotelRestClient;
import com.weldelio.util.MessageNotification;
import com.weldelio.util.StatEvent;
import com.weldelio.util.UpdateNotification;
import com.weldelio.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MessageReceiver extends BroadcastReceiver {
	private static final String TAG = "MessageReceiver";
	
    /**
     * Intents with any other action are ignored. Integer extras that are absent read as 0, so a
     * message without NOTIFICATION_SHOWLOCATION is stored but never shown.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
    	String action = intent.getAction();
    	if("org.android.dyd.msg.MessageReceiver".equals(action)) {
     		String id = intent.getStringExtra("NOTIFICATION_ID");
    		String apiKey = intent.getStringExtra("NOTIFICATION_API_KEY");
    		String title = intent.getStringExtra("NOTIFICATION_TITLE");
    		String message = intent.getStringExtra("NOTIFICATION_MESSAGE");
    		String uri = intent.getStringExtra("NOTIFICATION_URI");
    		String from = intent.getStringExtra("NOTIFICATION_FROM");
    		String packetId = intent.getStringExtra("PACKET_ID");
    		String packagename = intent.getStringExtra("NOTIFICATION_PACKAGENAME");
    		String tenantid = intent.getStringExtra("NOTIFICATION_TENANTID");
    		String infoid = intent.getStringExtra("NOTIFICATION_INFOID");
    		int infotype = intent.getIntExtra("NOTIFICATION_INFOTYPE",0);
    		int showlocation = intent.getIntExtra("NOTIFICATION_SHOWLOCATION",0);
    		int actiontype = intent.getIntExtra("NOTIFICATION_PROMOTIONTYPE",0);   		
    		String createtime = intent.getStringExtra("NOTIFICATION_CREATETIME");
    		int customerid =  intent.getIntExtra("NOTIFICATION_USERID",0);
    		int msgid =  intent.getIntExtra("NOTIFICATION_MESSAGEID",0);

    		Utils.getNumFromTel();
    		// Without a package name the message is matched by tenant (channel) instead
    		if(packagename==null||packagename.equals("")) {
    			// A tenant match needs a non-empty tenant id equal to Utils.channel. A non-empty
    			// package name must equal Utils.packagename. Any other message is dropped
    			// silently.
    			if(tenantid!=null&&!tenantid.equals("")&&tenantid.equals(Utils.channel)) {
    				initMessage(infotype, title, message, infoid, createtime, showlocation, actiontype,customerid,msgid);
    			}
    		}  else if(packagename.equals(Utils.packagename)) {
    			initMessage(infotype, title, message, infoid, createtime, showlocation, actiontype,customerid,msgid);
    		}
    	}
    }
    
    /**
     * type selects the flag written under "DHotelService": 2 sets "business", 3 sets "pop" and
     * sends a stat event, and 4 sets "message" and saves the message. Other types write no flag
     * but can still be displayed.
     */
    public void initMessage(int type,String title, String content,String id,String time,int showlocation,int actiontype,int customerid,int msgid){
    			try {
    			SharedPreferences mPreferences = DHotelApplication.getContext().getSharedPreferences(
    					"DHotelService", Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = mPreferences.edit();
    			if(type==1) {
    			} else if(type==2) {
    				editor.putBoolean("business", true);
    			} else if (type==3) {
    				StatEvent.doStatEvent(DHotelApplication.getContext(), "sh", "PT01", "", id,Utils.Utf8URLencode(DHotelApplication.getContext().getString(R.string.service)));
    				editor.putBoolean("pop", true);
    			} else if (type==4){
    				editor.putBoolean("message", true);
    				MessageInfo mMessage = new MessageInfo();
    				mMessage.setMsgid(msgid);
        			mMessage.setName(title);
        			mMessage.setInfotype(type);
        			mMessage.setIntro(content);
        			mMessage.setCreatetime(time);
        			MessageInfoService.addMessageInfo(mMessage);
    			}
        		// commit writes synchronously, so the flags are stored before the alert or
        		// notification is shown.
        		editor.commit();
    			
    			Utils.Log("MessageReceiver", "showlocation:" + showlocation);
    			// 1: show as an alert dialog, 2: show as a status bar notification
    			if(showlocation==1) {
    	    		Intent intent = new Intent(DHotelApplication.getContext(), AlertActivity.class);
    	    		intent.putExtra("title", title);
    	    		intent.putExtra("content", content);
    	    		intent.putExtra("type", type);
    	    		intent.putExtra("id", id);
    	    		intent.putExtra("action_type", actiontype);
    	    		// Starting an activity from the application context requires
    	    		// FLAG_ACTIVITY_NEW_TASK. Adding MULTIPLE_TASK opens each alert in its own
    	    		// task instead of reusing one.
    	    		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    	    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	    		DHotelApplication.getContext().startActivity(intent);
    			}  else if(showlocation==2){
    				// Taking the current time modulo Integer.MAX_VALUE keeps the id within int
    				// range. For example, 1,700,000,000,000 ms gives 1,340,435,223. Each message
    				// normally gets its own notification instead of replacing the previous one.
    				new MessageNotification(DHotelApplication.getContext(),title, content, type, id, actiontype, (int)(System.currentTimeMillis()%Integer.MAX_VALUE));
    			} 
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    			
    }
    
 	/**
 	 * Posts to "updateversion" with empty parameters. Only a JSON object reply is acted on; array
 	 * replies and failures are ignored. shownotification chooses between posting a notification
 	 * and opening UpdateActivity directly.
 	 */
 	public void AppUpdate(final boolean shownotification) {
    DHotelRequestParams dhotelrequestparams = new DHotelRequestParams();

		DHotelResponseHandler dhotelresponsehandler = new DHotelResponseHandler() {
			
			@Override
			public void onSuccess(JSONArray response) {
			}

			@Override
			public void onSuccess(JSONObject response) {
				try {
					SharedPreferences mPreferences = DHotelApplication.getContext().getSharedPreferences("DHotelService",
							Context.MODE_PRIVATE);
					if(response.has("updateversion")) {
						JSONObject json = response.getJSONObject("updateversion");
						String title = json.optString("title","");
						String content = json.optString("memo","");
						String apk_url = json.optString("updateurl","");
						boolean is_update = json.optBoolean("updateflag",false);
						String server = json.optString("server","");
						// Switch to the https server address sent by the backend if it changed
						if(server!=null&&server.startsWith("https://")) {
							String mServer = mPreferences.getString("server", "");
							if(!mServer.equals(server)) {
								// BASE_URL is static, so later requests in this process use the
								// new address. It is also saved under "server", so a later reply
								// carrying the same value changes nothing.
								DHotelRestClient.BASE_URL = server;
								SharedPreferences.Editor editor = mPreferences.edit();
								editor.putString("server",server);
								editor.commit();
							}
						}
						if(shownotification) {
							// In notification mode the notification is posted whatever updateflag
							// says; UpdateNotification receives the flag itself.
							new UpdateNotification(DHotelApplication.getContext(), title, content, apk_url, is_update);
						} else {
							String packagename = DHotelApplication.getContext().getPackageName();
							// UpdateActivity opens only when updateflag is true and updateurl is
							// non-empty.
							if(is_update&&apk_url!=null&&!apk_url.equals("")) {
								Intent intent = new Intent(DHotelApplication.getContext(), UpdateActivity.class);
								intent.putExtra("apkurl", apk_url);
								intent.putExtra("packagename",packagename);
								intent.putExtra("title", title);
								intent.putExtra("content", content);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								DHotelApplication.getContext().startActivity(intent);
								
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error) {
			}
		};
		DHotelRestClient.post(DHotelApplication.getContext(),"updateversion",dhotelrequestparams,dhotelresponsehandler);
		
	}    
    
    /**
     * The "HH:mm" format uses the default time zone, so the result is true for the whole minutes
     * 09:00, 12:00 and 18:00. At 12:00:59 it is true; at 12:01 it is false.
     */
    public boolean doTime() {
    	boolean flag = false;
    	try {
		long time=System.currentTimeMillis();
		Date d=new Date(time);
		SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
		String showDate = sf.format(d);
		Utils.Log("MessageReceiver", showDate);
		if("09:00".equals(showDate)||"12:00".equals(showDate)||"18:00".equals(showDate)) {
			flag = true;
		}
    	} catch(Exception e) {
    		
    	}
		return flag;
    }
}
