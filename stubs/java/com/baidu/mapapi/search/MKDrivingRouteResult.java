/*
 * Stand-in for the Baidu map SDK's MKDrivingRouteResult (the SDK is served by no registry): a driving route search result.
 * The app only names it in its MKSearchListener; the stand-in MKSearch makes no such searches.
 */
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
}
