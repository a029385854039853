/*
 * A bound and started Android service that loops an alarm sound, can blink the camera torch, and
 * keeps a foreground notification whose image works as an on/off switch. play() swaps in a new
 * MediaPlayer for the given raw resource and restarts it on each completion. For two of the sounds
 * it also opens the camera and starts an 800 ms Handler-driven torch toggle; pause() stops the
 * sound and frees the camera. showNotify() builds the notification and a token-checked broadcast
 * receiver once, and later calls only refresh it. Both play and pause broadcast
 * MainFragment.ACTION_UPDATE_MAIN_UI, and clients get the instance through
 * SounderPlayerBinder.getService().
 */
package com.pelneren.girlsprotection.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.pelneren.girlsprotection.R;
import com.pelneren.girlsprotection.fragment.MainFragment;
import com.pelneren.girlsprotection.system.ClientManager;

import java.io.IOException;
import java.util.UUID;

public class SoundPlayerService extends Service {

	private static String TAG = "SoundPlayerService";
	private MediaPlayer mMediaPlayer;
	private final IBinder binder = new SounderPlayerBinder();
	private Camera mCamera = null;
	private Camera.Parameters mParam = null;
	/**
	 * Raw resource id of the sound play() last started; pause() sets it back to -1.
	 */
	public int currentPlaySoundId = -1;
	private static final String STATUS_BAR_COVER_CLICK_ACTION = "click_notification";
	private static final String EXTRA_CLICK_TOKEN = "click_token";
	/**
	 * Random UUID made each time the notification is built; the receiver acts only on intents
	 * whose extra matches it.
	 */
	private String mClickToken = null;
	private static final int NOTIFY_ID = 101;

	@Override
	public void onCreate() {

		// Gives the service a player before any play() call, so isSoundPlaying and onDestroy have
		// an instance to use.
		mMediaPlayer = MediaPlayer.create(this, R.raw.sound_alone);
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Two ADJUST_RAISE steps on the music stream; FLAG_REMOVE_SOUND_AND_VIBRATE keeps the
		// change silent, and a stream already at maximum stays there.
		for (int n = 0; n < 2; n++) {
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}
		try {
			mMediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_STICKY; // 用于在service因内存不足而被kill后,当有了足够内存时,会自动重启动service
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Order matters: the player is stopped and released, then releaseCamera also cancels
		// pending torch ticks, then the notification and receiver are dropped.
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		mMediaPlayer.release();
		releaseCamera();
		cancelNotify();
		super.onDestroy();
	}

	public class SounderPlayerBinder extends Binder {
		/**
		 * 获取Service的方法
		 * 
		 * @return 当前Service对象
		 */
		public SoundPlayerService getService() {
			return SoundPlayerService.this;
		}

	}

	Notification mNotification = null;
	BroadcastReceiver mBroadcastReceiver = null;
	public void showNotify() {
		// Does nothing unless ClientManager reports the alert feature as opened.
		if(!ClientManager.getInstance().getIsAlertOpened()){
			return;
		}
		
		// Notification already exists: only the status icon and switch image are refreshed, then
		// it is reposted under the same NOTIFY_ID.
		if (mNotification != null) {
			Log.i(TAG,"老的notification 进入要提示正在报警的...");
			int idImage = R.drawable.off;
			if (isSoundPlaying()) {
				idImage = R.drawable.open;
			}
			RemoteViews contentView = mNotification.contentView;
			mNotification.icon = R.drawable.title_bar_ico_92;
			contentView.setTextViewText(R.id.notification_tv_content, "防狼警报快捷开关");
			contentView.setImageViewResource(R.id.notification_switch_image,
					idImage);

			startForeground(NOTIFY_ID, mNotification);

		} else {
			RemoteViews contentView = new RemoteViews(this.getPackageName(),
					R.layout.custom_notification_layout);
			contentView.setTextViewText(R.id.notification_tv_content, "防狼警报快捷开关");

			if (isSoundPlaying()) {
				contentView.setImageViewResource(R.id.notification_switch_image,
						R.drawable.open);
			} else {
				contentView.setImageViewResource(R.id.notification_switch_image,
						R.drawable.off);
			}

			mBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {

					// The receiver is registered for an action string, so the token comparison is
					// what limits it to the intent this service built.
					if (intent.getAction().equals(
							STATUS_BAR_COVER_CLICK_ACTION)
							&& mClickToken != null
							&& mClickToken.equals(intent
									.getStringExtra(EXTRA_CLICK_TOKEN))) {

						Log.i(TAG, "防狼警报监听的broadcast");
						String strContent = "";
						int idImage = 0;
						// Toggle: a playing sound is paused and location stopped; otherwise the
						// selected mode's sound plays and location starts.
						if (isSoundPlaying()) {
							Log.i(TAG, "防狼警报要被暂停了");
							strContent = "防狼警报快捷开关";
							idImage = R.drawable.off;
							pause();
							// 停止定位
							ClientManager.getInstance().stopLoacation();
						} else {
							Log.i(TAG, "防狼警报要被开启了");
							strContent = "防狼警报快捷开关";
							idImage = R.drawable.open;
							play(getSoundIdByPosition(ClientManager.getInstance()
									.getSelectedMode()));
							// 开始定位
							ClientManager.getInstance().startLocation();

						}

						mNotification.contentView.setTextViewText(
								R.id.notification_tv_content, strContent);
						mNotification.contentView.setImageViewResource(
								R.id.notification_switch_image, idImage);
						startForeground(NOTIFY_ID, mNotification);
					}
				}

				// Maps mode 0 to taxi, 1 to field, 2 to alone and 3 to night; any other value,
				// e.g. 5, falls back to sound_taxi.
				private int getSoundIdByPosition(int position) {
					switch (position) {
					case 0:
						return R.raw.sound_taxi;
					case 1:
						return R.raw.sound_field;
					case 2:
						return R.raw.sound_alone;
					case 3:
						return R.raw.sound_night;
					}
					return R.raw.sound_taxi;
				}
			};

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(STATUS_BAR_COVER_CLICK_ACTION);
			// Registration happens only on this build path, and cancelNotify clears both the
			// receiver and mNotification, so a live notification never has two receivers.
			registerReceiver(mBroadcastReceiver, intentFilter);

			// 设置点击事件  
			mClickToken = UUID.randomUUID().toString();
			Intent buttonIntent = new Intent(STATUS_BAR_COVER_CLICK_ACTION);
			// Limits delivery of the click broadcast to this app's package.
			buttonIntent.setPackage(getPackageName());
			buttonIntent.putExtra(EXTRA_CLICK_TOKEN, mClickToken);
			// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with request
			// code 0, so the new token takes effect.
			PendingIntent pendButtonIntent = PendingIntent.getBroadcast(this, 0,
					buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			contentView.setOnClickPendingIntent(R.id.notification_switch_image,
					pendButtonIntent);

			// Drops any earlier foreground notification before the new one is posted.
			stopForeground(true);
			String tickerText = "防狼警报通知栏开启";
			long when = System.currentTimeMillis();
			mNotification = new Notification(R.drawable.title_bar_ico_92,
					tickerText, when); // 包含状态栏图标、提示信息、时间

			// FLAG_NO_CLEAR keeps the user from swiping it away; contentIntent is the same toggle
			// intent, so tapping the whole notification also switches the alarm.
			mNotification.flags = Notification.FLAG_NO_CLEAR;
			mNotification.contentIntent = pendButtonIntent;
			mNotification.contentView = contentView;
			startForeground(NOTIFY_ID, mNotification);

		}

	}

	public void cancelNotify() {

		stopForeground(true);
		mNotification = null;
		// Unregistering a receiver that was never registered throws IllegalArgumentException, so
		// cancelNotify is safe when showNotify never ran.
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		mBroadcastReceiver = null;
	}

	public void play(int soundId) {

		// 开启后告诉activity改变ui开关状态
		tellActivity();

		// Recorded before playback starts, so it is set even if creating or starting the player
		// throws.
		currentPlaySoundId = soundId;
		Log.i("SoundPlayerService", "service中开始处理歌曲");
		try {
			// The old player is stopped and released before a fresh one is created, so only one
			// player is held at a time.
			if(mMediaPlayer!=null){
				mMediaPlayer.stop();
				mMediaPlayer.release();
			}
			mMediaPlayer = MediaPlayer.create(this, soundId);
			mMediaPlayer.start();
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							try {
								mMediaPlayer.start();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							}
						}
					});

			mMediaPlayer
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what,
								int extra) {
							try {
								mMediaPlayer.release();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Returning false leaves the error unhandled, so MediaPlayer goes on
							// to call the completion listener, whose catch absorbs the failed
							// start.
							return false;
						}

					});

		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// Stops any torch blinking from the previous sound; switching from night to taxi, for
		// example, leaves the torch off.
		releaseCamera();

		// Only the night and field sounds use the torch; if Camera.open fails, the method returns
		// with the sound still playing and no flashing.
		if (R.raw.sound_night == soundId ||
				R.raw.sound_field == soundId) {
			try {
				if (mCamera == null) {
					mCamera = Camera.open();
					mParam = mCamera.getParameters();
				}
			} catch (Exception e) {
				mCamera = null;
				return;
			}
			startFlash();
		}
	}

	private void startFlash() {

		// The first torch change comes 800 ms after play().
		Message message = mHandler.obtainMessage(MSG_FLASH);
		mHandler.sendMessageDelayed(message, 800);
	}

	static final int MSG_FLASH = 0x24;

	final Handler mHandler = new Handler() {
		// Kept across ticks and never reset by releaseCamera, so a later play() can begin with an
		// off tick.
		private boolean mTurnOnNext = true;

		// Each tick alternates torch on and off, 800 ms apart. If a flash call throws, the camera
		// is released and dropped and no further tick is scheduled.
		public void handleMessage(Message msg) {
			try {
				if (mTurnOnNext) {
					processOnFlash();
				} else {
					processOffFlash();
				}
			} catch (Exception e) {

				mCamera.release();
				mCamera = null;
				return;
			}
			mTurnOnNext = !mTurnOnNext;

			// Only MSG_FLASH schedules the next tick, and only when the flash call succeeded.
			switch (msg.what) {

			case MSG_FLASH:
				mHandler.sendMessageDelayed(obtainMessage(MSG_FLASH), 800);
				break;
			}

			super.handleMessage(msg);
		}
	};

	private void processOnFlash() {
		// With no camera both flash methods do nothing, so a stray tick cannot touch a released
		// camera.
		if (mCamera != null) {
			Log.i("闪光灯", "闪光灯_亮");
			mParam.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			mCamera.setParameters(mParam);
			mCamera.startPreview();
		}
	}

	private void processOffFlash() {
		if (mCamera != null) {
			Log.i("闪光灯", "闪光灯_黑");
			mParam.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			mCamera.setParameters(mParam);
			mCamera.stopPreview();
		}
	}

	public void releaseCamera() {
		if (null != mCamera) {
			// Pending ticks are removed before the camera is released, so the handler does not run
			// against a freed camera.
			mHandler.removeMessages(MSG_FLASH);
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			mParam = null;
		}
	}

	/**
	 * 暂停播放音乐
	 */
	public void pause() {

		// 取消后告诉activity改变ui开关状态
		tellActivity();

		// The player is stopped but kept, so isSoundPlaying still works; the next play() releases
		// it.
		currentPlaySoundId = -1;
		Log.i("SoundPlayerService", "纳尼，我要被暂停了");
		if(mMediaPlayer!=null){
			mMediaPlayer.stop();
		}		
		// 关闭闪光
		processOffFlash();
		releaseCamera();
	}

	public void destory() {
		// An IllegalStateException from isPlaying or stop is swallowed so release still runs.
		if (mMediaPlayer != null) {
			try {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
			} catch (IllegalStateException e) {
			}
			mMediaPlayer.release();
		}
	}

	/**
	 * 判断播放器中是否还有音乐 TRUE 为工作状态 FALSE 为停止状态
	 */
	public boolean isSoundPlaying() {
		// Returns false when there is no player at all.
		boolean playing = false;
		if (mMediaPlayer != null) {
			Log.i("SoundPlayerService", "声音正在播放");
			playing = mMediaPlayer.isPlaying();
		}

		return playing;
	}
	
	
	private void tellActivity() {
		// The broadcast holds only the action and an empty bundle, no playback state.
		Intent intent = new Intent(MainFragment.ACTION_UPDATE_MAIN_UI);

		Bundle bundle = new Bundle();

		intent.putExtras(bundle);

		sendBroadcast(intent);
	}
}
