/*
 * Stand-in for the Baidu location SDK's options (com.baidu.location.LocationClientOption), written
 * from its caller SetAddressActivity. The mode picks the Android location providers, the scan span
 * is the update interval, and the address flag asks for a reverse geocoded address. Coordinates
 * are reported as the phone's provider gives them: the coordinate type is kept but not converted.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		/** GPS and network. */
		Hight_Accuracy,
		/** Network only. */
		Battery_Saving,
		/** GPS only. */
		Device_Sensors
	}

	LocationMode mode = LocationMode.Hight_Accuracy;
	String coorType = "gcj02";
	boolean isNeedAddress;
	boolean needDeviceDirect;
	/** Milliseconds between updates; below 1000 only requestLocation() reports a fix. */
	int scanSpan;

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
