/*
 * Stand-in for the Baidu map SDK's MKShareUrlResult (the SDK is served by no registry): a short link to share a place or route.
 * The app only names it in its MKSearchListener; the stand-in MKSearch makes no such searches.
 */
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
