/*
 * Stand-in for the Baidu map SDK's MKBusLineResult (the SDK is served by no registry): a bus line's details.
 * The app only names it in its MKSearchListener; the stand-in MKSearch makes no such searches.
 */
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
