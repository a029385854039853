/*
 * The test plugin's Application records what the engine gives it: the "user" extension argument,
 * read from the running RuntimeLauncher in onCreate, and whether onLowMemory was called.
 */
package com.dorvivia.testplugin;

import android.app.Application;

import com.dorvivia.snaillib.apkRun.runtime.RuntimeLauncher;

/**
 * 测试插件 APK（src/test/apk）的 Application：记下扩展参数和收到的回调
 */
public class PluginApp extends Application {
	public Object mUser;
	public boolean mLowMemory;

	@Override
	public void onCreate() {
		super.onCreate();
		mUser = RuntimeLauncher.getRuntime().getExtArgs().get("user");
	}

	@Override
	public void onLowMemory() {
		mLowMemory = true;
	}
}
