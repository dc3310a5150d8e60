// Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi), written from the app's callers.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The map view. The stand-in draws no tiles: it draws its overlays in list order over a plain
 * view, through a linear Projection centred on the first item of the first ItemizedOverlay, and
 * hands a tap to the overlays from the top one down until one takes it.
 */
public class MapView extends View {
	private static final int MIN_ZOOM = 3;
	private static final int MAX_ZOOM = 18;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private int zoomLevel = 12;
	private boolean builtInZoomControls = false;
	private boolean drawOverlayWhenZooming = false;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only the flag is stored, and nothing reads it. No zoom controls ever appear in this stub,
	 * unlike the real MapView, which shows them when this is on.
	 */
	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public void setDrawOverlayWhenZooming(boolean on) {
		drawOverlayWhenZooming = on;
	}

	public MapController getController() {
		return controller;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	void setZoomLevel(int level) {
		zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		invalidate();
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	/**
	 * The first point of the first ItemizedOverlay that has items, or 0,0 while there is none.
	 */
	GeoPoint getMapCenter() {
		for (Overlay overlay : overlays) {
			if (overlay instanceof ItemizedOverlay) {
				ItemizedOverlay<?> itemized = (ItemizedOverlay<?>) overlay;
				if (itemized.size() > 0) {
					return itemized.getItem(0).getPoint();
				}
			}
		}
		return new GeoPoint(0, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
	}

	/**
	 * Each finger lift is taken as a tap at that point. A drag never pans the map in this stub,
	 * unlike the real MapView.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(p, this)) {
					invalidate();
					break;
				}
			}
		}
		return true;
	}
}
