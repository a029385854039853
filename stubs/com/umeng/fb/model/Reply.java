// Stand-in for the Umeng feedback SDK's Reply: one user reply of a Conversation.
package com.umeng.fb.model;

public class Reply {
	private final String mContent;
	boolean mSent = false;

	Reply(String content) {
		mContent = content;
	}

	public String getContent() {
		return mContent;
	}
}
