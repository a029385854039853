// Stand-in for the Baidu location SDK's LocationClientOption: keeps the settings the app makes.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	/**
	 * Never read here, unlike the Baidu SDK, where these settings shape each location.
	 */
	private boolean mOpenGps = false;
	private LocationMode mLocationMode = null;
	private String mCoorType = null;
	private boolean mIsNeedAddress = false;
	private boolean mNeedDeviceDirect = false;
	private int mScanSpan = 0;

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setLocationMode(LocationMode mode) {
		mLocationMode = mode;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		mIsNeedAddress = isNeedAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		mNeedDeviceDirect = needDeviceDirect;
	}

	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}
}
