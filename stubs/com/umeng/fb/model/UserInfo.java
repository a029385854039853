// Stand-in for the Umeng feedback SDK's UserInfo: the user's details kept by FeedbackAgent (none are used).
package com.umeng.fb.model;

public class UserInfo {
}
