/*
 * Settings screen whose two switches write preferences through ClientManager. The alert switch
 * stores its state and shows or cancels the sound service notification; the auto-send switch only
 * stores its state. Clickable rows open the handbook, the feedback screen or an About dialog, or
 * start an Umeng forced update check. During that check a loading view stays visible until
 * onUpdateReturned reports a status. mBIsSelfDestroyed, set when the screen finishes or is
 * destroyed, makes a late update result be ignored.
 */
package com.pelneren.girlsprotection.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelneren.base.BaseActivity;
import com.pelneren.base.ViewInject;
import com.pelneren.girlsprotection.R;
import com.pelneren.girlsprotection.system.ClientManager;
import com.pelneren.girlsprotection.view.LoadingView;
import com.pelneren.girlsprotection.view.MySwitch;
import com.pelneren.girlsprotection.view.MyToast;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.List;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
		MySwitch.OnChangedListener, UmengUpdateListener {
	@ViewInject(click = "onClick", id = R.id.setting_back)
	TextView mTvBack;

	@ViewInject(id = R.id.setting_desk_tool_switch_btn)
	MySwitch deskSwitch;
	
	@ViewInject(id = R.id.setting_send_message_switch_btn)
	MySwitch autoSendMessageSwitch;

	@ViewInject(click = "onClick", id = R.id.setting_update_view)
	View update;
	
	@ViewInject(click = "onClick", id = R.id.setting_about)
	TextView about;
	
	@ViewInject(click = "onClick",id = R.id.id_setting_feedback)
	TextView mFeedBack;
	
	@ViewInject(click = "onClick", id = R.id.setting_note)
	TextView mTvNote;
	
	@ViewInject(id = R.id.settings_activity_loading)
	LoadingView waitView;
	
	@ViewInject(id = R.id.setting_version)
	TextView versionText;
	
	public static final int MSG_CLOSE_LOGIN_DIALOG = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_layout);
		deskSwitch.setOnChangedListener(this);
		deskSwitch.setChecked(ClientManager.getInstance().getIsAlertOpened());
		autoSendMessageSwitch.setOnChangedListener(this);
		autoSendMessageSwitch.setChecked(ClientManager.getInstance().getIsAutoSendMessage());
		versionText.setText("当前版本："+getVersion());
	}

	public String getVersion() {
		PackageInfo info = null;
		try {
			info = this.getPackageManager().getPackageInfo(this.getPackageName(),
                    0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		// On lookup failure a new, empty PackageInfo is used; its versionName is null, which the
		// caller's string concatenation shows as "null".
		if(info==null){info=new PackageInfo();}//如果是空的话则重新创建一个
		String version = info.versionName;
		return version;
	}


	@Override
	public void process(Message msg) {
	}

	public void onFinish() {
		finish();
		// The flag is set alongside finish so that onUpdateReturned ignores a result arriving
		// while the screen closes.
		mBIsSelfDestroyed = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the key on to the superclass; the menu key
		// is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onFinish();
		}else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onClick(View v) {
			if (v == mTvBack) {
				onFinish();
			} else if (v == mTvNote) {
				Intent i = new Intent(SettingActivity.this, HandBookActivity.class);
				startActivity(i);
				
			} else if (v == update) {
				checkNewVersion();
			} else if (v == about) {
				showClientAbout();
			}else if (v == mFeedBack) {
				onClickFeedBack();
			}

	}
	
	private void checkNewVersion() {
		waitView.setTip("正在检查更新");
		waitView.setVisibility(View.VISIBLE);
		UmengUpdateAgent.setDefault();
		// This activity becomes the listener, so the result arrives in onUpdateReturned, which
		// hides the loading view again.
		UmengUpdateAgent.setUpdateListener(this);
		UmengUpdateAgent.forceUpdate(this);
	}
	
	private void onClickFeedBack() {
		Intent i = new Intent(SettingActivity.this, UserReviewActivity.class);
		startActivity(i);
	}
	
	private Conversation defaultConversation;

	void sync() {
		Conversation.SyncListener listener = new Conversation.SyncListener() {
			@Override
			public void onSendUserReply(List<Reply> replyList) {
			}

			@Override
			public void onReceiveDevReply(List<DevReply> replyList) {
				// 没用到，无需理会
			}

		};

		defaultConversation.sync(listener);
	}

	private void showClientAbout() {
		AboutDialog dialog = new AboutDialog(this);
		dialog.show();
	}

	private class AboutDialog extends Dialog {

		public AboutDialog(Context context) {
			this(context, R.style.Dialog2);
		}

		public AboutDialog(Context context, int theme) {
			super(context, theme);

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog_client_about, null);

			TextView ver = (TextView) layout
					.findViewById(R.id.client_version);
			// Stays "1.0.0" if the package lookup fails.
			String vstr = "1.0.0";
			PackageManager pm = getContext().getPackageManager();
			try {
				PackageInfo pi = pm.getPackageInfo(getContext()
						.getPackageName(), 0);
				vstr = pi.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			SpannableString sp = new SpannableString(
					getString(R.string.client_update_cur_version) + vstr);

			// The colour runs from index 6 to the end, so it covers exactly the version only when
			// the client_update_cur_version text is 6 characters long; EXCLUSIVE_INCLUSIVE also
			// colours text appended at the end.
			sp.setSpan(new ForegroundColorSpan(0xFFFD7777), 6, sp.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			ver.setText(sp);

			DisplayMetrics dm = getResources().getDisplayMetrics();
			// Half the screen width by 230 pixels: on a 1080-pixel-wide display this gives 540 by
			// 230.
			final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					dm.widthPixels * 5 / 10, 230);
			layout.setLayoutParams(params);
			setContentView(layout);

		}

		/**
		 * Consuming every touch bypasses Dialog's default handling, which can cancel the dialog on
		 * a touch outside it.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return true;
		}
	}

	@Override
	public void OnChanged(View view, boolean checkState) {
		if (view == deskSwitch) {
			ClientManager.getInstance().storeIsOpenAlert(deskSwitch.getCheckState());
			// The state is read from the switch itself rather than from the checkState argument.
			if(deskSwitch.getCheckState()){
				ClientManager.getInstance().getSoundService().showNotify();
			}else{
				ClientManager.getInstance().getSoundService().cancelNotify();
				
			}
		}else if(view == autoSendMessageSwitch){
			ClientManager.getInstance().storeIsAutoSendMessage(autoSendMessageSwitch.getCheckState());
		}
	}
	
	@Override
	protected void onDestroy() {
		mBIsSelfDestroyed = true;
		// Removes this activity as the update agent's static listener, so the agent stops calling
		// it after destruction.
		UmengUpdateAgent.setUpdateListener(null);
		super.onDestroy();
	}
	
	private boolean mBIsSelfDestroyed = false;
	
	@Override
	public void onUpdateReturned(int statusCode, UpdateResponse response) {
		// Skips a result that arrives after back or destroy, when the loading view and toasts
		// belong to a closed screen.
		if(mBIsSelfDestroyed){
			return;
		}
		// The loading view is hidden for every status; codes other than 0, 1 and 3 show no toast.
		waitView.setVisibility(View.GONE);
		// 3: 超时, 1: 没有更新, 0: 有更新
		if (statusCode == 3) {
			MyToast.getToast(this, "网络异常，检查更新失败").show();
		} else if (statusCode == 1) {
			MyToast.getToast(this, "已是最新版本").show();
		} else if (statusCode == 0) {
			MyToast.getToast(this, "发现最新版本").show();
		}
	}
	


}
