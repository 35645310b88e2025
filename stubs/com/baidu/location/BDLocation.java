/*
 * Stand-in for the Baidu location SDK's location (com.baidu.location.BDLocation), written from Session's
 * use: a position with its city and address, and the result type (161: a network fix, 62: no fix).
 */
package com.baidu.location;

public class BDLocation {

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String city;
	private final String addrStr;

	BDLocation(int locType, double latitude, double longitude, String city, String addrStr) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.addrStr = addrStr;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
