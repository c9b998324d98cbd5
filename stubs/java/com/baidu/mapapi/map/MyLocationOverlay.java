/*
 * Stand-in for the Baidu map SDK's MyLocationOverlay (the SDK is served by no registry): it shows
 * the position it is given as a dot in its accuracy circle, with a heading line once the compass
 * is on; in FOLLOWING mode the map centres on each new position.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {

	public enum LocationMode {
		FOLLOWING
	}

	private final MapView mapView;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private LocationData data;

	private boolean compass;

	private LocationMode mode;

	public MyLocationOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(LocationData data) {
		this.data = data;
		follow();
	}

	public void enableCompass() {
		compass = true;
	}

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
		follow();
	}

	private void follow() {
		if (mode == LocationMode.FOLLOWING && data != null) {
			mapView.getController().animateTo(new GeoPoint((int) (data.latitude * 1e6), (int) (data.longitude * 1e6)));
		}
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (data == null) {
			return;
		}
		PointF p = mapView.toPixels(data.latitude, data.longitude);
		float dot = 8 * mapView.getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x402060E0);
		canvas.drawCircle(p.x, p.y, Math.max(dot, mapView.metresToPixels(data.accuracy)), paint);
		paint.setColor(0xFFD03020);
		canvas.drawCircle(p.x, p.y, dot, paint);
		if (compass) {
			double heading = Math.toRadians(data.direction);
			paint.setStrokeWidth(dot / 3);
			canvas.drawLine(p.x, p.y, (float) (p.x + 3 * dot * Math.sin(heading)),
					(float) (p.y - 3 * dot * Math.cos(heading)), paint);
		}
	}
}
