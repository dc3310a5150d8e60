// Stand-in for the Baidu map SDK's OverlayItem (com.baidu.mapapi), written from the app's callers.
package com.baidu.mapapi;

/**
 * One marker of an ItemizedOverlay: a point with a title. The snippet is not kept, as nothing reads it.
 */
public class OverlayItem {
	private final GeoPoint point;
	private final String title;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}
}
