/*
 * Holds what a launched plugin app needs while it runs: package name, Context, Application and
 * extension arguments. Every construction also overwrites the static loader with the plugin
 * Context's class loader, so getPluginClassLoader reflects the most recently created runtime until
 * RuntimeLauncher.clearClassLoader resets it to null. The package-private constructor means only
 * the runtime package can create one.
 */
package com.dorvivia.snaillib.apkRun.runtime;

import android.app.Application;
import android.content.Context;

import java.util.Map;

/**
 * 替身：运行中插件应用的运行时（原引擎未随代码提供，也没有现成的包能在本进程内运行另一个 APK）。
 * 只保存 RuntimeLauncher 交给它的东西：插件的 Context、类加载器、Application 和扩展参数。
 */
public class PluginRuntime {
	static ClassLoader sPluginClassLoader = null;
	private String mPackageName;
	private Context mContext;
	private Application mApplication;
	private Map mExtArgs;

	PluginRuntime(String packageName, Context context, Application application,
			Map extArgs) {
		mPackageName = packageName;
		mContext = context;
		mApplication = application;
		mExtArgs = extArgs;
		sPluginClassLoader = context.getClassLoader();
	}

	public static ClassLoader getPluginClassLoader() {
		return sPluginClassLoader;
	}

	public Application getApplication() {
		return mApplication;
	}

	/**
	 * 宿主经 ApkRuner.setAppExtArg 设置的扩展参数，运行中的应用从这里读取
	 */
	public Map getExtArgs() {
		return mExtArgs;
	}

	String getPackageName() {
		return mPackageName;
	}
}
