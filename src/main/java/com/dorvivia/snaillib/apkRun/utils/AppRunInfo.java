/*
 * Both paths cross processes in a Parcel, written and read in the same order: apkPath, then
 * libPath. prepare creates only the library directory; the APK path is expected to exist already.
 */
package com.dorvivia.snaillib.apkRun.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.File;

/**
 * 运行一个已安装应用所需的路径：安装包和 so 库目录；随 Intent 传递
 */
public class AppRunInfo implements Parcelable {
	private static final String TAG = "AppRunInfo";

	public static final Parcelable.Creator<AppRunInfo> CREATOR = new Parcelable.Creator<AppRunInfo>() {
		@Override
		public AppRunInfo createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the first string read becomes apkPath,
			// matching writeToParcel.
			return new AppRunInfo(in.readString(), in.readString());
		}

		@Override
		public AppRunInfo[] newArray(int size) {
			return new AppRunInfo[size];
		}
	};

	public String apkPath;
	public String libPath;

	public AppRunInfo(String apkPath, String libPath) {
		this.apkPath = apkPath;
		this.libPath = libPath;
	}

	/**
	 * 建好运行需要的目录
	 */
	public void prepare() {
		if (libPath != null) {
			File libDir = new File(libPath);
			// A failure is only logged; prepare returns normally either way.
			if (!libDir.isDirectory() && !libDir.mkdirs())
				Log.e(TAG, "无法创建库目录：" + libPath);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(apkPath);
		out.writeString(libPath);
	}
}
