/*
 * Stand-in for the Baidu map SDK's route plans (the SDK is served by no registry): one way to go,
 * made of routes.
 */
package com.baidu.mapapi.search;

import java.util.List;

public class MKRoutePlan {

	private final List<MKRoute> routes;

	MKRoutePlan(List<MKRoute> routes) {
		this.routes = routes;
	}

	public int getNumRoutes() {
		return routes.size();
	}

	public MKRoute getRoute(int index) {
		return routes.get(index);
	}
}
