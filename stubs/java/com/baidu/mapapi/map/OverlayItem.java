/*
 * Stand-in for the Baidu map SDK's OverlayItem (the SDK is served by no registry): a titled point
 * of a route overlay.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {

	private final GeoPoint point;
	private final String title;

	public OverlayItem(GeoPoint point, String title) {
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
