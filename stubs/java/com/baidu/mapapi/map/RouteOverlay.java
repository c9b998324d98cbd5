/*
 * Stand-in for the Baidu map SDK's RouteOverlay (the SDK is served by no registry): one item per
 * step of a walking route, titled with the step's text; item i is step i.
 */
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;

import java.util.ArrayList;
import java.util.List;

public class RouteOverlay extends ItemizedOverlay {

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		List<OverlayItem> items = new ArrayList<OverlayItem>();
		for (int i = 0; i < route.getNumSteps(); i++) {
			items.add(new OverlayItem(route.getStep(i).getPoint(), route.getStep(i).getContent()));
		}
		setItems(items);
	}
}
