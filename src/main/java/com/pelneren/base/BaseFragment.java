/*
 * Fields are looked up only inside this fragment's own inflated view, not in the hosting Activity.
 * setContentView must run before the view is created; otherwise the id stays 0 and inflation
 * fails. initFragmentView runs after injection, so @ViewInject fields are already set there.
 */
package com.pelneren.base;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelneren.girlsprotection.message.MessageProcessor;
import com.pelneren.girlsprotection.message.TaskHandler;

/**
 * Fragment 基类：onCreate 中 setContentView(int) 记下布局，onCreateView 加载它、注入 @ViewInject 字段，
 * 然后调用 initFragmentView(View)。mHandler 的消息交给 process(Message)，onDestroy 时关闭。
 */
public abstract class BaseFragment extends Fragment implements MessageProcessor {
	protected String TAG = getClass().getSimpleName();
	protected TaskHandler mHandler = new TaskHandler(this);
	/**
	 * Zero until setContentView runs; onCreateView inflates whatever id it holds at that moment.
	 */
	private int mLayoutId;

	public void setContentView(int layoutResID) {
		mLayoutId = layoutResID;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		final View view = inflater.inflate(mLayoutId, container, false);
		// Passing BaseFragment.class stops the field walk there, so Fragment and its superclasses
		// are not scanned.
		ViewInjector.inject(this, BaseFragment.class, new ViewInjector.Finder() {
			@Override
			public View findViewById(int id) {
				return view.findViewById(id);
			}
		});
		initFragmentView(view);
		return view;
	}

	public abstract void initFragmentView(View view);

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.close();
	}

	@Override
	public abstract void process(Message msg);
}
