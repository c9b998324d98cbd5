/*
 * Stand-in for the Baidu map SDK's Overlay (the SDK is served by no registry): something MapView
 * draws over its plain background.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public abstract class Overlay {

	abstract void draw(Canvas canvas, MapView mapView);
}
