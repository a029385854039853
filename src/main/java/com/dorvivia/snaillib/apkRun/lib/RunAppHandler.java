/*
 * Runs on the main looper, so status posted from any thread reaches RunAppActivity on its UI
 * thread; only what 1 is handled, its obj must be an Integer, and a run-failure status also
 * finishes the activity.
 */
package com.dorvivia.snaillib.apkRun.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * RunAppActivity 的主线程 Handler：报告运行状态，运行失败时关闭界面
 */
final class RunAppHandler extends Handler {
	private RunAppActivity mActivity;

	RunAppHandler(RunAppActivity activity) {
		super(Looper.getMainLooper());
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			int status = ((Integer) msg.obj).intValue();
			mActivity.onNotifyStatus(status);
			if (status == RunAppActivity.NOTIFY_STATUS_APP_RUN_FAIL)
				mActivity.finish();
		}
	}
}
