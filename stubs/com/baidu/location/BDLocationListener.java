/*
 * Stand-in for the Baidu location SDK's listener (com.baidu.location.BDLocationListener), written from
 * Session's use: it gets each location the LocationClient stand-in reports.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
