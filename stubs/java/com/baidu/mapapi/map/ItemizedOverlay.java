/*
 * Stand-in for the Baidu map SDK's ItemizedOverlay (the SDK is served by no registry): the titled
 * points of a route, drawn as a line from the start marker to the end marker.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay extends Overlay {

	private final List<OverlayItem> items = new ArrayList<OverlayItem>();

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Drawable stMarker;

	private Drawable enMarker;

	void setItems(List<OverlayItem> newItems) {
		items.clear();
		items.addAll(newItems);
	}

	public void setStMarker(Drawable marker) {
		stMarker = marker;
	}

	public void setEnMarker(Drawable marker) {
		enMarker = marker;
	}

	public OverlayItem getItem(int index) {
		return items.get(index);
	}

	public List<OverlayItem> getAllItem() {
		return items;
	}

	public int getLatSpanE6() {
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (OverlayItem item : items) {
			min = Math.min(min, item.getPoint().getLatitudeE6());
			max = Math.max(max, item.getPoint().getLatitudeE6());
		}
		return items.isEmpty() ? 0 : max - min;
	}

	public int getLonSpanE6() {
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (OverlayItem item : items) {
			min = Math.min(min, item.getPoint().getLongitudeE6());
			max = Math.max(max, item.getPoint().getLongitudeE6());
		}
		return items.isEmpty() ? 0 : max - min;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (items.isEmpty()) {
			return;
		}
		float density = mapView.getResources().getDisplayMetrics().density;
		paint.setColor(0xFF2060E0);
		paint.setStrokeWidth(4 * density);
		PointF previous = null;
		for (OverlayItem item : items) {
			PointF p = mapView.toPixels(item.getPoint());
			if (previous != null) {
				canvas.drawLine(previous.x, previous.y, p.x, p.y, paint);
			}
			canvas.drawCircle(p.x, p.y, 3 * density, paint);
			previous = p;
		}
		drawMarker(canvas, stMarker, mapView.toPixels(items.get(0).getPoint()));
		drawMarker(canvas, enMarker, previous);
	}

	private static void drawMarker(Canvas canvas, Drawable marker, PointF p) {
		if (marker != null) {
			int w = marker.getIntrinsicWidth() / 2, h = marker.getIntrinsicHeight();
			marker.setBounds((int) p.x - w, (int) p.y - h, (int) p.x + w, (int) p.y);
			marker.draw(canvas);
		}
	}
}
