/*
 * Stand-in for the Baidu map SDK's TransitOverlay (the SDK is served by no registry): item 0 is the
 * start of a transit plan, then one item per step of its routes, titled with the step's text.
 */
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKRoutePlan;

import java.util.ArrayList;
import java.util.List;

public class TransitOverlay extends ItemizedOverlay {

	public TransitOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoutePlan plan) {
		List<OverlayItem> items = new ArrayList<OverlayItem>();
		for (int r = 0; r < plan.getNumRoutes(); r++) {
			MKRoute route = plan.getRoute(r);
			for (int i = 0; i < route.getNumSteps(); i++) {
				if (items.isEmpty()) {
					items.add(new OverlayItem(route.getStep(i).getPoint(), "起点"));
				}
				items.add(new OverlayItem(route.getStep(i).getPoint(), route.getStep(i).getContent()));
			}
		}
		setItems(items);
	}
}
