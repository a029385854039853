// Stand-in for the Baidu location SDK's BDLocationListener: hears each fix (null when there is none).
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
