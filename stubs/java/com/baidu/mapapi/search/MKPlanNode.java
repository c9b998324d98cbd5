/*
 * Stand-in for the Baidu map SDK's MKPlanNode (the SDK is served by no registry): the start or end
 * of a route search, a point or else a place name.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPlanNode {

	public GeoPoint pt;

	public String name;
}
