/*
 * Part of the stand-in for the Baidu map SDK's route search (the SDK is served by no registry): what a
 * transit and a walking answer share, their plans and resolved start, or the candidates for the ends.
 */
package com.baidu.mapapi.search;

import java.util.List;

abstract class MKRouteResult {

	private final MKPlanNode start;
	private final List<MKRoutePlan> plans;
	private final MKAddrInfo addrResult;

	MKRouteResult(MKPlanNode start, List<MKRoutePlan> plans, MKAddrInfo addrResult) {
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
