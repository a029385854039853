/*
 * A singleton facade that builds an ApkInstaller (the package store) and a RuntimeLauncher from
 * one ApkRunConfig, then offers install, query and launch calls keyed by package ID.
 * createInstance must run first, or getInstance returns null. runMode chooses how runApp launches:
 * in sync mode it calls RuntimeLauncher.launchActivity in the current process; in async mode it
 * packs everything into an Intent for RunAppActivity. The appExtArgs map and runtimeConfig are
 * shared with the launcher by reference, so later changes to either reach it without rebuilding
 * anything.
 */
package com.dorvivia.snaillib.apkRun.lib;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorvivia.common.util.StringDecoder;
import com.dorvivia.snaillib.apkRun.install.ApkInstaller;
import com.dorvivia.snaillib.apkRun.install.AppConfig;
import com.dorvivia.snaillib.apkRun.install.AppInfo;
import com.dorvivia.snaillib.apkRun.runtime.PluginRuntime;
import com.dorvivia.snaillib.apkRun.runtime.RuntimeConfig;
import com.dorvivia.snaillib.apkRun.runtime.RuntimeLauncher;
import com.dorvivia.snaillib.apkRun.utils.AppRunInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 这是引擎类，使用该类来执行，安装apk，运行apk
 */
public class ApkRuner {
	/**
	 * Type codes for callAppliacationCallBack; any other value is ignored by its switch.
	 */
	public static final int APPLICATION_CB_TYPE_TERNUBATE = 1;
	public static final int APPLICATION_CB_TYPE_CFG_CHANGERD = 2;
	public static final int APPLICATION_CB_TYPE_LOW_MEMORY = 3;

	/**
	 * Run modes read by runApp, exitApp and installApp; exitApp and installApp only do work in
	 * sync mode, and runApp only launches for these two values.
	 */
	public static final int RUN_MODE_PROC_SYNC = 1;
	public static final int RUN_MODE_NEW_PROC_ASYNC = 2;
	/**
	 * Set once by createInstance and never replaced afterwards.
	 */
	private static ApkRuner instance = null;
	private RuntimeLauncher appRuntime;
	private ApkInstaller appManager;
	private RuntimeConfig runtimeConfig;
	private int runMode = RUN_MODE_PROC_SYNC;
	private Context context;
	private Intent runAppActivityIntent;
	/**
	 * A ConcurrentHashMap, so passing a null name or value to setAppExtArg throws
	 * NullPointerException.
	 */
	private Map appExtArgs;

	/**
	 * Copies the three paths into an AppConfig for the installer, and the launch flags into a
	 * RuntimeConfig for the launcher.
	 */
	private ApkRuner(Context sysContext, ApkRunConfig runConfig) {
		appExtArgs = new ConcurrentHashMap();
		runAppActivityIntent = new Intent();
		context = sysContext;
		AppConfig appConfig = new AppConfig();
		appConfig.appCodePath = runConfig.mAppCodePath;
		appConfig.appDataPath = runConfig.mAppDataPath;
		appConfig.appCodeInterPath = runConfig.mAppCodeInterPath;
		appManager = new ApkInstaller(sysContext, appConfig);
		runtimeConfig = new RuntimeConfig();
		runtimeConfig.actionSysId = runConfig.mActionSysID;
		runtimeConfig.cancelNotification = runConfig.mIsCancelNotification;
		runtimeConfig.filterClassLoader = runConfig.mIsFilterClassLoader;
		runtimeConfig.maskShortcut = runConfig.mIsMaskShortcut;
		// The same map object is shared, so setAppExtArg and clearAppExtArgs affect the runtime
		// without rebuilding the config.
		runtimeConfig.extArgs = appExtArgs;
		appRuntime = new RuntimeLauncher(sysContext, runtimeConfig);
	}

	/**
	 * Forwards host Application lifecycle events to the running plugin's Application, and does
	 * nothing when there is no runtime or application. For the config-changed type, arg must be a
	 * Configuration, or the cast throws ClassCastException.
	 */
	public static void callAppliacationCallBack(int type, Object arg) {
		(new Object[1])[0] = type;
		PluginRuntime runtime = RuntimeLauncher.getRuntime();
		if (runtime != null) {
			Application application = runtime.getApplication();
			if (application != null) {
				switch (type) {
				default:
					break;
				case APPLICATION_CB_TYPE_TERNUBATE:
					application.onTerminate();
					break;
				case APPLICATION_CB_TYPE_CFG_CHANGERD:
					application.onConfigurationChanged((Configuration) arg);
					break;
				case APPLICATION_CB_TYPE_LOW_MEMORY:
					application.onLowMemory();
					break;
				}
			}
		}
	}

	/**
	 * Only the first call builds the instance; later calls ignore their arguments.
	 */
	public static synchronized void createInstance(Context sysContext,
			ApkRunConfig runConfig) {
		if (instance != null) {
		} else {
			instance = new ApkRuner(sysContext, runConfig);
		}
	}

	/**
	 * Builds a context for the APK at the given path, with no native library path.
	 */
	public static Context getContextFromFile(Context sysContext, String apkPath) {
		return RuntimeLauncher.createAppContext(sysContext, apkPath, null);
	}

	public static synchronized ApkRuner getInstance() {
		return instance;
	}

	public void clearAppExtArgs() {
		appExtArgs.clear();
	}

	/**
	 * exitApp runs first so that, in sync mode, the runtime is torn down before the store and the
	 * launcher are closed.
	 */
	public void close() {
		exitApp();
		appManager.closeStore();
		appRuntime.close();
	}

	/**
	 * In async mode the launched RunAppActivity owns its own RuntimeLauncher and closes it in
	 * onDestroy, so nothing is torn down here.
	 */
	public void exitApp() {
		if (runMode == RUN_MODE_PROC_SYNC)
			appRuntime.tearDown();
	}

	/**
	 * Returns the stored icon path, or null when the package is not installed.
	 */
	public String getAppIcon(String packageID) {
		String icon = null;
		AppInfo appInfo = appManager.findInstalled(packageID);
		if (appInfo == null) {
			Object[] args = new Object[1];
			args[0] = packageID;
		} else {
			icon = appInfo.iconPath;
		}
		return icon;
	}

	public Bitmap getAppIconBitmap(String packageID) {
		String iconPath = getAppIcon(packageID);
		if (iconPath != null) {
			// decodeFile also returns null when the file cannot be decoded, so a null result may
			// mean either case.
			return BitmapFactory.decodeFile(iconPath);
		}
		return null;
	}

	public List getAppList() {
		return appManager.listInstalled();
	}

	public String getAppName(String packageID) {
		String appName = null;
		AppInfo appInfo = appManager.findInstalled(packageID);
		if (appInfo == null) {
			Object[] args = new Object[1];
			args[0] = packageID;
		} else {
			appName = appInfo.appName;
		}
		return appName;
	}

	public int getAppVersionCode(String packageID) {
		// -1 marks a package that is not installed.
		int versionCode = -1;
		AppInfo appInfo = appManager.findInstalled(packageID);
		if (appInfo == null) {
			Object[] args = new Object[1];
			args[0] = packageID;
		} else {
			versionCode = appInfo.versionCode;
		}
		return versionCode;
	}

	public String getAppVersionName(String packageID) {
		String versionName = null;
		AppInfo appInfo = appManager.findInstalled(packageID);
		if (appInfo == null) {
			Object[] args = new Object[1];
			args[0] = packageID;
		} else {
			versionName = appInfo.versionName;
		}
		return versionName;
	}

	/**
	 * Builds a context from the stored APK and library paths without launching the app; returns
	 * null when no run info exists.
	 */
	public Context getContext(String packageID) {
		Context ctx = null;
		AppRunInfo runInfo = appManager.getRunInfo(packageID);
		if (runInfo == null) {
			Object[] args = new Object[1];
			args[0] = packageID;
		} else {
			ctx = RuntimeLauncher.createAppContext(context, runInfo.apkPath,
					runInfo.libPath);
		}
		return ctx;
	}

	/**
	 * Returns the static plugin class loader, but only while a runtime exists.
	 */
	public ClassLoader getRunningAppClassLoader() {
		PluginRuntime runtime = RuntimeLauncher.getRuntime();
		if (runtime == null) {
			;
		} else {
			return PluginRuntime.getPluginClassLoader();
		}
		return null;
	}

	public android.app.Application getRunningApplication() {
		PluginRuntime runtime = RuntimeLauncher.getRuntime();
		if (runtime == null) {
			;
		} else {
			return runtime.getApplication();
		}
		return null;
	}

	public String getVersion() {
		return StringDecoder.decode("", "");
	}

	public boolean installApp(String apkPath) {
		// In sync mode the launcher's static class loader and component state are released before
		// installing; the installer's result is returned unchanged.
		if (runMode == RUN_MODE_PROC_SYNC) {
			RuntimeLauncher.clearClassLoader();
			RuntimeLauncher.releaseComponents();
		}
		return appManager.install(apkPath);
	}

	/**
	 * Calls prepare on the run info, then launches through the instance launcher and returns the
	 * resulting context, or null when the package has no run info.
	 */
	public Context loadApp(String packageID) {
		Context newContext = null;
		AppRunInfo runInfo = appManager.getRunInfo(packageID);
		if (runInfo == null) {
			Object[] args = new Object[1];
			args[0] = packageID;
		} else {
			runInfo.prepare();
			newContext = appRuntime.launch(packageID, runInfo);
		}
		return newContext;
	}

	public void open() {
		appManager.openStore();
	}

	public boolean runApp(String packageID) {
		return runApp(packageID, null);
	}

	/**
	 * Returns false only when the package has no run info. Each branch sets
	 * runtimeConfig.runInNewProcess before it is used, so the flag always matches the mode of the
	 * current launch.
	 */
	public boolean runApp(String packageID, Intent param) {
		if (runMode == RUN_MODE_PROC_SYNC) {
			runtimeConfig.runInNewProcess = false;
			AppRunInfo runInfo = appManager.getRunInfo(packageID);
			if (runInfo == null) {
				Object[] args = new Object[1];
				args[0] = packageID;
				return false;
			} else {
				runInfo.prepare();
				appRuntime.launchActivity(packageID, runInfo, param);
			}
		} else if (runMode == RUN_MODE_NEW_PROC_ASYNC) {
			// Set before buildRunAppIntent, because the config is parcelled into the intent with
			// its current value.
			runtimeConfig.runInNewProcess = true;
			AppRunInfo runInfo = appManager.getRunInfo(packageID);
			if (runInfo == null) {
				Object[] args = new Object[1];
				args[0] = packageID;
				return false;
			} else {
				runInfo.prepare();
				// The intent carries the config, package, param, run info and the stored activity
				// intent; it is started from the host context held in this object.
				Intent intent = RunAppActivity.buildRunAppIntent(context,
						runtimeConfig, packageID, param, runInfo,
						runAppActivityIntent);
				context.startActivity(intent);
			}
		}
		return true;
	}

	public void setAppDataPath(String pathName) {
		appManager.setDataDir(pathName);
	}

	public void setAppExtArg(String name, int value) {
		appExtArgs.put(name, value);
	}

	public void setAppExtArg(String name, long value) {
		appExtArgs.put(name, value);
	}

	public void setAppExtArg(String name, Object value) {
		appExtArgs.put(name, value);
	}

	public void setAppExtArg(String name, String value) {
		appExtArgs.put(name, value);
	}

	/**
	 * The stored intent is packed into each later async launch; RunAppActivity reads it back in
	 * onCreate and returns it from getActivityArg.
	 */
	public void setRunAppActivityArg(Intent args) {
		runAppActivityIntent = args;
	}

	public void setRunMode(int mode) {
		runMode = mode;
	}

	/**
	 * Updates both this object and the launcher, so later runApp and getContext calls use the new
	 * host context.
	 */
	public void setSysContext(Context sysContext) {
		context = sysContext;
		appRuntime.setHostContext(sysContext);
	}

	public boolean uninstallApp(String packageID) {
		return appManager.uninstall(packageID);
	}
}
