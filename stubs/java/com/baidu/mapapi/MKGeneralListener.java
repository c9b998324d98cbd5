/*
 * Stand-in for the Baidu map SDK's MKGeneralListener (the SDK is served by no registry): told of
 * network and key-check problems of the map engine.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
