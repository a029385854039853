// Stand-in for the Umeng update SDK's UmengUpdateListener: hears the result of an update check.
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int statusCode, UpdateResponse response);
}
