// Stand-in for the Baidu map SDK's BMapManager (com.baidu.mapapi), written from the app's callers.
package com.baidu.mapapi;

import android.content.Context;

/**
 * The map engine. The stand-in has no tile or location server: init accepts any key, and
 * start/stop only switch its location manager on and off.
 */
public class BMapManager {
	private final Context context;
	private final MKLocationManager locationManager = new MKLocationManager();
	private MKGeneralListener listener;
	private String key;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(String key, MKGeneralListener listener) {
		this.key = key;
		this.listener = listener;
		return true;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}

	public boolean start() {
		locationManager.start();
		return true;
	}

	public boolean stop() {
		locationManager.stop();
		return true;
	}

	public void destroy() {
		stop();
		locationManager.destroy();
		listener = null;
	}
}
