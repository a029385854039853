/*
 * A background thread started by RunAppActivity.onResume. It uses Reflector to put the activity's
 * looper into Looper's static sThreadLocal for this thread, so looper-dependent code in the launch
 * sees the UI looper. It builds a RuntimeLauncher from the parcelled config if the activity has
 * none, reads the package, param and run info, and launches. Only after launchActivity returns
 * does it cancel the timeout and report success.
 */
package com.dorvivia.snaillib.apkRun.lib;

import android.content.Intent;
import android.os.Looper;

import com.dorvivia.common.util.StringDecoder;
import com.dorvivia.snaillib.apkRun.reflect.Reflector;
import com.dorvivia.snaillib.apkRun.runtime.RuntimeConfig;
import com.dorvivia.snaillib.apkRun.runtime.RuntimeLauncher;
import com.dorvivia.snaillib.apkRun.utils.AppRunInfo;

final class RunThread extends Thread {
	private RunAppActivity activity;
	private Intent intent;

	public RunThread(RunAppActivity activity, Intent intent) {
		super();
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public final void run() {
		Looper looper = activity.looper;
		// setTarget takes the looper's class; the null instance in getField reads the static
		// field.
		Reflector ref = new Reflector();
		ref.setTarget(looper);
		ThreadLocal threadLocal = (ThreadLocal) ref.getField(
				null, "sThreadLocal");
		// getField returns null when the field is not found, and in that case this call throws
		// NullPointerException.
		threadLocal.set(activity.looper);
		if (activity.appRuntime == null) {
			RuntimeConfig runtimeConfig = intent
					.getParcelableExtra(StringDecoder.decode("", ""));
			activity.appRuntime = new RuntimeLauncher(activity,
					runtimeConfig);
		}
		String packageID = intent.getStringExtra(StringDecoder.decode("", ""));
		Intent arg = intent.getParcelableExtra(StringDecoder
				.decode("", ""));
		// An empty Intent is used instead of null, so launchActivity always gets a param.
		if (arg == null) {
			arg = new Intent();
		}
		AppRunInfo runInfo = intent
				.getParcelableExtra(StringDecoder.decode("", ""));
		activity.appRuntime.launchActivity(packageID, runInfo, arg);
		// If launchActivity throws, this line is never reached, and the timeout task reports
		// failure after 30 seconds.
		activity.timeoutTask.cancelTask();
		activity.timeoutTask = null;
		activity.onNotifyStatus(RunAppActivity.NOTIFY_STATUS_APP_RUN_SUCC);
	}
}
