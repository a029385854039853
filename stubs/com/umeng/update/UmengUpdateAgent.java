// Stand-in for the Umeng update SDK's UmengUpdateAgent: a small update check. The update source is a URL
// named by the Java system property "update.source.url" or else by the application meta-data of the same
// name; its content is the latest version code as text. Results: 0 newer version, 1 none, 3 no answer/no source.
package com.umeng.update;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UmengUpdateAgent {
	private static final String TAG = "UmengUpdateAgent";
	public static final String SOURCE_SETTING = "update.source.url";
	private static final int STATUS_HAS_UPDATE = 0;
	private static final int STATUS_NO_UPDATE = 1;
	private static final int STATUS_NO_ANSWER = 3;
	private static final int TIMEOUT_MS = 5000;

	private static UmengUpdateListener mListener = null;

	public static void setDefault() {
		mListener = null;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		mListener = listener;
	}

	/**
	 * Unlike the SDK's forceUpdate, which asks Umeng's server using the app key, this stub only
	 * fetches a plain version code from the configured source and compares it with its own.
	 */
	public static void forceUpdate(Context context) {
		final UmengUpdateListener listener = mListener;
		final String source = findSource(context);
		int versionCode = -1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.i(TAG, "读取本应用版本号失败");
		}
		final int ownVersionCode = versionCode;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final int status = check(source, ownVersionCode);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onUpdateReturned(status, status == STATUS_HAS_UPDATE ? new UpdateResponse() : null);
						}
					}
				});
			}
		}).start();
	}

	private static String findSource(Context context) {
		String source = System.getProperty(SOURCE_SETTING);
		if (source == null || source.length() == 0) {
			try {
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				if (info.metaData != null && info.metaData.get(SOURCE_SETTING) != null) {
					source = String.valueOf(info.metaData.get(SOURCE_SETTING));
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.i(TAG, "读取应用配置失败");
			}
		}
		return source;
	}

	private static int check(String source, int ownVersionCode) {
		if (source == null || source.length() == 0 || ownVersionCode < 0) {
			Log.i(TAG, "没有设置更新源");
			return STATUS_NO_ANSWER;
		}
		try {
			URLConnection connection = new URL(source).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[256];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			int latest = Integer.parseInt(new String(out.toByteArray(), "UTF-8").trim());
			Log.i(TAG, "最新版本号:" + latest + " 当前版本号:" + ownVersionCode);
			return latest > ownVersionCode ? STATUS_HAS_UPDATE : STATUS_NO_UPDATE;
		} catch (Exception e) {
			Log.i(TAG, "检查更新没有得到回答:" + e);
			return STATUS_NO_ANSWER;
		}
	}
}
