/*
 * Stand-in for the Baidu map SDK's MKPoiInfo (the SDK is served by no registry): a candidate place
 * for an unresolved start or end.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {

	public GeoPoint pt;
}
