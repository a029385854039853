// Stand-in for the Baidu location SDK's LocationClient, handing on to Android's LocationManager:
// requestLocation on a started client posts the newest last-known fix (GPS or network provider) to each
// registered listener on the main thread, or null when there is none. Coordinates are not converted.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final String TAG = "LocationClient";

	private final Context mContext;
	private LocationClientOption mOption = null;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted = false;

	public LocationClient(Context context) {
		mContext = context;
	}

	/**
	 * The option is only stored and handed back here, and nothing in this stub reads it, unlike
	 * the Baidu SDK, where the option set on the client governs how it locates, such as the scan
	 * span and coordinate type.
	 */
	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public LocationClientOption getLocOption() {
		return mOption;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void start() {
		mStarted = true;
	}

	public void stop() {
		mStarted = false;
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void requestLocation() {
		if (!mStarted) {
			Log.i(TAG, "定位未开始，忽略请求");
			return;
		}
		Location gps = lastKnown(LocationManager.GPS_PROVIDER);
		Location network = lastKnown(LocationManager.NETWORK_PROVIDER);
		Location newest = gps;
		if (newest == null || (network != null && network.getTime() > newest.getTime())) {
			newest = network;
		}
		final BDLocation location = newest == null ? null : new BDLocation(newest.getLatitude(), newest.getLongitude());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private Location lastKnown(String provider) {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		try {
			return manager == null ? null : manager.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			Log.i(TAG, "没有定位权限:" + provider);
			return null;
		}
	}
}
