/*
 * Stand-in for the Baidu map SDK's MKSuggestionResult (the SDK is served by no registry): place name suggestions.
 * The app only names it in its MKSearchListener; the stand-in MKSearch makes no such searches.
 */
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
