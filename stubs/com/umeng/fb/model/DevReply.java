// Stand-in for the Umeng feedback SDK's DevReply: one developer reply found by Conversation.sync.
package com.umeng.fb.model;

public class DevReply {
	private final String mContent;

	DevReply(String content) {
		mContent = content;
	}

	public String getContent() {
		return mContent;
	}
}
