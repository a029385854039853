// Stand-in for the Snail ad SDK's entry point (com.dorvivia.snail.api.SnailAD): init only logs; no ads are shown.
package com.dorvivia.snail.api;

import android.content.Context;
import android.util.Log;

public class SnailAD {
	private static final String TAG = "SnailAD";

	public static void init(Context context) {
		Log.i(TAG, "广告初始化（替身，不展示广告）");
	}
}
