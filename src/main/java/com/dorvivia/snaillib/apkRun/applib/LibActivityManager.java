/*
 * Holds the ActivityManager, plugin runtime and Context passed to its constructor in private
 * fields; no method reads them back, so constructing it has no other effect.
 */
package com.dorvivia.snaillib.apkRun.applib;

import android.app.ActivityManager;
import android.content.Context;

import com.dorvivia.snaillib.apkRun.runtime.PluginRuntime;

/**
 * 替身：插件应用看到的 ActivityManager（原引擎的实现未随代码提供）。
 * 只保存构造时得到的对象，别无他用。
 */
public class LibActivityManager {
	private ActivityManager mManager;
	private PluginRuntime mRuntime;
	private Context mContext;

	public LibActivityManager(ActivityManager manager, PluginRuntime runtime,
			Context context) {
		mManager = manager;
		mRuntime = runtime;
		mContext = context;
	}
}
