/*
 * Callback contract that receives each Message a TaskHandler dispatches.
 */
package com.pelneren.girlsprotection.message;

import android.os.Message;

public interface MessageProcessor {
	public void process(final Message msg);
}
