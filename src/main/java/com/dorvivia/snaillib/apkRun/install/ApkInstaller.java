/*
 * Keeps an in-memory map of installed apps, keyed by package name, and mirrors it in one record
 * file per package directory under the code path. openStore rebuilds the map from those records.
 * install copies the APK, reads its label and icon through a Resources built on the copy, stores
 * signatures and only then writes the record. uninstall drops the map entry and removes both the
 * code and data directories. getRunInfo rebuilds the APK path from the recorded versionCode, so
 * the record and the file name must agree. Every public method is synchronized on the installer,
 * so two threads never change the map at once.
 */
package com.dorvivia.snaillib.apkRun.install;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.dorvivia.snaillib.apkRun.runtime.support.SignatureStore;
import com.dorvivia.snaillib.apkRun.utils.AppRunInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 安装器：把 APK 复制到代码目录，记下它的名称、版本、图标和签名。
 * 每个应用一个目录 appCodePath/包名：安装包、图标、记录文件；记录文件在 closeStore/openStore 之后仍在。
 * 安装包按版本号命名：宿主按路径缓存资源表，新版本若用旧路径，会按旧版本的表来读。
 */
public class ApkInstaller {
	private static final String TAG = "ApkInstaller";
	/**
	 * Formatted with versionCode, e.g. versionCode 12 gives base-12.apk; install and getRunInfo
	 * must produce the same name.
	 */
	private static final String APK_FILE = "base-%d.apk";
	private static final String ICON_FILE = "icon.png";
	private static final String RECORD_FILE = "app.properties";
	private static final String LIB_DIR = "lib";

	private Context mContext;
	private AppConfig mConfig;
	/**
	 * Starts as config.appDataPath but setDataDir can replace it; only uninstall and getRunInfo
	 * read it, so install is unaffected.
	 */
	private String mDataDir;
	/**
	 * LinkedHashMap keeps insertion order, so listInstalled returns apps in the order they were
	 * loaded or installed; reinstalling a package keeps its original position.
	 */
	private Map<String, AppInfo> mApps;

	public ApkInstaller(Context context, AppConfig config) {
		mContext = context;
		mConfig = config;
		mDataDir = config.appDataPath;
		mApps = new LinkedHashMap<String, AppInfo>();
	}

	/**
	 * 读入已安装应用的记录
	 */
	public synchronized void openStore() {
		// Clearing first makes this a full reload: an app whose record is gone from disk drops out
		// of the map.
		mApps.clear();
		File[] dirs = new File(mConfig.appCodePath).listFiles();
		// listFiles returns null when the code directory is missing or not a directory, which
		// leaves the map empty.
		if (dirs == null)
			return;
		for (File dir : dirs) {
			File record = new File(dir, RECORD_FILE);
			if (!record.isFile())
				continue;
			Properties props = new Properties();
			InputStream in = null;
			try {
				in = new FileInputStream(record);
				props.load(in);
				AppInfo app = new AppInfo();
				app.packageName = props.getProperty("packageName");
				app.appName = props.getProperty("appName");
				app.iconPath = props.getProperty("iconPath");
				// A missing or non-numeric versionCode throws here and lands in the catch, so only
				// that directory is skipped and logged; the others still load.
				app.versionCode = Integer.parseInt(props.getProperty("versionCode"));
				app.versionName = props.getProperty("versionName");
				mApps.put(app.packageName, app);
			} catch (Exception e) {
				Log.e(TAG, "读取安装记录失败：" + record, e);
			} finally {
				close(in);
			}
		}
		Log.i(TAG, "已安装应用数：" + mApps.size());
	}

	/**
	 * Only forgets the in-memory list; until openStore runs again, findInstalled, getRunInfo and
	 * uninstall treat every app as absent.
	 */
	public synchronized void closeStore() {
		mApps.clear();
	}

	/**
	 * 安装 apkPath 处的 APK
	 */
	public synchronized boolean install(String apkPath) {
		PackageManager pm = mContext.getPackageManager();
		// Flags 0 reads the package name, versions and applicationInfo from the archive without
		// installing it; null means the file could not be parsed.
		PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
		if (info == null) {
			Log.e(TAG, "无法解析安装包：" + apkPath);
			return false;
		}
		File appDir = new File(mConfig.appCodePath, info.packageName);
		// Reinstalling the same versionCode overwrites this same file; a different version is
		// written beside the older base-N.apk, which is removed only after the record is saved.
		File apkFile = new File(appDir, String.format(APK_FILE, info.versionCode));
		if (!appDir.isDirectory() && !appDir.mkdirs()) {
			Log.e(TAG, "无法创建目录：" + appDir);
			return false;
		}
		// Label and icon are read from the copied file, so copying must come first; a failed copy
		// returns false before any record is written.
		if (!copy(new File(apkPath), apkFile))
			return false;
		AppInfo app = new AppInfo();
		app.packageName = info.packageName;
		app.versionCode = info.versionCode;
		app.versionName = info.versionName;
		ApplicationInfo appInfo = info.applicationInfo;
		AssetManager assets = new AssetManager();
		assets.addAssetPath(apkFile.getPath());
		Resources res = new Resources(assets, mContext.getResources()
				.getDisplayMetrics(), mContext.getResources().getConfiguration());
		// Label order: the literal manifest label, then the label resource looked up through res,
		// then the package name; appName is therefore never null, which saveRecord relies on.
		if (appInfo.nonLocalizedLabel != null)
			app.appName = appInfo.nonLocalizedLabel.toString();
		else if (appInfo.labelRes != 0)
			app.appName = res.getText(appInfo.labelRes).toString();
		else
			app.appName = info.packageName;
		// saveIcon returns null when there is no icon or drawing fails; the record then has no
		// iconPath.
		app.iconPath = saveIcon(res, appInfo.icon, new File(appDir, ICON_FILE));
		// Closed once label and icon are read; res is not used after this point.
		assets.close();
		// 未签名的安装包读不出签名（signed 为 null），也就没有签名可存
		PackageInfo signed = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_SIGNATURES);
		// 签名文件名是隐藏字符串：未解码时 new File(目录, "") 即目录本身，保存不会成功
		SignatureStore signatureStore = new SignatureStore(appDir.getPath());
		signatureStore.putSignatures(signed == null ? null : signed.signatures);
		signatureStore.save();
		// Returning false here skips the removal of older packages and the map update, so
		// findInstalled keeps reporting the previous version.
		if (!saveRecord(app, new File(appDir, RECORD_FILE)))
			return false;
		// 删去先前版本的安装包
		for (File old : appDir.listFiles()) {
			// Keeps only the file just written; every other .apk in the package directory is
			// removed, whatever its version.
			if (old.getName().endsWith(".apk") && !old.equals(apkFile))
				old.delete();
		}
		// put replaces any earlier AppInfo for the package, so the new version's entry overrides
		// the old one.
		mApps.put(app.packageName, app);
		Log.i(TAG, "安装完成：" + app.packageName + " " + app.versionName);
		return true;
	}

	public synchronized boolean uninstall(String packageName) {
		// Only packages in the map can be uninstalled; after closeStore, or for an unknown name,
		// this returns false and deletes nothing.
		AppInfo app = mApps.remove(packageName);
		if (app == null)
			return false;
		delete(new File(mConfig.appCodePath, packageName));
		// Uses the current mDataDir, so data kept under a path that setDataDir has since replaced
		// is not removed.
		delete(new File(mDataDir, packageName));
		Log.i(TAG, "已卸载：" + packageName);
		return true;
	}

	public synchronized AppInfo findInstalled(String packageName) {
		return mApps.get(packageName);
	}

	public synchronized List listInstalled() {
		// Returns a copy of the values, so callers can iterate it while installs and uninstalls
		// run; the AppInfo objects themselves are shared.
		return new ArrayList<AppInfo>(mApps.values());
	}

	public synchronized AppRunInfo getRunInfo(String packageName) {
		AppInfo app = mApps.get(packageName);
		if (app == null)
			return null;
		File apkFile = new File(new File(mConfig.appCodePath, packageName),
				String.format(APK_FILE, app.versionCode));
		// The lib directory sits under the data directory, not the code directory, so uninstall's
		// second delete also removes native libraries; AppRunInfo.prepare creates it when it is
		// missing.
		File libDir = new File(new File(mDataDir, packageName), LIB_DIR);
		return new AppRunInfo(apkFile.getPath(), libDir.getPath());
	}

	public synchronized void setDataDir(String dataDir) {
		// Affects only later getRunInfo and uninstall calls; nothing already on disk is moved.
		mDataDir = dataDir;
	}

	/**
	 * 把图标画进位图存为 PNG；没有图标时返回 null
	 */
	private String saveIcon(Resources res, int iconRes, File iconFile) {
		if (iconRes == 0)
			return null;
		OutputStream out = null;
		try {
			Drawable icon = res.getDrawable(iconRes, null);
			// Drawables without a fixed size report -1; clamping to 1 keeps createBitmap from
			// rejecting the size, e.g. a plain color drawable becomes a 1x1 image.
			int width = Math.max(1, icon.getIntrinsicWidth());
			int height = Math.max(1, icon.getIntrinsicHeight());
			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			icon.setBounds(0, 0, width, height);
			icon.draw(new Canvas(bitmap));
			out = new FileOutputStream(iconFile);
			// The quality value is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return iconFile.getPath();
		} catch (Exception e) {
			// Any failure, including a missing resource, returns null so install continues without
			// an icon.
			Log.e(TAG, "读取图标失败", e);
			return null;
		} finally {
			close(out);
		}
	}

	private boolean saveRecord(AppInfo app, File record) {
		Properties props = new Properties();
		props.setProperty("packageName", app.packageName);
		props.setProperty("appName", app.appName);
		// Properties rejects null values, so optional fields are left out instead; openStore then
		// reads them back as null.
		if (app.iconPath != null)
			props.setProperty("iconPath", app.iconPath);
		props.setProperty("versionCode", Integer.toString(app.versionCode));
		if (app.versionName != null)
			props.setProperty("versionName", app.versionName);
		OutputStream out = null;
		try {
			out = new FileOutputStream(record);
			// A null comment still writes the timestamp header line before the entries.
			props.store(out, null);
			return true;
		} catch (IOException e) {
			Log.e(TAG, "保存安装记录失败：" + record, e);
			return false;
		} finally {
			close(out);
		}
	}

	private static boolean copy(File from, File to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int count;
			// Stops at end of stream, when read returns -1.
			while ((count = in.read(buffer)) > 0)
				out.write(buffer, 0, count);
			return true;
		} catch (IOException e) {
			Log.e(TAG, "复制安装包失败：" + from, e);
			return false;
		} finally {
			// Both streams are closed even when the copy fails; a partly written target file stays
			// in place.
			close(in);
			close(out);
		}
	}

	/**
	 * Depth-first: children go before their directory, because File.delete fails on a non-empty
	 * directory; for a plain file listFiles returns null and only the file itself is deleted.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				delete(child);
		}
		file.delete();
	}

	/**
	 * Accepts null so finally blocks can call it even when the stream was never opened.
	 */
	private static void close(java.io.Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				// 忽略
			}
		}
	}
}
