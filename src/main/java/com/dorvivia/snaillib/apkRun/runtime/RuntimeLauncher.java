/*
 * Runs one installed APK at a time inside the host process through the static sRuntime.
 * launchActivity reuses sRuntime only when the package ID matches; otherwise launch builds a new
 * one and replaces it. tearDown and close reset both sRuntime and the plugin class loader to null,
 * so the next launchActivity starts from scratch. AppContext builds its SystemServiceProvider
 * lazily from whatever sRuntime holds at its first getSystemService call.
 */
package com.dorvivia.snaillib.apkRun.runtime;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import com.dorvivia.snaillib.apkRun.reflect.Reflector;
import com.dorvivia.snaillib.apkRun.runtime.support.ManifestParser;
import com.dorvivia.snaillib.apkRun.runtime.support.SystemServiceProvider;
import com.dorvivia.snaillib.apkRun.utils.AppRunInfo;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * 替身：在本进程内运行另一个 APK 的引擎（原引擎未随代码提供，也没有现成的包能做这件事）。
 * 这里只做让本库代码跑起来的最朴素的事：用 APK 自己的类加载器（DexClassLoader，父加载器为宿主的）和资源造出插件的
 * Context，创建并挂接插件的 Application，再经宿主 Context 的 startActivity 启动插件的 Activity。
 * 不代理组件的生命周期；系统服务先问 SystemServiceProvider，它不认的名字交给宿主。
 */
public class RuntimeLauncher {
	private static final String TAG = "RuntimeLauncher";
	private static PluginRuntime sRuntime = null;
	private Context mHostContext;
	private RuntimeConfig mConfig;

	public RuntimeLauncher(Context hostContext, RuntimeConfig config) {
		mHostContext = hostContext;
		mConfig = config;
	}

	public static PluginRuntime getRuntime() {
		return sRuntime;
	}

	/**
	 * 造出 APK 的 Context：类和资源都来自 APK
	 */
	public static Context createAppContext(Context hostContext, String apkPath,
			String libPath) {
		AssetManager assets = new AssetManager();
		// addAssetPath returns 0 when the file cannot be added, which stops here before any class
		// loader is made.
		if (assets.addAssetPath(apkPath) == 0) {
			Log.e(TAG, "无法打开安装包：" + apkPath);
			assets.close();
			return null;
		}
		Resources hostRes = hostContext.getResources();
		// Display metrics and configuration come from the host, so plugin resources resolve
		// density and locale qualifiers the same way the host's do.
		Resources res = new Resources(assets, hostRes.getDisplayMetrics(),
				hostRes.getConfiguration());
		// Optimized dex output goes into the APK's own directory, so that directory must be
		// writable. libPath is searched for native libraries. The host loader is the parent, so
		// any class the host also has is taken from the host first.
		ClassLoader loader = new DexClassLoader(apkPath,
				new File(apkPath).getParent(), libPath,
				hostContext.getClassLoader());
		return new AppContext(hostContext, loader, res);
	}

	public static void clearClassLoader() {
		// Only nulls the static reference; the loader stays reachable through any AppContext still
		// held.
		PluginRuntime.sPluginClassLoader = null;
	}

	public static void releaseComponents() {
		sRuntime = null;
	}

	/**
	 * 创建应用的 Application 并挂接到它的 Context
	 */
	public Context launch(String packageID, AppRunInfo runInfo) {
		Context appContext = createAppContext(mHostContext, runInfo.apkPath,
				runInfo.libPath);
		if (appContext == null)
			return null;
		// The archive is parsed again just for the Application class name; a failed parse falls
		// back to a plain Application.
		PackageInfo info = mHostContext.getPackageManager()
				.getPackageArchiveInfo(runInfo.apkPath, 0);
		String className = null;
		if (info != null && info.applicationInfo != null)
			className = info.applicationInfo.className;
		Application application;
		try {
			if (className == null)
				application = new Application();
			else
				application = (Application) appContext.getClassLoader()
						.loadClass(className).newInstance();
		} catch (Exception e) {
			// A failure to load, instantiate or cast the class returns null and leaves sRuntime as
			// it was.
			Log.e(TAG, "无法创建应用：" + className, e);
			return null;
		}
		Reflector reflector = new Reflector();
		reflector.setTarget(application);
		// attach is not public on Application, hence the Reflector call; it must run before
		// onCreate so that getBaseContext and resources used in onCreate come from appContext.
		reflector.invokeMethod(application, "attach",
				new Class[] { Context.class }, new Object[] { appContext });
		// Set before onCreate, so code in the app's onCreate that asks for system services already
		// finds this runtime.
		sRuntime = new PluginRuntime(packageID, appContext, application,
				mConfig.extArgs);
		Log.i(TAG, "启动应用：" + packageID);
		application.onCreate();
		return appContext;
	}

	/**
	 * 启动应用的界面：Intent 指明的，否则清单中的 MAIN/LAUNCHER 界面
	 */
	public void launchActivity(String packageID, AppRunInfo runInfo,
			Intent param) {
		// If the same package is already running, launch is skipped and its Application reused;
		// for a different package, or none, a new runtime replaces the static one.
		if (sRuntime == null || !packageID.equals(sRuntime.getPackageName())) {
			if (launch(packageID, runInfo) == null)
				return;
		}
		String className = null;
		// An explicit component in param wins; its package part is ignored because setClassName
		// below rewrites it with packageID.
		if (param != null && param.getComponent() != null)
			className = param.getComponent().getClassName();
		if (className == null) {
			PackageInfo info = mHostContext.getPackageManager()
					.getPackageArchiveInfo(runInfo.apkPath, 0);
			ManifestParser parser = new ManifestParser(runInfo.apkPath, info);
			// Asks the manifest for an activity handling MAIN in category LAUNCHER, with no data
			// URI.
			className = parser.resolve(Intent.ACTION_MAIN,
					Intent.CATEGORY_LAUNCHER, null);
		}
		if (className == null) {
			Log.e(TAG, "找不到要启动的界面：" + packageID);
			return;
		}
		// Copying param keeps its extras and flags without changing the caller's Intent.
		Intent intent = param == null ? new Intent() : new Intent(param);
		intent.setClassName(packageID, className);
		// NEW_TASK is needed because the host Context need not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Log.i(TAG, "启动界面：" + className);
		mHostContext.startActivity(intent);
	}

	/**
	 * Logs only when something was running; both resets run either way, so calling it twice
	 * changes nothing more.
	 */
	public void tearDown() {
		if (sRuntime != null)
			Log.i(TAG, "退出应用：" + sRuntime.getPackageName());
		releaseComponents();
		clearClassLoader();
	}

	public void close() {
		tearDown();
	}

	public void setHostContext(Context hostContext) {
		// Used by later launch and launchActivity calls; an AppContext already built keeps its own
		// base Context.
		mHostContext = hostContext;
	}

	/**
	 * 插件的 Context：类加载器和资源来自 APK，其余交给宿主
	 */
	private static final class AppContext extends ContextWrapper {
		/**
		 * This loader and these resources replace the host's; everything else, such as files and
		 * preferences, goes to the host Context passed to the constructor.
		 */
		private ClassLoader mClassLoader;
		private Resources mResources;
		private SystemServiceProvider mServiceProvider;

		AppContext(Context hostContext, ClassLoader loader, Resources res) {
			super(hostContext);
			mClassLoader = loader;
			mResources = res;
		}

		@Override
		public ClassLoader getClassLoader() {
			return mClassLoader;
		}

		@Override
		public Resources getResources() {
			return mResources;
		}

		@Override
		public AssetManager getAssets() {
			// Taken from the plugin resources, so assets and resources read from the same APK.
			return mResources.getAssets();
		}

		@Override
		public Object getSystemService(String name) {
			// Synchronized so that concurrent first calls build a single provider; that provider
			// captures sRuntime at that moment and keeps it even if sRuntime changes later.
			synchronized (this) {
				if (mServiceProvider == null)
					mServiceProvider = new SystemServiceProvider(sRuntime,
							getBaseContext());
			}
			Object service = mServiceProvider.getService(name);
			// Names the provider does not handle fall back to the host's service.
			if (service == null)
				service = super.getSystemService(name);
			return service;
		}
	}
}
