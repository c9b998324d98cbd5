/*
 * Stand-in for the Baidu map SDK's MapView (the SDK is served by no registry). No map renderer or
 * tiles: a plain view that holds its overlays and draws them on a plain background around the
 * controller's centre, at about the scale of a tiled map at its zoom level.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private final MapController controller = new MapController(this);

	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(0xFFE6EEDC);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		invalidate();
	}

	/** Nothing to pause or resume: the stand-in loads no tiles. */
	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this);
		}
	}

	/** Pixels per degree of latitude at the zoom level: a 256-pixel world at zoom 0. */
	double pixelsPerDegree(int zoom) {
		return 256 * Math.pow(2, zoom) / 360 * getResources().getDisplayMetrics().density;
	}

	float metresToPixels(double metres) {
		return (float) (metres / 111320 * pixelsPerDegree(controller.zoom));
	}

	PointF toPixels(double latitude, double longitude) {
		double scale = pixelsPerDegree(controller.zoom);
		double centerLat = controller.center.getLatitudeE6() / 1e6;
		double centerLon = controller.center.getLongitudeE6() / 1e6;
		double cosLat = Math.cos(Math.toRadians(centerLat));
		return new PointF((float) (getWidth() / 2.0 + (longitude - centerLon) * cosLat * scale),
				(float) (getHeight() / 2.0 - (latitude - centerLat) * scale));
	}

	PointF toPixels(GeoPoint point) {
		return toPixels(point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6);
	}
}
