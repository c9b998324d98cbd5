/*
 * Stand-in for the Baidu map SDK's MKAddrInfo (the SDK is served by no registry): the candidate
 * places for the start and end of a route search (null when there is none).
 */
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKAddrInfo {

	public ArrayList<MKPoiInfo> mStartPoiList;

	public ArrayList<MKPoiInfo> mEndPoiList;
}
