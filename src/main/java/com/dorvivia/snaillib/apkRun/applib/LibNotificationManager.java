/*
 * Keeps the NotificationManager passed to its constructor in a private field and offers no method
 * that uses it.
 */
package com.dorvivia.snaillib.apkRun.applib;

import android.app.NotificationManager;

/**
 * 替身：插件应用看到的 NotificationManager（原引擎的实现未随代码提供）。
 * 只保存构造时得到的对象，别无他用。
 */
public class LibNotificationManager {
	private NotificationManager mManager;

	public LibNotificationManager(NotificationManager manager) {
		mManager = manager;
	}
}
