/*
 * Splash screen that checks for a network, waits on a worker thread, then posts an "init" request
 * and copies the returned settings into public static fields. Results go back through mHandler:
 * LOGO sets the logo background, SHOW_LIST either shows a swipeable ViewFlipper of promo pages or
 * opens MainActivity, and SHOW_UPDATE shows the update dialog. Accepting an update creates an
 * ongoing progress notification and starts HttpDownloadThread, whose progress and finish messages
 * feed the same handler. Swipes and button1 move through the flipper pages and then leave for
 * MainActivity.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.weldelio.DHotelApplication;
import com.weldelio.DHotelService;
import com.weldelio.R;
import com.weldelio.image.SmartImageView;
import com.weldelio.image.WebImage;
import com.weldelio.model.Configures;
import com.weldelio.model.Data;
import com.weldelio.model.Pop;
import com.weldelio.model.PopItem;
import com.weldelio.net.DHotelRequestParams;
import com.weldelio.net.DHotelResponseHandler;
import com.weldelio.net.DHotelRestClient;
import com.weldelio.net.HttpDownloadThread;
import com.weldelio.tools.Utilis;
import com.weldelio.util.AsyncImageLoader;
import com.weldelio.util.SettingsHelp;
import com.weldelio.util.Utils;
import com.weldelio.view.PageControlView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Runnable so isNet can start the timing loop with this as the thread target.
 * OnGestureListener receives the touches that onTouchEvent passes through detector.
 */
public class LogoActivity extends Activity implements Runnable, OnGestureListener,OnClickListener  {

	protected static final String TAG = "LogoActivity";
	private ViewFlipper flipper;
	List<PopItem> popList = null;
	private GestureDetector detector;
	private PageControlView pcv;
	private List<Data> spreadList = new ArrayList<Data>();

	/**
	 * Values of Message.what for mHandler. They share one switch with the DHotelService download
	 * codes and the literal 66, so all of these constants must be distinct.
	 */
	public static final int LOGO = 0;
	public static final int GET_LIST = 1;
	public static final int SHOW_LIST = 2;
	public static final int SHOW_UPDATE = 3;

	/**
	 * Process-wide static state that outlives this activity. show() overwrites longitude,
	 * latitude, hotel_phone, shopaddress, layoutType and tenantid from each init response.
	 */
	public static String map_keyword = "";
	public static String map_down_url = "";
	public static String map_down_title = "";
	public static String hotel_phone = "";
	public static String tenantid = "";
	public static boolean loginflag = false;
	public static String smsNum = "";
	public static String myMobile = "";

	public static String apk_download_url = "";

	public static String cityname = "";
	public static String cityid = "";
	public static String provinceid = "";


	public static String shopid = "";
	public static String shopname = "";
	public static String shareurl = "";
	public static String shopaddress = "";
	public static String longitude = "";
	public static String latitude = "";
	public static int mshowtype = 1;

	/**
	 * Set by show(). forceupdate is only re-read when updateflag is true, so otherwise it keeps
	 * its previous value.
	 */
	public static Boolean forceupdate = false;
	public static Boolean updateflag = false; 

	public static int layoutType = 2;


	/**
	 * Filled by show() only when the response has updateflag set, and read when the handler opens
	 * showUpdateDialog.
	 */
	private String updateurl;
	private String updateTile;
	private String memo;

	long myTimer = 0;
	long myTimer2 = 0;
	long myTimer3 = 0;

	SharedPreferences mPreferences = null;
	private boolean showLogo = false;

	private Button button1;	
	public static boolean flag = false;		
	private AsyncImageLoader asy;

	RelativeLayout logoLayout;
	/**
	 * Counts handler messages with what == 66. When the count reaches popList.size(), showpic is
	 * saved to preferences and the count resets to 0 for the next batch.
	 */
	private int total = 0;
	/**
	 * Raw JSON text of the last "showpic" array received, kept until the count above completes.
	 */
	private String showpic = "";
	/**
	 * Cleared in onCreate when preferences already hold a saved showpic string.
	 */
	private boolean islocal = true;

	private static final int ADVSUCCES = 1;
	private List<Bitmap> pics = new ArrayList<Bitmap>();
	private List<Pop> pops = new ArrayList<Pop>();
	
	/*
	 * for notification
	 */
	private final int NF_ID = 9999;
	private Notification notification;
	private NotificationManager manager;

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread. This is why the worker
	 * thread and the network callbacks post here instead of touching views directly.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGO:
				logoLayout.setBackgroundResource(R.drawable.logo);
				break;
			case SHOW_LIST:
				ShowMainActivity();
				// Forced updates arrive as SHOW_UPDATE instead. Here only the optional dialog is
				// shown, after the splash content has been set up.
				if(updateflag && !forceupdate){
					showUpdateDialog(forceupdate, updateTile, updateurl, memo);
				}
				break;
			case SHOW_UPDATE:
				// Drops any other queued SHOW_UPDATE so a burst of them opens a single dialog.
				removeMessages(SHOW_UPDATE);
				showUpdateDialog(forceupdate, updateTile, updateurl, memo);
				break;
			case DHotelService.msg_download_finish:
				manager.cancel(NF_ID);
				finish();
				break;
			case DHotelService.msg_download_complete:
				manager.cancel(NF_ID);
				finish();
				break;
			case DHotelService.msg_download_progress:

				Bundle bundle = msg.getData();
				int c = bundle.getInt("completed");
				int t = bundle.getInt("total");
				// p is treated as a percent against the bar maximum of 100 set in doupdate. For
				// example, p = 42 draws the bar at 42 and shows "42%". At 100 or more the
				// notification is removed and the activity closes.
				int p = Utils.getProgress(c, t);
				notification.contentView.setProgressBar(R.id.progressBar1, 100, p, false);
				notification.contentView.setTextViewText(R.id.textView1, p + "%");
				manager.notify(NF_ID, notification);
				if (p >= 100) {
					manager.cancel(NF_ID);
					finish();
				}
				break;	
			case 66:
				total++;
				// Equality test against the page count. For example, with 3 pages the third
				// message saves showpic.
				if(total==popList.size()){
					Utilis.Log(TAG, "所有形象图片加载完毕! total = "+total);
					SharedPreferences.Editor ed = mPreferences.edit();
					ed.putString("showpic", showpic);
					ed.commit();
					total = 0;
				}
			}
		}

		// Stores showLogo = false in preferences, then builds one flipper page per popList item
		// and shows the flipper and button1. With no items it hides the flipper and may go
		// straight to MainActivity.
		private void ShowMainActivity() {
			mPreferences = getSharedPreferences("DHotelService", Context.MODE_PRIVATE);
			showLogo = mPreferences.getBoolean("showLogo", true);
			showLogo = true;
			if(showLogo){
				showLogo = false;
				SharedPreferences.Editor ed = mPreferences.edit();
				ed.putBoolean("showLogo", showLogo);
				ed.commit();
				if (popList != null && popList.size() > 0) {

					Toast.makeText(DHotelApplication.getContext(), "左右滑动可切换图片", Toast.LENGTH_SHORT).show();
					// The dot count must be set before generatePageControl(0) so that dot 0 is
					// drawn as selected.
					pcv.setCount(popList.size());
					pcv.generatePageControl(0);
					// Children are added in popList order, so a flipper child index equals a
					// popList index. onFling relies on this when it compares getDisplayedChild
					// with popList.size().
					for(int i=0;i<popList.size();i++){
						Utils.Log(TAG, String.valueOf(popList.size()) + " popList.size()");
						flipper.addView(addMyView(i));
					}
					flipper.setVisibility(View.VISIBLE);
					button1.setVisibility(View.VISIBLE);					
				}else{
					flipper.setVisibility(View.GONE);
					button1.setVisibility(View.VISIBLE);
					// A non-forced update dialog shows over the splash, and button1 then opens the main screen.
					if(!(updateflag && !forceupdate)){
						close();
					}
				}
			}else{
				close();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除title
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		//去除信号等信息
		int flag1 = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		Window myWindow = this.getWindow();
		myWindow.setFlags(flag1, flag1);		

		// Comes after requestWindowFeature and the fullscreen flags because window features must
		// be requested before any content is added.
		setContentView(R.layout.logo);
		Utils.getNumFromTel();
		Configures.getConfigures();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w = dm.widthPixels;
		int h = dm.heightPixels;	
		// Stored as "width*height", for example "1080*1920".
		Utils.screen = "" + w + "*" + h;
		mPreferences = getSharedPreferences("DHotelService", Context.MODE_PRIVATE);
		button1 = (Button) findViewById(R.id.button1);	
		button1.setOnClickListener(this);
		pcv = (PageControlView) findViewById(R.id.pageControl);
		pcv.setImgs(R.drawable.pager_dot_normal, R.drawable.pager_dot_selected);

		String lshowpic = mPreferences.getString("showpic", "");
		if(!"".equals(lshowpic)){
			islocal = false;
		}
		// The loader is handed mHandler, so any message it posts is handled in the switch above.
		// onDestroy asks it to release its bitmaps.
		asy = new AsyncImageLoader(mHandler);		
		logoLayout = (RelativeLayout) findViewById(R.id.logo_layout);
		flipper = (ViewFlipper) findViewById(R.id.logo_viewflipper);	
		// Both stay hidden until SHOW_LIST decides whether there are pages to show.
		flipper.setVisibility(View.GONE);
		button1.setVisibility(View.GONE);
		detector = new GestureDetector(this);
		popList = new ArrayList<PopItem>();		
		// Runs after popList and the views exist, because the worker thread may reach show() and
		// the handler, which use them.
		isNet();
		SettingsHelp.initshopdata(getApplicationContext());
	}

	/**
	 * Polls every 500 ms. For example: va≈0, then ≈500, then ≈1000, which enters the window, posts
	 * LOGO, sleeps 2000 and calls InitApp. The next check sees va≈3000 and exits. The local flag
	 * makes that block run only once.
	 */
	public void run() {
		try {
			boolean flag = true;
			myTimer = System.currentTimeMillis();
			while (true) {

				long va = System.currentTimeMillis() - myTimer;
				if (va >= 1000 && va <= 2000) {
					if(flag){
						flag = false;						
						Message msg = new Message();
						msg.what = LOGO;
						mHandler.sendMessage(msg);						
						Thread.sleep(2000);	
						InitApp();
					}
				} else if (va >= 2000) {
					break;
				}
				Thread.sleep(500);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the worker thread and posts "init" with empty params. A cached response is treated
	 * exactly like a live one. A failure still sends SHOW_LIST, so the splash moves on using
	 * whatever static values are already set.
	 */
	public void InitApp() {
		boolean isconn = true;
		if (isconn) {
			try {
				DHotelRequestParams params = new DHotelRequestParams();
				DHotelResponseHandler handler = new DHotelResponseHandler() {

					@Override
					public void onCacheSuccess(JSONObject jsonObject) {
						onSuccess(jsonObject);
					}

					@Override
					public void onSuccess(JSONObject jsonObject) {

						try {
							Log.i(TAG, jsonObject.toString());
							LogoActivity.this.show(jsonObject);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable e) {

						Message message = new Message();
						message.what = SHOW_LIST;
						mHandler.sendMessage(message);
					}

				};
				DHotelRestClient.post(this, "init", params, handler);
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

	}

	/**
	 * Turns the init JSON into static settings and page items, then sends exactly one message:
	 * SHOW_UPDATE for a forced update, otherwise SHOW_LIST. A response without "init" still sends
	 * SHOW_LIST.
	 */
	private void show(JSONObject jsonObject) {
		Message message = new Message();

		try {
			if(jsonObject.has("init")){

				JSONObject jsonObject2 = jsonObject.optJSONObject("init");

				String server = jsonObject2.optString("server", "");
				if(server!=null && server.startsWith("https://")){
					String curServer = mPreferences.getString("server", "");
					if(!curServer.equals(server)){
						DHotelRestClient.BASE_URL = server;

						SharedPreferences.Editor ed = mPreferences.edit();
						ed.putString("server", server);
						ed.commit();
					}
				}

				longitude = jsonObject2.optString("longitude", "");
				latitude = jsonObject2.optString("latitude", "");	
				if(jsonObject2.has("servicephone")){
					JSONArray jsonArray = jsonObject2.optJSONArray("servicephone");
					// Only the first servicephone entry is used. A non-object first entry gives an
					// empty phone.
					JSONObject jo = jsonArray.optJSONObject(0);
					hotel_phone = jo != null ? jo.optString("phone", "") : "";
				}				
				shopaddress = jsonObject2.optString("address", "");
				layoutType = jsonObject2.optInt("layout",2);
				tenantid = jsonObject2.optString("tenantid", "").trim();				
				// popList is cleared before refilling so a repeated response does not append
				// duplicates. If an entry fails to parse, the items already added stay.
				if(jsonObject2.has("showpic")){
					if(popList!=null && popList.size()>=0){						
						popList.clear();
					}
					try {
						JSONArray jsonArray = jsonObject2.getJSONArray("showpic");
						showpic = jsonArray.toString();
						for (int i = 0; i < jsonArray.length(); i++) {													
							PopItem pop = new PopItem(jsonArray.getJSONObject(i));
							popList.add(pop);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				updateflag = jsonObject2.optBoolean("updateflag", false); 
				if(updateflag){
					forceupdate = jsonObject2.optBoolean("forceupdate", false);
					updateTile = jsonObject2.optString("title","");
					memo = jsonObject2.optString("memo","");
					updateurl = jsonObject2.optString("updateurl","");
					// Returns before SHOW_LIST, so a forced update shows only the dialog and no
					// splash pages.
					if(forceupdate){
						message.what = SHOW_UPDATE;
						mHandler.sendMessage(message);
						return;
					}
				}
			}
			message.what = SHOW_LIST;
			mHandler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Builds one flipper page. Title and description are rendered as HTML, and the icon is loaded
	 * through SmartImageView with the loading drawable as a placeholder and stretched with FIT_XY.
	 */
	private View addMyView(int index){
		final PopItem pop = popList.get(index);
		View vi = LayoutInflater.from(this).inflate(R.layout.business_logo, null);
		TextView tv_pop_title = (TextView) vi.findViewById(R.id.pop_title);
		TextView tv_pop_content = (TextView) vi.findViewById(R.id.pop_content);
		SmartImageView smartImageView = (SmartImageView)vi.findViewById(R.id.bs_logo);
		tv_pop_title.setText(Html.fromHtml(pop.getTitle()));			
		tv_pop_content.setText(Html.fromHtml(pop.getDesc()));
		Integer loadingImage;		
		loadingImage = R.drawable.loading;
		smartImageView.setImage(new WebImage(pop.getIconUrl()), loadingImage);
		smartImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return vi;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	/**
	 * Only horizontal distance matters, with a 20 px threshold. For example, a start x of 300 and
	 * an end x of 250 gives 50, a left swipe: it shows the next page, or opens MainActivity from
	 * the last page. A right swipe on page 0 moves nothing but still returns true.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean result = false;
		flipper.getChildCount();
		if (flipper != null && flipper.getChildCount()!=0) {
			int index = flipper.getDisplayedChild();

			if (e1.getX() - e2.getX() > 20) { // 向左滑动
				flipper
				.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.slide_left_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.slide_left_out));
				if(index>=popList.size()-1){
					close();					
				}else{
					flipper.showNext();
					pcv.generatePageControl(index+1);
				}				
				result = true;
			} else if (e1.getX() - e2.getX() < -20) {
				flipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.slide_right_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.slide_right_out));
				if(index>0){
					flipper.showPrevious();
					pcv.generatePageControl(index-1);
				}			
				result = true;
			}
		} else {
			result = false;
		}
		return result;

	}

	public void onLongPress(MotionEvent arg0) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	public void onShowPress(MotionEvent arg0) {


	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Finishing after startActivity removes the splash from the back stack, so Back from
	 * MainActivity does not return here.
	 */
	private void close(){
		Intent intent = new Intent(LogoActivity.this,
				 MainActivity.class);
		 startActivity(intent);
		this.finish();

	}

	/**
	 * With a network, starts run() on a new thread. Without one, it shows the settings prompt
	 * instead.
	 */
	public void isNet() {
		if (Utils.isNetWork(this)) {// 有网络
			Thread th = new Thread(this);
			th.start();
		} else {// 没网络
			alertNetError();
		}
	}
	private AlertDialog ad = null;

	/**
	 * The settings button sets the static flag so that onRestart retries isNet after the user
	 * returns. Cancel or Back closes the splash. onKey returns false, so the key event is not
	 * consumed.
	 */
	private void alertNetError() {

		String Network = this.getResources().getString(R.string.net_set);
		String cancel = this.getResources().getString(R.string.cancel);
		String title = this.getResources().getString(R.string.friend_remind);
		String message = this.getResources().getString(
				R.string.friend_remind_msg);
		ad = Utils.createAlertDialogWithTitle(this, title, message, Network,
				cancel, new OnClickListener() {

					public void onClick(View v) {
						ad.dismiss();
						startActivityForResult(
								new Intent(
										android.provider.Settings.ACTION_WIRELESS_SETTINGS),
										0);
						flag = true;
					}
				}, new OnClickListener() {

					public void onClick(View v) {
						ad.dismiss();
						finish();
					}
				}, R.drawable.icon);
		ad.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					ad.dismiss();
					finish();

				}
				return false;
			}

		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The flag is cleared before retrying, so each trip to settings triggers one retry.
		if (flag) {
			flag = !flag;
			isNet();
		}

	}	

	@Override
	protected void onResume() {
		DHotelApplication application = (DHotelApplication) getApplication();
		// When the application's isExit flag is set, this splash closes and clears the flag.
		if (application.isExit) {
			application.isExit = false;
			finish();
		}
		super.onResume();
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only bitmaps not yet recycled are recycled.
		if (!pics.isEmpty()) {
			for (Bitmap bm : pics) {
				if (bm != null && !bm.isRecycled())
					bm.recycle();
			}
		}
		if (asy != null) {
			asy.recyledBitmap();
		}
	}	

	class ViewHolder1 {
		SmartImageView smartImageView;
	}
	
	/**
	 * setContentView runs after show() so the dialog window exists and the custom layout replaces
	 * the default one. The findViewById calls depend on this order. A forced update hides Cancel,
	 * leaving only OK, which starts the download and closes the splash.
	 */
	private  void showUpdateDialog(Boolean forceUpdate,String title,final String apkUrl,String content){
		
		AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this);
		final AlertDialog dialog = mAlertDialog.create();
		dialog.show();
		dialog.setContentView(R.layout.update_alert_dialog);
		TextView update_alert_title = ((TextView)dialog.findViewById(R.id.update_alert_title));
		update_alert_title.setText(title);
		TextView update_alert_content = ((TextView)dialog.findViewById(R.id.update_alert_content));
		update_alert_content.setText(content);		
		Button update_alert_dialog_btn_ok = (Button)dialog.findViewById(R.id.update_alert_dialog_btn_ok);
		Button update_alert_dialog_btn_cancel = (Button)dialog.findViewById(R.id.update_alert_dialog_btn_cancel);
        if(forceUpdate){
        	update_alert_dialog_btn_cancel.setVisibility(View.GONE);
        	update_alert_dialog_btn_ok.setGravity(Gravity.CENTER_HORIZONTAL);
        }
		update_alert_dialog_btn_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				doupdate(apkUrl);
                finish();			
			}
		});
		update_alert_dialog_btn_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		
	}	
	
	/**
	 * Posts an ongoing notification with a custom layout and the bar at 0 of 100, then downloads
	 * into the public Downloads folder, creating it if it is missing. If external storage is not
	 * mounted, the notification is cancelled and no download starts.
	 */
	private void doupdate(String apkUrl)
	{
		notification = new Notification(R.drawable.icon, getResources().getString(R.string.update_ing), System.currentTimeMillis());
		notification.icon = R.drawable.icon;
		notification.contentView = new RemoteViews(getPackageName(),R.layout.update_notification);
		notification.contentView.setImageViewResource(R.id.update_notifi_icon, R.drawable.icon);
		notification.contentView.setTextViewText(R.id.update_notifi_title, DHotelApplication.getContext().getString(R.string.app_name)+getResources().getString(R.string.update));
		notification.contentView.setProgressBar(R.id.progressBar1, 100, 0, false);
		notification.contentIntent = PendingIntent.getActivity(this,
				0, new Intent(this, RemoteViews.class), 0);
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NF_ID, notification);
		
		String sdCardExist = Environment.getExternalStorageState();   
		if (Environment.MEDIA_MOUNTED.equals(sdCardExist))

		{
			String sdCard = "";
			if(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).exists()){
				Utils.Log("TAG", "SDCARD 存在 DOWNLOAD文件夹");
				sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
			}else{
				try{
					//创建一个download目录
					String path = Environment.getExternalStorageDirectory().getPath();
					Utils.Log("TAG", "Environment.getExternalStorageDirectory().getPath() = "+path);
					File f = new File(path+"/"+Environment.DIRECTORY_DOWNLOADS+"/");
					f.mkdirs();									
					sdCard = f.getPath();
					Utils.Log("TAG", "sd卡中没有download文件夹，创建download文件夹");
				}catch(Exception e)
				{
					Utils.Log("TAG", "Create download Exception . No SdCard, Can't Run!");
				}					
			}	
			
			// The thread gets mHandler, so its progress and finish messages reach the download
			// cases in the handler. Utils.getNumFromTel runs again just before Utils.network_type
			// is read for setAgent.
			HttpDownloadThread downThread = new HttpDownloadThread(this, apkUrl, sdCard, getPackageName(),"dhotel", "", mHandler ,true );
			downThread.setInstall(true);
			Utils.getNumFromTel();	
			downThread.setAgent(Utils.network_type);
			downThread.setContext(this);
			downThread.start();			
			finish();
		}else
		{
			manager.cancel(NF_ID);
			Utils.Log("TAG", "No SdCard, Can't update!");
		}



	}
	@Override
	public void onClick(View v) {
		// button1 is the only view routed here, and it always leads to MainActivity.
		switch (v.getId()) {
		case R.id.button1:
			close();
			break;
		default:
			break;
		}
		
	}
}
