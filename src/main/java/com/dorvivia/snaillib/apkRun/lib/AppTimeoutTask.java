/*
 * A TimerTask that RunAppActivity schedules for 30 seconds when a launch starts. If RunThread has
 * not cancelled it by then, it posts a message (what 1, run-fail status) to the activity's
 * handler. The running flag is read and written under the same lock as cancelTask.
 */
package com.dorvivia.snaillib.apkRun.lib;

import android.os.Message;

import java.util.TimerTask;

final class AppTimeoutTask extends TimerTask {
	private boolean running;
	private RunAppActivity activity;

	AppTimeoutTask(RunAppActivity owner) {
		super();
		running = true;
		activity = owner;
	}

	private synchronized boolean isRunning() {
		return running;
	}

	/**
	 * cancel() only stops future runs; clearing the flag also stops a run that fires before it
	 * reaches the isRunning check.
	 */
	public final synchronized void cancelTask() {
		cancel();
		running = false;
	}

	@Override
	public final void run() {
		if (isRunning()) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = Integer.valueOf(RunAppActivity.NOTIFY_STATUS_APP_RUN_FAIL);
			activity.handler.sendMessage(msg);
		}
	}
}
