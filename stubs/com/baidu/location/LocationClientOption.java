/*
 * Stand-in for the Baidu location SDK's options (com.baidu.location.LocationClientOption), written from
 * LocationService's calls. Only the scan span changes what the LocationClient stand-in does; the mode
 * and the coordinate type are taken and kept, the stand-in reporting the position as it is set.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	private LocationMode locationMode = LocationMode.Hight_Accuracy;
	private String coorType;
	private int scanSpan;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between reports; below 1000, one report per start. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	int getScanSpan() {
		return scanSpan;
	}
}
