/*
 * The host activity for async launches. buildRunAppIntent packs the launch data plus a timestamp.
 * onCreate compares that timestamp with the one stored in preferences, and drops a repeated
 * intent. onResume then either finishes the activity or arms a 30-second AppTimeoutTask and starts
 * a RunThread, which launches the plugin and cancels the timeout. onDestroy closes the runtime and
 * ends the process.
 */
package com.dorvivia.snaillib.apkRun.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.dorvivia.common.util.StringDecoder;
import com.dorvivia.snaillib.apkRun.runtime.RuntimeConfig;
import com.dorvivia.snaillib.apkRun.runtime.RuntimeLauncher;
import com.dorvivia.snaillib.apkRun.runtime.support.IndexedName;
import com.dorvivia.snaillib.apkRun.utils.AppRunInfo;

import java.util.Timer;

/**
 * 用于apk运行的activity，就是一个壳子，有生命周期而已
 */
public class RunAppActivity extends Activity {
	/**
	 * Status codes passed to onNotifyStatus, which is protected so that subclasses can react to
	 * them.
	 */
	public static final int NOTIFY_STATUS_APP_RUN_SUCC = 1;
	public static final int NOTIFY_STATUS_APP_RUN_FAIL = 2;
	public static final int NOTIFY_STATUS_APP_EXIT = 3;
	/**
	 * Package-private because RunThread and AppTimeoutTask read and write these fields directly.
	 */
	AppTimeoutTask timeoutTask;
	RuntimeLauncher appRuntime;
	Looper looper;
	RunAppHandler handler;
	private Intent activityArg;
	private Timer timer;

	public RunAppActivity() {
		timer = new Timer();
		appRuntime = null;
		looper = null;
		// The handler is created at construction, so an AppTimeoutTask can post to it whenever it
		// fires.
		handler = new RunAppHandler(this);
	}

	/**
	 * The current-time extra lets onCreate tell a new launch apart from the same intent being
	 * delivered again.
	 */
	public static Intent buildRunAppIntent(Context ctx, RuntimeConfig config,
			String packageID, Intent arg, AppRunInfo runInfo,
			Intent actvityArg) {
		Intent intent = new Intent(IndexedName.getActionName());
		intent.putExtra(StringDecoder.decode("", ""), config);
		intent.putExtra(StringDecoder.decode("", ""), packageID);
		intent.putExtra(StringDecoder.decode("", ""), arg);
		intent.putExtra(StringDecoder.decode("", ""), runInfo);
		intent.putExtra(StringDecoder.decode("", ""), actvityArg);
		intent.putExtra(StringDecoder.decode("", ""),
				System.currentTimeMillis());
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		return intent;
	}

	protected Intent getActivityArg() {
		return activityArg;
	}

	@Override
	public void onBackPressed() {
		onNotifyStatus(NOTIFY_STATUS_APP_EXIT);
		super.onBackPressed();
	}

	/**
	 * The stored timestamp defaults to 0. Example: an intent stamped 1000 with 1000 already stored
	 * counts as not new, so the intent is cleared and onResume finishes the activity. A different
	 * stamp is stored and the launch goes ahead.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isNewIntent = false;
		Intent runActivityIntent = getIntent();
		activityArg = runActivityIntent
				.getParcelableExtra(StringDecoder.decode("", ""));
		long timestamp = runActivityIntent.getLongExtra(
				StringDecoder.decode("", ""), 0L);
		SharedPreferences pref = getSharedPreferences(
				StringDecoder.decode("", ""), Context.MODE_PRIVATE);
		long oldTimestamp = pref.getLong(StringDecoder.decode("", ""), 0L);
		if (timestamp == oldTimestamp) {
			isNewIntent = false;
		} else {
			android.content.SharedPreferences.Editor editor = getSharedPreferences(
					StringDecoder.decode("", ""), Context.MODE_PRIVATE).edit();
			editor.putLong(StringDecoder.decode("", ""), timestamp);
			// commit writes synchronously, so the new timestamp is saved before onResume starts
			// the launch.
			editor.commit();
			isNewIntent = true;
		}
		if (!isNewIntent)
			setIntent(null);
	}

	/**
	 * System.exit ends the whole process after the runtime is closed and exit is reported.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (appRuntime != null) {
			appRuntime.close();
			appRuntime = null;
		}
		onNotifyStatus(NOTIFY_STATUS_APP_EXIT);
		System.exit(0);
	}

	protected void onNotifyStatus(int status) {
		(new Object[1])[0] = status;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A null intent means either a repeated launch found in onCreate or a resume after this
		// activity already launched.
		if (getIntent() == null)
			finish();
		else {
			Intent runActivityIntent = getIntent();
			String message = runActivityIntent
					.getStringExtra(StringDecoder.decode("", ""));
			(new Object[1])[0] = message;
			// Clearing the intent means a later resume, such as a return from the background,
			// finishes the activity instead of launching again.
			setIntent(null);
			// Captured on the UI thread so RunThread can install this looper on its own thread.
			looper = Looper.myLooper();
			timeoutTask = new AppTimeoutTask(this);
			timer.schedule(timeoutTask, 30000L);
			(new RunThread(this, runActivityIntent)).start();
		}
	}
}
