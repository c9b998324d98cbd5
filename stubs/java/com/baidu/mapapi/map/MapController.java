/*
 * Stand-in for the Baidu map SDK's MapController (the SDK is served by no registry): it keeps the
 * centre and zoom level MapView draws its overlays around; moves are not animated.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	static final int MIN_ZOOM = 3;
	static final int MAX_ZOOM = 19;

	private final MapView mapView;

	GeoPoint center = new GeoPoint(0, 0);

	int zoom = 12;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void enableClick(boolean enable) {
		mapView.setClickable(enable);
	}

	public void setZoom(int zoom) {
		this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		mapView.invalidate();
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mapView.invalidate();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	/** Picks the largest zoom level at which the spans fit the view; nothing before layout. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		double cosLat = Math.cos(Math.toRadians(center.getLatitudeE6() / 1e6));
		double fit = Math.min(mapView.getHeight() / (mapView.pixelsPerDegree(0) * latSpanE6 / 1e6),
				mapView.getWidth() / (mapView.pixelsPerDegree(0) * cosLat * lonSpanE6 / 1e6));
		if (fit > 0 && !Double.isInfinite(fit)) {
			setZoom((int) Math.floor(Math.log(fit) / Math.log(2)));
		}
	}
}
