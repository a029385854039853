/*
 * Routes every Message posted to this Handler to one MessageProcessor supplied at construction.
 * The handler does no work itself: the WHAT_ constants are codes callers put in Message.what and
 * the processor reads. close() detaches the processor and drops pending work, so nothing reaches
 * it afterwards.
 */
package com.pelneren.girlsprotection.message;

import android.os.Handler;
import android.os.Message;

public class TaskHandler extends Handler {
	/**
	 * Message.what codes for callers; this class never branches on them.
	 */
	public static final int WHAT_GET_VCODE = 301;
	public static final int WHAT_REGISTER = 302;
	public static final int WHAT_LOGIN = 307;
	public static final int WHAT_EXPRESS_PASSAGE = 308;
	public static final int WHAT_APP_DOWNLOAD_SQLITE = 328;
	public static final int WHAT_INET_REQUEST = 312;
	public static final int WHAT_TASK_ACCEPTED = 313;
	public static final int WHAT_TASK_ACCEPT = 314;
	public static final int WHAT_TASK_SUBMIT = 315;
	public static final int WHAT_EXCHANGE_GIFT = 316;
	public static final int WHAT_SHARE_COURSER = 317;
	public static final int WHAT_GET_DIFI_ID = 318;
	public static final int WHAT_START_CONNECT = 319;
	public static final int WHAT_GET_FLOW = 320;
	public static final int WHAT_BAN = 321;
	public static final int WHAT_GET_INTERNET_STATE = 322;
	public static final int WHAT_TASK_DOWNLOAD_SQLITE = 323;
	public static final int WHAT_ACCOUNT = 310;

	MessageProcessor processer;

	public TaskHandler(MessageProcessor proccesser) {
		this.processer = proccesser;
	}

	/**
	 * Messages arriving after close() are dropped because processer is then null.
	 */
	public void handleMessage(Message msg) {
		if (processer != null) {
			processer.process(msg);
		}
	}

	public void close() {
		this.processer = null;
		// Passing null removes every pending callback and message, whatever its what code.
		this.removeCallbacksAndMessages(null);
	}
}
