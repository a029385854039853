/*
 * Collects feedback text from the user and sends it through the Umeng feedback agent's default
 * conversation. onCreate calls initUserInfo, which creates the agent and fetches the conversation
 * before onClickSend can use them. onClickSend adds the trimmed text as a user reply and calls
 * sync. sync shows a success toast and posts a delayed message; process turns that message into
 * hiding the loading view and closing the screen, while the sync listener only logs.
 */
package com.pelneren.girlsprotection.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelneren.base.BaseActivity;
import com.pelneren.base.ViewInject;
import com.pelneren.girlsprotection.R;
import com.pelneren.girlsprotection.view.LoadingView;
import com.pelneren.girlsprotection.view.MyToast;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.List;

public class UserReviewActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "UserReviewActivity";
	@ViewInject(id=R.id.user_review_editText ,click="onClick")
	EditText  mEtReview;
	@ViewInject(id=R.id.user_review_back ,click="onClick")
	TextView  mTvBack;
	@ViewInject(id=R.id.user_review_send ,click="onClick")
	TextView  mTvSend;

	private static final int MESSAGE_SEND_SUCCESSFUN = 100;
	@ViewInject(id = R.id.user_review_activity_loading)
	LoadingView waitView;
	
	/**
	 * Created in initUserInfo; defaultConversation comes from it and must be set before
	 * onClickSend runs.
	 */
	private FeedbackAgent agent = null;
	private Conversation defaultConversation ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_review_layout);
		initUserInfo();
	}
	
	    private void initUserInfo(){
	            agent = new FeedbackAgent(this);
	            defaultConversation = agent.getDefaultConversation();	           
	            UserInfo userInfo = agent.getUserInfo();
	            // An empty UserInfo is used when the agent has none, so a non-null value is always
	            // set back on the agent.
	            if ( userInfo == null) {
	                userInfo = new UserInfo();
	            }
	            agent.setUserInfo(userInfo);
	    }

	@Override
	public void process(Message msg) {
		
		if( msg.what == MESSAGE_SEND_SUCCESSFUN){
			
			waitView.setVisibility(View.GONE);
			finish();
		}
	}	
	
	public void onFinish() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes through onFinish; Menu is consumed by returning true, so default menu
		// handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.onFinish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if(v == mTvBack){
			onFinish();
		}else if( v == mTvSend){
			onClickSend();
		}
	}
	
	private void onClickSend() {
		// Trimmed so that input made only of spaces counts as empty and shows the "please enter
		// content" toast instead of sending.
		String data = mEtReview.getEditableText().toString().trim();
		if(TextUtils.isEmpty(data)){
			MyToast.getToast(this, "请输入内容哦").show();
		}else{
			// The loading view stays visible until process hides it after the delayed message
			// arrives.
			waitView.setVisibility(View.VISIBLE);
			defaultConversation.addUserReply(data);
			sync();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(mEtReview.getWindowToken(), 0);
			}
			
		}
	}	
	
	
	void sync() {
		MyToast.getToast(this, "发送成功").show();
		// The toast and this 1500 ms delayed close are issued before sync starts, and neither
		// waits for the listener callbacks.
		mHandler.sendEmptyMessageDelayed(MESSAGE_SEND_SUCCESSFUN,1500);
		
	    Conversation.SyncListener listener = new Conversation.SyncListener() {
	        @Override
	        public void onReceiveDevReply(List<DevReply> replyList) {
	        }

	        @Override
	        public void onSendUserReply(List<Reply> replyList) {
	        	Log.i(TAG,"用户的反馈条数" + replyList.size());
	        }
	    };
	    defaultConversation.sync(listener);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
