/*
 * Stand-in for the Baidu map SDK's MKWalkingRouteResult (the SDK is served by no registry): the
 * answer to a walking search, its plans and resolved start, or the candidates for the ends.
 */
package com.baidu.mapapi.search;

import java.util.List;

public class MKWalkingRouteResult {

	private final MKPlanNode start;
	private final List<MKRoutePlan> plans;
	private final MKAddrInfo addrResult;

	MKWalkingRouteResult(MKPlanNode start, List<MKRoutePlan> plans, MKAddrInfo addrResult) {
		this.start = start;
		this.plans = plans;
		this.addrResult = addrResult;
	}

	public MKRoutePlan getPlan(int index) {
		return plans.get(index);
	}

	public MKPlanNode getStart() {
		return start;
	}

	public MKAddrInfo getAddrResult() {
		return addrResult;
	}
}
