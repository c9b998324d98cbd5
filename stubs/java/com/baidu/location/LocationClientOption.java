/*
 * Stand-in for the Baidu location SDK's LocationClientOption (the SDK is served by no registry): how
 * LocationClient looks for the position. Coordinates are reported as the device gives them, in
 * whatever coordinate type is asked for, and every mode uses the same providers.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	private boolean openGps;
	private int scanSpan;
	private boolean needAddress;
	private boolean needDeviceDirect;

	/** Whether the GPS provider is asked besides the network provider. */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Milliseconds between fixes; under 1000 gives one fix per start. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}

	boolean isOpenGps() {
		return openGps;
	}

	int getScanSpan() {
		return scanSpan;
	}

	boolean isNeedAddress() {
		return needAddress;
	}

	boolean isNeedDeviceDirect() {
		return needDeviceDirect;
	}
}
