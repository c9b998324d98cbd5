/*
 * Stand-in for the Baidu map SDK's MKTransitRouteResult (the SDK is served by no registry): the
 * answer to a transit search (see MKRouteResult).
 */
package com.baidu.mapapi.search;

import java.util.List;

public class MKTransitRouteResult extends MKRouteResult {

	MKTransitRouteResult(MKPlanNode start, List<MKRoutePlan> plans, MKAddrInfo addrResult) {
		super(start, plans, addrResult);
	}
}
