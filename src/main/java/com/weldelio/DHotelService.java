/*
 * Runs as a background service that restores the server address and notification settings from
 * shared preferences, then may start a one-minute timer that polls for remote messages. The timer
 * sends a request only at 09:00, 12:00 and 18:00. parseMsg stores the returned time cursor, sets
 * preference flags, saves type-4 messages and posts a system notification for each one. AppUpdate
 * asks the server for version data and may switch the server address, then shows either a
 * notification or UpdateActivity. Bound clients receive the instance through MyBinder so they can
 * call AppUpdate or downloadAndInstall, which picks a download folder and starts an
 * HttpDownloadThread.
 */
package com.weldelio;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.util.Log;

import com.weldelio.activity.AlertActivity;
import com.weldelio.activity.UpdateActivity;
import com.weldelio.db.MessageInfoService;
import com.weldelio.model.MessageInfo;
import com.weldelio.net.DHotelRequestParams;
import com.weldelio.net.DHotelResponseHandler;
import com.weldelio.net.DHotelRestClient;
import com.weldelio.net.HttpDownloadThread;
import com.weldelio.util.MessageNotification;
import com.weldelio.util.StatEvent;
import com.weldelio.util.UpdateNotification;
import com.weldelio.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class DHotelService extends Service{
	private static final String TAG = "DHotelService";
	//appicon download Message msg.what
	public static final int msg_download_complete = 10001;
	public static final int msg_download_progress = 10002;
	public static final int msg_download_install_complete = 10003;
	public static final int msg_download_install_canceled = 10004;
	public static final int msg_install_apk = 10005;
	public static final int msg_download_finish = 10006;
	//测试标记
	public static final boolean testTag = true;
	private Timer dineTimer;
	public static final int dineLimitTime= 20*60*1000;
	/**
	 * Static so that other classes can read the setting without binding; onCreate reloads it from
	 * preferences and it defaults to true.
	 */
	public static  boolean dineNotifyState=true;
	//消息
	private MessageInfo  mMessage;
	public static  int dineNotifyLimit= 30;
	/**
	 * Minute counts, for example three_hour = 3*60 = 180.
	 */
	public static final int thirty_min= 30;
	public static final int one_hour= 60;
	public static final int three_hour= 3*60;
	public static final int four_hour= 4*60;
	
	private Timer orderTimer;
	/**
	 * 24*60*60*1000 = 86,400,000 ms, which still fits in an int (maximum 2,147,483,647).
	 */
	public static final int orderLimitTime=24*60*60*1000;					//1天
	private Timer cacheTimer;
	public static final int cacheLimitTime=24*60*60*1000;					//1天
	private Timer updateTimer;
	public static final boolean companyVersionState=true;					//可配置是否公司版
	/**
	 * 4*60*60*1000 = 14,400,000 ms.
	 */
	public static final int updateLimitTime=4*60*60*1000;					//4小时
	private Timer messageTimer;
	/**
	 * A 60,000 ms period with a first delay of 0, so the first check runs as soon as the timer is
	 * scheduled.
	 */
	public static final int messageLimitTime=60*1000;						//检查远程消息，1分钟
	public static final int messageAfterTime=0;				//消息定时器首次执行的延迟
	
	
	//振动声音设置  true：打开，false：关闭
	public static  boolean shockState=true;
      
	public static final int two_hour = 2*60;
	/**
	 * Loaded in onCreate; getMsg reloads it if it is still null.
	 */
	SharedPreferences mPreferences = null;
	
	//每10分钟
	public static final int checkOrderTime= 10*60*1000; 
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG,"DHotelService::onStartCommand");
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {

		// Returns a MyBinder, through which bound clients get this service instance.
		return binder;
	}


	@Override
	public void onCreate() {
		Log.e(TAG,"DHotelService::OnCreate");
		// Same preference file name as DHotelApplication.PREFS_NAME, opened in private mode.
		mPreferences = getSharedPreferences(DHotelApplication.PREFS_NAME, MODE_PRIVATE);
		String server = mPreferences.getString("server","");
		// A missing or empty "server" value leaves the default BASE_URL in place; any other value
		// replaces that static field for every later request.
		if(server!=null && !server.equals("")){
			DHotelRestClient.BASE_URL=server;
		}	
		
		dineNotifyState = mPreferences.getBoolean("dineNotifyState", true);
		shockState = mPreferences.getBoolean("shockState", true);
		dineNotifyLimit = mPreferences.getInt("dineNotifyLimit", 30);
		
		//定时检查远程消息，每日09:00、12:00和18:00检查
		if(!DHotelService.companyVersionState || DHotelService.testTag){
			startMessageTimer();
		}
		super.onCreate();
	}
	
	//检查版本更新
		public void AppUpdate(final boolean showNotification){
			//创建出网络请求参数
			DHotelRequestParams params = new DHotelRequestParams();

			//创建出网络请求过程的回调
			DHotelResponseHandler resHandler = new DHotelResponseHandler() {
				@Override
				public void onSuccess(JSONArray response) {
					Log.i(TAG,response.toString());
				}
				@Override
				public void onSuccess(JSONObject response) {
					Log.i(TAG,response.toString());
					try {
						// Only an "updateversion" object is acted on; missing fields become empty
						// strings, and updateflag defaults to false.
						if(response.has("updateversion")){
							JSONObject version = response.getJSONObject("updateversion");
							String title = version.optString("title", "");
							String content = version.optString("memo","");
							String apk_url =   version.optString("updateurl","");
							boolean is_update = version.optBoolean("updateflag", false);
							final String  server = version.optString("server","");
							if(server!=null && server.startsWith("https://")){
								String now_server = mPreferences.getString("server","");
								if(!now_server.equals(server)){
									DHotelRestClient.BASE_URL=server;
									SharedPreferences.Editor mEditor = mPreferences.edit();	
									mEditor.putString("server",server);
									mEditor.commit();
									  
								}
							}
							// A true flag always builds an UpdateNotification; a false flag opens
							// UpdateActivity only when updateflag is true and a URL is present.
							if(showNotification){
								new UpdateNotification(DHotelService.this,title,content,
										apk_url, is_update);
							}else{
								
								String packagename=DHotelApplication.getContext().getPackageName();
								if(is_update && apk_url!=null && !apk_url.equals("")){
									Intent intent = new Intent(DHotelService.this,UpdateActivity.class);
									intent.putExtra("apkurl",apk_url );	
									intent.putExtra("packagename", packagename );
									intent.putExtra("title", title);
									intent.putExtra("content", content);
									//从Service启动Activity需要新任务
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity( intent);
								}
							}
						}
					}catch (Exception e) {
						// Any JSON or launch error is printed and dropped, so no update UI
						// appears.
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(Throwable e) {
					Log.i(TAG,e.toString());
				}

			};
			// Posts to "updateversion" with empty parameters; the handler callbacks above run when
			// the reply arrives.
			DHotelRestClient.post(this, "updateversion", params, resHandler);
		}

	
	//查询消息
	public void startMessageTimer(){
		try{
			messageTimer = new Timer();
			// Runs on the Timer's own thread; each tick sends getMsg only when doTime() matches
			// the current minute.
			messageTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if(doTime())getMsg();
				}
			},messageAfterTime,messageLimitTime);
				
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	//判断时间 09:00、12:00、18:00
	public boolean doTime(){
		// Example: at 12:00:30 the format gives "12:00", so the result is true; at 12:01 it gives
		// "12:01", so it is false. Any exception also leaves the result false.
		boolean state=false;
		try{
			Date  now =new Date(System.currentTimeMillis());
			SimpleDateFormat sdfhour = new SimpleDateFormat("HH:mm");  //精确至分钟 
			String nowhour=sdfhour.format(now);
			Utils.Log(TAG, nowhour);
			if("09:00".equals(nowhour) || "12:00".equals(nowhour) || "18:00".equals(nowhour) ){
				state=true;
			}
		}catch (Exception e) {
        }
		return state;
	}
	
	public void getMsg() {
		try {
			if (mPreferences == null) {
				mPreferences = getSharedPreferences(DHotelApplication.PREFS_NAME, MODE_PRIVATE);
			}
			// Falls back to "0" when no cursor is stored yet; parseMsg replaces it with the
			// requesttime the server returns.
			String requesttime = mPreferences.getString("msgrequesttime","0");
			DHotelRequestParams params = new DHotelRequestParams();
			params.put("requesttime", requesttime);
			DHotelResponseHandler resHandler = new DHotelResponseHandler() {

				@Override
				public void onSuccess(JSONArray response) {
					Utils.Log(TAG,response.toString());
				}

				@Override
				public void onSuccess(JSONObject response) {
					Utils.Log(TAG,response.toString());
					parseMsg(response);
				}

				@Override
				public void onFailure(Throwable e) {
					Utils.Log(TAG,e.toString());
				}

			};
			DHotelRestClient.post(this, "getmsglist", params, resHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void parseMsg(JSONObject response){
		try{
			// The cursor is saved before the list is parsed, so it is already committed even if a
			// later message throws; an empty value keeps the old cursor.
			String reqtime = response.optString("requesttime", "");
			if(reqtime!=null && !reqtime.equals("")){
				SharedPreferences.Editor mEditor = mPreferences.edit();	
				mEditor.putString("msgrequesttime",reqtime);
				mEditor.commit();
			}
			if (response.has("getmsglist")) {
				JSONArray messages = response.getJSONArray("getmsglist");
				for (int i = 0; i < messages.length(); i++) {
					// optJSONObject returns null for entries that are not objects, and those
					// entries are skipped.
					JSONObject menu = messages.optJSONObject(i);
					if (menu != null) {
						int infotype = menu.optInt("infotype", 0); //2 商户列表 3 service  4 有消息
						int _id = menu.optInt("id"); //id
						String infoid = menu.optString("infoid", "");
						String name = menu.optString("name", ""); //名称
						// Html.fromHtml turns markup into plain text, for example "<b>Sale</b>"
						// becomes "Sale".
						String intro = Html.fromHtml(menu.optString("intro", "")).toString();//简介
						String createtime = menu.optString("createtime", "");
						menu.optInt("showlocation", 0);
						int action_type = menu.optInt("promotiontype", 0);
						//始终以系统通知显示
						int showlocation = 2; //显示位置 1 弹出框 2 系统通知
						
						// A new editor is made for each message and committed below, even for
						// types that put nothing.
						SharedPreferences.Editor mEditor = mPreferences.edit();
						if(infotype==1){
							
						}else if(infotype==2){//商户信息
							mEditor.putBoolean("business",true);
						}else if(infotype==3){//service信息
							// Type 3 reports a stat event with the service string URL-encoded,
							// then sets the "pop" flag.
							StatEvent.doStatEvent(getApplicationContext(), "sh", "PT01", "",infoid,Utils.Utf8URLencode(getString(R.string.service))); 
							mEditor.putBoolean("pop",true);
						}else if(infotype==4){//有消息
							mEditor.putBoolean("message",true);
							mMessage= new MessageInfo();
							mMessage.setMsgid(_id);
							mMessage.setName(name);
							mMessage.setInfotype(infotype);
							mMessage.setIntro(intro);
							mMessage.setCreatetime(createtime);
							MessageInfoService.addMessageInfo(mMessage);
							
						}else{
						}
						mEditor.commit();
						//展示通知
						if(showlocation==1){//弹出框
							Intent intent = new Intent(this,AlertActivity.class);
							intent.putExtra("title", name);
							intent.putExtra("content", intro);
							intent.putExtra("type",infotype);
							intent.putExtra("id",infoid);
							intent.putExtra("action_type", action_type);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity( intent);
						}else if(showlocation==2){//系统通知						
							// The current time modulo Integer.MAX_VALUE gives a non-negative int
							// used as the notification id, which usually differs from one message
							// to the next.
							new MessageNotification(this,name,intro,
									infotype,infoid,action_type,
									(int)(System.currentTimeMillis()%Integer.MAX_VALUE));
						}
					}
				}
			}
		}catch(Exception e){
			// An exception here stops the remaining messages in the list, but the cursor saved
			// earlier stays committed.
			e.printStackTrace();
		}
	}


	/**
	 * Lets a client that binds to this service call its public methods directly.
	 */
	public class MyBinder extends Binder {
		public DHotelService getService() {
			return DHotelService.this;
		}
	}

	private final IBinder binder = new MyBinder();
  

	@Override
	public void onDestroy() {
		Log.e(TAG,"DHotelService::OnDestroy");
		// The null check is needed because the timer exists only when the condition in onCreate
		// started it; cancel stops further polls.
		if(messageTimer!=null)messageTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.e(TAG,"DHotelService::OnStart");
		super.onStart(intent, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.e(TAG,"DHotelService::OnUnBind"+intent.getAction());
		return super.onUnbind(intent);
	}
	private Handler mHandler = new Handler(){
		@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
			}
		
	};
	
	
	//下载并安装应用
	public  HttpDownloadThread downloadAndInstall(String apkPath, String _packageName, String _className, 
			String _iconNumber, Handler _Handler,boolean needDown) {
			HttpDownloadThread hdt = null;
			//判断是否安装外存卡
			String status = Environment.getExternalStorageState();
			// Downloads only when external storage is mounted; otherwise the method returns null.
			if(Environment.MEDIA_MOUNTED.equals(status)) {
				//判断SDCard存在的情况下	
				String path;
				// Uses the public Download folder if it exists; otherwise it creates <external
				// storage>/Download and uses that path.
				if(Environment.getExternalStoragePublicDirectory(
		                Environment.DIRECTORY_DOWNLOADS).exists()) {
		                Log.i("TAG","SDCARD 存在 DOWNLOAD文件夹");
		                path =Environment.getExternalStoragePublicDirectory(
	                        Environment.DIRECTORY_DOWNLOADS).toString();
		            }
		            else {
		            	try{
		            		path=Environment.getExternalStorageDirectory().getPath();
		            		Log.i("TAG","Environment.getExternalStorageDirectory().getPath() = "+path);
		            		File export = new File(path+"/"+ Environment.DIRECTORY_DOWNLOADS+"/");
				            export.mkdirs();  
				            path=export.getPath();
				            Log.i("TAG","sd卡中没有download文件夹，创建download文件夹"); 
		            	}catch (Exception e) {
		            		Log.i("TAG","Create download Exception . No SdCard, Can't Run!"); 
		                    // Returns null when the folder cannot be prepared.
		                    return hdt;
						}		            }           
				Log.i(TAG,path);				
				hdt = new HttpDownloadThread(this, apkPath,path,_packageName,
					 _className, _iconNumber,_Handler,needDown);
				// All setup happens before start(), so the thread sees the install flag, agent and
				// context when it runs.
				hdt.setInstall(true);
				Utils.getNumFromTel();
				hdt.setAgent(Utils.network_type);
				hdt.setContext(this);
				hdt.start();
			} else {
				//打印信息
				Log.i("TAG","No SdCard, Can't Run!");
			} 
			// Returns the started thread, or null when no storage is available.
			return hdt;
		}
}
