// Stand-in for the Baidu map SDK's MapController (com.baidu.mapapi), written from the app's callers.
package com.baidu.mapapi;

/**
 * Moves and zooms its MapView.
 */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		mapView.setZoomLevel(zoomLevel);
		return mapView.getZoomLevel();
	}
}
