/*
 * Carries run settings across processes in a Parcel, which stores no field names; writeToParcel
 * and createFromParcel must therefore handle the same fields in the same order.
 */
package com.dorvivia.snaillib.apkRun.runtime;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * 运行配置；新进程运行时随 Intent 传递
 */
public class RuntimeConfig implements Parcelable {
	public static final Parcelable.Creator<RuntimeConfig> CREATOR = new Parcelable.Creator<RuntimeConfig>() {
		@Override
		public RuntimeConfig createFromParcel(Parcel in) {
			RuntimeConfig config = new RuntimeConfig();
			config.actionSysId = in.readInt();
			// Booleans travel as ints, 1 for true and 0 for false; any nonzero int reads back as
			// true.
			config.cancelNotification = in.readInt() != 0;
			config.filterClassLoader = in.readInt() != 0;
			config.maskShortcut = in.readInt() != 0;
			config.runInNewProcess = in.readInt() != 0;
			// Map values are rebuilt with this library's class loader, so custom Parcelable or
			// Serializable values must be classes it can load; values Parcel cannot write make
			// writeToParcel throw.
			config.extArgs = in.readHashMap(RuntimeConfig.class.getClassLoader());
			return config;
		}

		@Override
		public RuntimeConfig[] newArray(int size) {
			return new RuntimeConfig[size];
		}
	};

	public int actionSysId;
	public boolean cancelNotification;
	public boolean filterClassLoader;
	public boolean maskShortcut;
	public boolean runInNewProcess;
	public Map extArgs;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(actionSysId);
		out.writeInt(cancelNotification ? 1 : 0);
		out.writeInt(filterClassLoader ? 1 : 0);
		out.writeInt(maskShortcut ? 1 : 0);
		out.writeInt(runInNewProcess ? 1 : 0);
		out.writeMap(extArgs);
	}
}
