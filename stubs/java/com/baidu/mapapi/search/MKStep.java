/*
 * Stand-in for the Baidu map SDK's MKStep (the SDK is served by no registry): one step of a route,
 * the point where it begins and what to do there.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKStep {

	private final GeoPoint point;
	private final String content;

	MKStep(GeoPoint point, String content) {
		this.point = point;
		this.content = content;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getContent() {
		return content;
	}
}
