/*
 * Stand-in for the Baidu map SDK's LocationData (the SDK is served by no registry): the position
 * MyLocationOverlay shows, in degrees, with its accuracy in metres and heading in degrees.
 */
package com.baidu.mapapi.map;

public class LocationData {

	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
