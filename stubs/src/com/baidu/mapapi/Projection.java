// Stand-in for the Baidu map SDK's Projection (com.baidu.mapapi), written from the app's callers.
package com.baidu.mapapi;

import android.graphics.Point;

/**
 * Converts between positions and view pixels. The stand-in has no map tiles: it is a linear
 * projection with the map centre in the middle of the view and 256 * 2^zoom pixels per 360
 * degrees.
 */
public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private double pixelsPerMicrodegree() {
		return 256.0 * Math.pow(2, mapView.getZoomLevel()) / 360e6;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint center = mapView.getMapCenter();
		double scale = pixelsPerMicrodegree();
		out.x = (int) Math.round(mapView.getWidth() / 2.0
				+ (in.getLongitudeE6() - center.getLongitudeE6()) * scale);
		out.y = (int) Math.round(mapView.getHeight() / 2.0
				- (in.getLatitudeE6() - center.getLatitudeE6()) * scale);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint center = mapView.getMapCenter();
		double scale = pixelsPerMicrodegree();
		int lat = (int) Math.round(center.getLatitudeE6() - (y - mapView.getHeight() / 2.0) / scale);
		int lon = (int) Math.round(center.getLongitudeE6() + (x - mapView.getWidth() / 2.0) / scale);
		return new GeoPoint(lat, lon);
	}
}
