// Stand-in for the Baidu map SDK's MKGeneralListener (com.baidu.mapapi), written from the app's callers.
package com.baidu.mapapi;

/**
 * Told about network and key/permission problems of the map engine.
 */
public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
