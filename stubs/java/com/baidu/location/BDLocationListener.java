/*
 * Stand-in for the Baidu location SDK's listener (com.baidu.location.BDLocationListener), written
 * from its caller SetAddressActivity. LocationClient calls onReceiveLocation with each fix; nothing
 * in the app asks for points of interest, so onReceivePoi is not called.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
