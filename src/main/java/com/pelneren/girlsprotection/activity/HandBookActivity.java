/*
 * Shows the handbook layout and closes when its back view is tapped; BaseActivity wires that tap
 * to onClick through the @ViewInject annotation on mTvBack.
 */
package com.pelneren.girlsprotection.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.pelneren.base.BaseActivity;
import com.pelneren.base.ViewInject;
import com.pelneren.girlsprotection.R;

/**
 * Handbook screen, opened from Settings' note. It shows the handbook text; back closes it.
 */
public class HandBookActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(click = "onClick", id = R.id.hand_book_back)
	TextView mTvBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hand_book_layout);
	}

	@Override
	public void process(Message msg) {
	}

	@Override
	public void onClick(View v) {
		// The identity check works because the injected field holds the very view that was
		// clicked; taps on any other view fall through and do nothing.
		if (v == mTvBack) {
			Log.i(TAG, "关闭防狼手册");
			finish();
		}
	}
}
