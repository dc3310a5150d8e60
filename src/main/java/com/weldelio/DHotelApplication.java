/*
 * Keeps one process-wide Application object whose constructor stores itself in a static field, so
 * any class can reach a Context through getContext() without holding an Activity. When the process
 * starts, onCreate caches the vibrator service, starts the push-notification service and
 * DHotelService once, and initialises the map manager with mStrKey and a listener that only logs.
 * onTerminate releases that manager. The public fields hold data that screens share through this
 * single instance.
 */
package com.weldelio;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.weldelio.model.Article;
import com.weldelio.model.ProductInfo;
import com.weldelio.model.SalesPromotionList;
import com.weldelio.util.ThreadSafePackageManager;

import org.android.dyd.msg.NotificationService;

public class DHotelApplication extends Application {
	public static final String PREFS_NAME = "DHotelService";
	private static final String TAG = "DHotelApplication";
	/**
	 * Set in the constructor, which Android runs before onCreate, so getContext() returns null
	 * only before the Application object exists.
	 */
	private static DHotelApplication instance;
	private static ThreadSafePackageManager packageManager;
	private static Vibrator vibrator;
	private boolean ranOnce = false;
	public boolean isExit = false;
	public int favoritestype = 0;
	public SalesPromotionList mSalesPromotionList;
	public Article article;
	public ProductInfo product;
	//百度地图
	public BMapManager mBMapMan = null;
	public  String  mStrKey = "YOUR_BAIDU_MAP_KEY";
	boolean m_bKeyRight = true;
	Context context=null;
	public DHotelApplication() {
		instance = this;
	}

	public static Context getContext() {
		return instance;
	}

	/**
	 * Created on first call and reused after that; it dereferences getContext(), so it must not be
	 * called before the Application has been constructed.
	 */
	public static ThreadSafePackageManager getSafePackageManager() {
		if (packageManager == null) {
			packageManager = new ThreadSafePackageManager(getContext().getPackageManager());
		}
		
		return packageManager;
	}

	@Override
	public void onCreate() {
	        super.onCreate();
	        vibrator = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
                // ranOnce limits launchService to one call per instance, so the two services are
                // not started again by a repeated onCreate.
                if(!ranOnce) {
                   launchService();
                   ranOnce = true;
                }
                
                context=this;
                mBMapMan=new BMapManager(this);
        		mBMapMan.init(this.mStrKey,new MyGeneralListener());
        		mBMapMan.getLocationManager().setNotifyInternal(10, 5);
        }
	private void  launchService()
	{
		Log.i(TAG,"launchService");
		//手动启动网络推送服务		
		Intent intent = NotificationService.getIntent();						
		this.startService(intent);
		// Starts the app's own service, which reads the server setting and polls for messages.
		this.startService(new Intent(this, DHotelService.class));
	}
	/**
	 * Uses the vibrator cached in onCreate, so a call made before onCreate has run would hit a
	 * null field; each call vibrates for 100 ms.
	 */
	public static void doVibrator(){
		vibrator.vibrate(100);
	}
	@Override
    public void onTerminate() {
            // The null check allows onTerminate to run even if onCreate never built the manager,
            // and clearing the field stops later code from using a destroyed manager.
            if (mBMapMan != null) {
                    mBMapMan.destroy();
                    mBMapMan = null;
            }
            super.onTerminate();
    }
	/**
	 * Receives the network and permission error codes from the map engine and only logs them;
	 * nothing else reacts to a failure.
	 */
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			Log.d("MyGeneralListener", "onGetNetworkState error is "+ iError);
			
		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.d("MyGeneralListener", "onGetPermissionState error is "+ iError);
		}
	}
}
