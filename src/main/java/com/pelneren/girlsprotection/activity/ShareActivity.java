/*
 * When OK is tapped, it builds a plain-text ACTION_SEND intent carrying the share string resource,
 * wraps it in a chooser titled with the app name, starts it and closes; cancel only closes. Both
 * views are bound and routed to onClick through @ViewInject.
 */
package com.pelneren.girlsprotection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.pelneren.base.BaseActivity;
import com.pelneren.base.ViewInject;
import com.pelneren.girlsprotection.R;

/**
 * Share screen, opened by the main screen's share button and by back on the first launch. OK hands
 * the share text to the system's share chooser and closes; cancel closes.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(click = "onClick", id = R.id.share_ok)
	TextView mTvOk;
	@ViewInject(click = "onClick", id = R.id.share_cancel)
	TextView mTvCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_layout);
	}

	@Override
	public void process(Message msg) {
	}

	@Override
	public void onClick(View v) {
		if (v == mTvOk) {
			Log.i(TAG, "点击了分享");
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_TEXT, getString(R.string.client_share_content));
			// createChooser makes the system ask each time which app receives the text, instead of
			// using a remembered default. Because finish follows at once, this screen is gone when
			// the chooser returns.
			startActivity(Intent.createChooser(send, getString(R.string.app_name)));
			finish();
		} else if (v == mTvCancel) {
			Log.i(TAG, "取消分享");
			finish();
		}
	}
}
