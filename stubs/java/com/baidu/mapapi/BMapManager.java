/*
 * Stand-in for the Baidu map SDK's BMapManager (the SDK is served by no registry). The map engine
 * is not rebuilt: there is no key to check and nothing to start, so init always succeeds.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		return true;
	}

	public void start() {
	}

	public void stop() {
	}
}
