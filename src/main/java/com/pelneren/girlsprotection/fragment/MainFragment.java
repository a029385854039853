/*
 * Shows four scenario models in a grid and lets the user play or pause each model's sound and mark
 * one model as selected. A cell click changes the fragment's playing or selected index at once,
 * then posts a message. process handles that message by driving ClientManager's sound service,
 * starting location when auto-send is on, persisting the selection and redrawing the adapter. A
 * receiver for ACTION_UPDATE_MAIN_UI re-reads the playing index from ClientManager so that changes
 * made elsewhere reach the grid. initFragmentView fills the list and builds the adapter, so cells
 * depend on it having run.
 */
package com.pelneren.girlsprotection.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneren.base.BaseFragment;
import com.pelneren.base.BaseView;
import com.pelneren.base.ViewInject;
import com.pelneren.girlsprotection.R;
import com.pelneren.girlsprotection.activity.AddConnectActivity;
import com.pelneren.girlsprotection.activity.SettingActivity;
import com.pelneren.girlsprotection.activity.ShareActivity;
import com.pelneren.girlsprotection.data.ModelKind;
import com.pelneren.girlsprotection.system.ClientManager;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment{
	/**
	 * Broadcast action that makes UIUpdateReceiver re-read the playing index from ClientManager
	 * and redraw the grid.
	 */
	public static  String ACTION_UPDATE_MAIN_UI = "com.pelneren.girlsprotection.UPDATE_UI";
	@ViewInject(id = R.id.main_btn_setting, click = "onClick")
	ImageView mBtnSet;
	@ViewInject(id = R.id.main_btn_share, click = "onClick")
	ImageView mBtnShare;
	@ViewInject(id = R.id.main_grid_model)
	GridView mGridView;
	@ViewInject(id = R.id.main_add_connect, click = "onClick")
	LinearLayout mLLAddConnect;
	@ViewInject(id = R.id.main_tv_connect_people)
	TextView mTvConnectPeople;

	/**
	 * Message codes that cell clicks post to the fragment handler and that process dispatches on.
	 * arg1 carries the sound id for play and the position for select.
	 */
	int MESSAGE_MUSIC_PLAY = 12;
	int MESSAGE_MUSIC_PAUSE = 13;
	int MESSAGE_USER_SELECTED = 14;
	int MESSAGE_USER_UNSELECTED = 15;
	public int mIWillALermId = -1;

	/**
	 * Filled by initModelList in taxi, field, alone, night order; positions 0-3 also key
	 * getSoundIdByPosition and getIdByPosition.
	 */
	private List<ModelKind> mListModel = new ArrayList<ModelKind>();
	MyAdapter mAdapter;
	// 当前正在播放的
	private int mICurrentPlayingIndex = -1;
	// 当前选择的
	private int mICurrentSelectedIndex = -1;

	/**
	 * Registered against the hosting activity in initFragmentView and unregistered in onDestroy.
	 */
	UIUpdateReceiver mReceiver;

	private void registerBroadcastReceiver() {
		mReceiver = new UIUpdateReceiver();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_UPDATE_MAIN_UI);
		// 注册广播
		getActivity().registerReceiver(mReceiver, myIntentFilter);
	}

	public class UIUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(MainFragment.ACTION_UPDATE_MAIN_UI)) {
				// Taken straight from ClientManager; a cell shows the pause icon only when its
				// position equals this value.
				mICurrentPlayingIndex = ClientManager.getInstance().getCurrentPlayIndex();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				Log.i(TAG, "接收到了更新UI的广播");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_fragment);
	}

	@Override
	public void initFragmentView(View view) {
		// The receiver is registered before the adapter exists, and onReceive skips the refresh
		// while mAdapter is still null.
		registerBroadcastReceiver();

		initModelList();

		mAdapter = new MyAdapter(getActivity());
		int selectedMode = ClientManager.getInstance().getSelectedMode();
		Log.i(TAG, "进入应用 ，我正在播放 播放第：" + selectedMode);
		// A stored -1, meaning nothing selected, maps to position 0, so the first model shows as
		// selected; a stored 2 stays 2.
		mICurrentSelectedIndex = (selectedMode == -1 ? 0 : selectedMode);

		// 获得正在播放的index

		boolean isPlaying = ClientManager.getInstance().getSoundService()
				.isSoundPlaying();
		// The playing index is read only while sound is playing; otherwise it keeps its -1 start
		// value and every cell shows the play icon.
		if (isPlaying) {
			mICurrentPlayingIndex = ClientManager.getInstance().getCurrentPlayIndex();
		}

		mGridView.setAdapter(mAdapter);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * This order fixes each position as 0 taxi, 1 field, 2 alone, 3 night, matching the switch
	 * cases in getSoundIdByPosition and getIdByPosition.
	 */
	private void initModelList() {
		ModelKind taxi = new ModelKind("计程车内", R.drawable.ico_taxt,
				getSoundIdByPosition(0));
		ModelKind field = new ModelKind("荒郊野外", R.drawable.ico_field,
				getSoundIdByPosition(1));
		ModelKind alone = new ModelKind("独自在家", R.drawable.ico_alone,
				getSoundIdByPosition(2));
		ModelKind night = new ModelKind("独自走夜路", R.drawable.ico_night,
				getSoundIdByPosition(3));
		mListModel.add(taxi);
		mListModel.add(field);
		mListModel.add(alone);
		mListModel.add(night);
	}

	/**
	 * Maps a position to a raw sound resource; any position outside 0-3 yields 0.
	 */
	private int getSoundIdByPosition(int position) {
		int id = 0;
		switch (position) {
		case 0:
			id = R.raw.sound_taxi;
			break;
		case 1:
			id = R.raw.sound_field;
			break;
		case 2:
			id = R.raw.sound_alone;
			break;
		case 3:
			id = R.raw.sound_night;
			break;
		default:
			break;
		}
		return id;
	}

	@Override
	public void process(Message msg) {
		// Play uses the sound id from arg1, refreshes the notification, and starts location only
		// when auto-sending is enabled in ClientManager.
		if (msg.what == MESSAGE_MUSIC_PLAY) {
			Log.i(TAG, "接收到播放的message");
			int selectedSoundId = msg.arg1;
			ClientManager.getInstance().getSoundService().play(selectedSoundId);
			ClientManager.getInstance().getSoundService().showNotify();
			// 播放时，开始发送位置消息
			if (ClientManager.getInstance().getIsAutoSendMessage()) {
				ClientManager.getInstance().startLocation();
			}
		} else if (msg.what == MESSAGE_MUSIC_PAUSE) {
			Log.i("SoundPlayerService", "进入 MESSAGE_MUSIC_PAUSE 的message");
			ClientManager.getInstance().getSoundService().pause();
			ClientManager.getInstance().getSoundService().showNotify();
		} else if (msg.what == MESSAGE_USER_SELECTED) {
			// The selection is persisted through ClientManager; unselect stores -1, which
			// initFragmentView later maps back to position 0.
			ClientManager.getInstance().storeSelectedMode(msg.arg1);
		} else if (msg.what == MESSAGE_USER_UNSELECTED) {
			ClientManager.getInstance().storeSelectedMode(-1);
		}
		// Redraws after every message, so the icons reflect the index the cell already changed
		// before posting.
		mAdapter.notifyDataSetChanged();
	}

	void onClickSetting() {
		Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
		getActivity().startActivity(settingIntent);
	}

	void onClickAddConnect() {
		Log.i(TAG, "点击了添加联系人的按钮");
		Intent addConnectIntent = new Intent(getActivity(), AddConnectActivity.class);
		getActivity().startActivity(addConnectIntent);
	}

	void onClickShare() {
		Log.i(TAG, "点击了分享按钮");
		Intent shareIntent = new Intent(getActivity(), ShareActivity.class);
		getActivity().startActivity(shareIntent);
	}

	/**
	 * Any view other than the settings button or the add-contact layout opens the share screen.
	 */
	public void onClick(View v) {
		if (v == mBtnSet) {
			onClickSetting();
		} else if (v == mLLAddConnect) {
			onClickAddConnect();
		} else {
			onClickShare();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 显示已经添加的联系人
		mTvConnectPeople.setText(ClientManager.getInstance()
				.getConnectPeopleString());
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	public class MyAdapter extends BaseAdapter {
		public MyAdapter(Context context) {

		}

		@Override
		public int getCount() {
			return mListModel.size();
		}

		@Override
		public Object getItem(int position) {
			Log.i(TAG, "arg0 : " + position);
			return mListModel.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Each cell is half the grid's current height minus 8 px, so two rows fill the grid;
			// an 800 px grid gives 392 px cells.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, mGridView.getHeight() / 2 - 8);
			// A new cell is built on every call and convertView is not reused; setModelKind then
			// reads the fragment's indices to pick icons.
			ModelKindCell cell = new ModelKindCell(getActivity());
			cell.setLayoutParams(param);
			cell.setModelKind(position);
			return cell;
		}
	}

	public class ModelKindCell extends BaseView {
		/*
		 * 显示模式的image
		 */
		@ViewInject(id = R.id.iv_bg_image)
		private ImageView ivBgImage;
		/*
		 * 显示模式的text
		 */
		@ViewInject(id = R.id.tv_model_cell_name)
		private TextView tvModelTitle;
		/*
		 * 模式的播放按钮
		 */
		@ViewInject(id = R.id.btn_model_cell_listen, click = "onClick")
		ImageView ivListen;// 播放
		/*
		 * 模式的选中按钮
		 */
		@ViewInject(id = R.id.btn_model_cell_select, click = "onClick")
		ImageView ivSelect;

		/**
		 * The position in mListModel that this cell shows; set by setModelKind and compared with
		 * the fragment's indices in onClick.
		 */
		private int position;

		public ModelKindCell(Context context) {
			super(context, null, R.layout.model_kind_cell);
		}

		/**
		 * @param position
		 *            position代表模式的类型
		 */
		public void setModelKind(int position) {
			this.position = position;
			ModelKind model = mListModel.get(position);
			tvModelTitle.setText(model.model_name);
			ivBgImage.setImageResource(model.model_image_id);
			// 判断当前是播放还是暂停
			if (mICurrentPlayingIndex == position) {
				ivListen.setImageResource(R.drawable.pause);
			} else {
				ivListen.setImageResource(R.drawable.play);
			}
			// 判断当前是默认还是选中
			if (mICurrentSelectedIndex == position) {
				// The selected cell shows a model-specific highlight from getIdByPosition; other
				// cells show the generic choice icon.
				ivSelect.setImageResource(getIdByPosition(position));
			} else {
				ivSelect.setImageResource(R.drawable.choice);
			}

		}

		@SuppressLint("UseValueOf")
		public void onClick(View v) {
			// Clicking listen on the playing cell pauses it; on any other cell it switches
			// playback to this one. The index changes immediately, and process redraws after
			// handling the message.
			if (v == ivListen) {
				// 辨别是播放还是暂停
				if (mICurrentPlayingIndex == position) {
					// 停止 刷新view;
					mICurrentPlayingIndex = -1;
					// 暂停的 message
					mHandler.sendEmptyMessage(MESSAGE_MUSIC_PAUSE);
				} else {
					// 开始播放
					mICurrentPlayingIndex = position;
					Message msg = new Message();
					msg.arg1 = mListModel.get(position).model_sound_id;
					msg.what = MESSAGE_MUSIC_PLAY;
					mHandler.sendMessage(msg);

				}
			} else if (v == ivSelect) {
				// 辨别是选中还是取消选中
				if (mICurrentSelectedIndex == position) {
					// 取消选中
					mICurrentSelectedIndex = -1;
					mHandler.sendEmptyMessage(MESSAGE_USER_UNSELECTED);
				} else {
					// 选中
					mICurrentSelectedIndex = position;
					Message msg = new Message();
					msg.arg1 = position;
					msg.what = MESSAGE_USER_SELECTED;
					mHandler.sendMessage(msg);
				}
			}
			// This is logged for both buttons, not only the listen button.
			Log.i(TAG, "点击了播放按钮:" + position);
		}

		/**
		 * Positions outside 0-3 fall back to the night highlight; 7 returns night_choice.
		 */
		public int getIdByPosition(int modelNum) {
			int resID = 0;
			switch (modelNum) {
			case 0:
				resID = R.drawable.taxt_choice;
				break;
			case 1:
				resID = R.drawable.field_choice;
				break;
			case 2:
				resID = R.drawable.alone_choice;
				break;
			case 3:
				resID = R.drawable.night_choice;
				break;

			default:
				resID = R.drawable.night_choice;
				break;
			}
			return resID;
		}
	}

}
