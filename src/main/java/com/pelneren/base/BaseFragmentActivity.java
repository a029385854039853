/*
 * Injection runs on every setContentView(int) call, after the layout is in place, and walks from
 * the concrete class up to BaseFragmentActivity. mHandler is created during field initialization,
 * so it exists before onCreate; subclasses handle its messages in process.
 */
package com.pelneren.base;

import android.support.v4.app.FragmentActivity;
import android.os.Message;
import android.view.View;

import com.pelneren.girlsprotection.message.MessageProcessor;
import com.pelneren.girlsprotection.message.TaskHandler;

/**
 * FragmentActivity 基类：设置布局后注入 @ViewInject 字段；mHandler 的消息交给 process(Message)，onDestroy 时关闭。
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements MessageProcessor {
	protected String TAG = getClass().getSimpleName();
	protected TaskHandler mHandler = new TaskHandler(this);

	@Override
	public void setContentView(int layoutResID) {
		// Views exist only after the layout is set, so injection must follow the super call.
		super.setContentView(layoutResID);
		injectViews();
	}

	private void injectViews() {
		// Passing BaseFragmentActivity.class stops the walk there, so fields of FragmentActivity
		// and above are never inspected.
		ViewInjector.inject(this, BaseFragmentActivity.class, new ViewInjector.Finder() {
			@Override
			public View findViewById(int id) {
				return BaseFragmentActivity.this.findViewById(id);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.close();
	}

	@Override
	public abstract void process(Message msg);
}
