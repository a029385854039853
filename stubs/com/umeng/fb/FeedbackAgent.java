// Stand-in for the Umeng feedback SDK's FeedbackAgent: hands out the default Conversation (see its file
// names) and keeps the UserInfo in memory.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {
	private final Context mContext;
	private Conversation mDefaultConversation = null;
	private UserInfo mUserInfo = null;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public Conversation getDefaultConversation() {
		if (mDefaultConversation == null) {
			mDefaultConversation = new Conversation(mContext);
		}
		return mDefaultConversation;
	}

	public UserInfo getUserInfo() {
		return mUserInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		mUserInfo = userInfo;
	}
}
