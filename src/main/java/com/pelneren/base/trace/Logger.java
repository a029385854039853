/*
 * Sends every stack trace to Android's error log under one fixed tag.
 */
package com.pelneren.base.trace;

import android.util.Log;

/**
 * 日志工具。
 */
public class Logger {
	private static final String TAG = "Logger";

	/**
	 * 把异常及其堆栈写入日志。
	 */
	public static void printStackTrace(Throwable e) {
		Log.e(TAG, "异常", e);
	}
}
