/*
 * Stand-in for the Baidu map SDK's MKWalkingRouteResult (the SDK is served by no registry): the
 * answer to a walking search (see MKRouteResult).
 */
package com.baidu.mapapi.search;

import java.util.List;

public class MKWalkingRouteResult extends MKRouteResult {

	MKWalkingRouteResult(MKPlanNode start, List<MKRoutePlan> plans, MKAddrInfo addrResult) {
		super(start, plans, addrResult);
	}
}
