// Stand-in for the Baidu map SDK's MapActivity (com.baidu.mapapi), written from the app's callers.
package com.baidu.mapapi;

import android.app.Activity;

/**
 * Activity hosting a MapView; it must be bound to an initialised BMapManager.
 */
public abstract class MapActivity extends Activity {
	private BMapManager mapManager;

	public boolean initMapActivity(BMapManager manager) {
		this.mapManager = manager;
		return manager != null;
	}

	protected abstract boolean isRouteDisplayed();
}
