// Stand-in for the Baidu map SDK's MKLocationManager (com.baidu.mapapi), written from the app's callers.
package com.baidu.mapapi;

/**
 * Location part of the map engine. Keeps the notify intervals; there is no location source in the
 * stand-in, so no fixes are ever reported.
 */
public class MKLocationManager {
	private int notifyInterval;
	private int notifyDistance;
	private boolean running = false;

	MKLocationManager() {
	}

	public boolean setNotifyInternal(int interval, int distance) {
		this.notifyInterval = interval;
		this.notifyDistance = distance;
		return true;
	}

	void start() {
		running = true;
	}

	void stop() {
		running = false;
	}

	void destroy() {
		running = false;
	}
}
