// Stand-in for the Baidu map SDK's Overlay (com.baidu.mapapi), written from the app's callers.
package com.baidu.mapapi;

import android.graphics.Canvas;

/**
 * A layer drawn over the map. The base layer draws nothing and takes no taps.
 */
public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
