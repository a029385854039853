/*
 * Keeps one process-wide object that links location fixes, distress text messages, a sound-playing
 * service and saved settings. On first access it starts and binds the sound service. startLocation
 * builds and starts the Baidu location client. Every callback to the inner listener is sent to
 * Observable subscribers as an ObserverData whose what field is the finish or fail code, and it
 * also texts the stored contact with either coordinates or a failure note. Settings such as the
 * contact, the alert and auto-send switches, the chosen mode and the open count live in separate
 * SharedPreferences files, each with a paired get and store method.
 */
package com.pelneren.girlsprotection.system;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelneren.girlsprotection.MainActivity;
import com.pelneren.girlsprotection.MyApplication;
import com.pelneren.girlsprotection.R;
import com.pelneren.girlsprotection.data.ObserverData;
import com.pelneren.girlsprotection.service.SoundPlayerService;
import com.pelneren.girlsprotection.view.MyToast;

import java.util.List;
import java.util.Observable;

public class ClientManager extends Observable {
	/**
	 * These codes go into ObserverData.what so observers can tell an accepted fix (finish) from a
	 * null or rejected one (fail).
	 */
	public static final int CLIENT_LOCATION_FINISH = 303;
	public static final int CLIENT_LOCATION_FAIL = 304;
	private static String TAG = "ClientManager";
	private LocationClient mLocationClient;
	/**
	 * volatile lets the double-checked lock in getInstance hand other threads a fully built
	 * object.
	 */
	private static volatile ClientManager instance = null;
	/**
	 * Created lazily. A Handler built without a Looper argument binds to the calling thread's
	 * looper, so the first caller decides which thread runs posted work.
	 */
	private Handler handlerPublic = null;
	Context mContext;
    MainActivity mEntryActivity = null;
	/**
	 * Placeholder returned by the contact getters when nothing is stored; sendMessage compares
	 * against it to skip sending.
	 */
	private static final String DEFAULT_CONNECT_NUMBER = "添加联系人";
    boolean isInit = false;
    /**
     * Null until the bind completes and again after a disconnect, so callers of getSoundService
     * must allow for null.
     */
    private SoundPlayerService mSoundPlayerService = null;

	public Handler getPublicHandler() {
		if (handlerPublic == null) {
			handlerPublic = new Handler();
		}
		return handlerPublic;
	}

	/**
	 * getInstance passes the application context. Starting keeps the service running apart from
	 * the binding, and binding delivers the reference that conn stores. conn is a field
	 * initializer, so it is already assigned when this body passes it to bindService, even though
	 * it is declared below.
	 */
	private ClientManager(Context ctx) {
		this.mContext = ctx;

		Intent playerS = new Intent();
		playerS.setClass(ctx, SoundPlayerService.class);
		ctx.startService(playerS);
		ctx.bindService(playerS, conn, Context.BIND_AUTO_CREATE);
	}

	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mSoundPlayerService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast relies on the service returning its SounderPlayerBinder from onBind, which
			// exposes the service object directly.
			mSoundPlayerService = ((SoundPlayerService.SounderPlayerBinder) service)
					.getService();
		}
	};

	/**
	 * Checks once without the lock for speed and again inside it, so two racing threads cannot
	 * both construct an instance.
	 */
	public static ClientManager getInstance() {
		if (instance == null) {
			synchronized (ClientManager.class) {
				if (instance == null) {
					instance = new ClientManager(MyApplication.getMyApplication());
				}
			}
		}
		return instance;
	}

	/**
	 * Only prepares the client through activeLocation; registering the listener and starting the
	 * client happen in startLocation.
	 */
	public synchronized void init() {
		activeLocation();
	}

	public MainActivity getEntryActivity() {
		return mEntryActivity;
	}

	public void setEntryActivity(MainActivity mEntryActivity) {
		this.mEntryActivity = mEntryActivity;
	}

    // 判断当前app是否在前台
	public boolean isForeground() {
		// Only the top task is inspected. The result is true when its top activity belongs to this
		// package, unless the component string contains SignalWebGameActivity. An empty list gives
		// false.
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (!list.isEmpty()) {
			ComponentName cpn = list.get(0).topActivity;
			String packagename = mContext.getPackageName();
			if (cpn.getPackageName().equals(packagename)
					&& !cpn.toString()
							.contains("SignalWebGameActivity")) {
				return true;
			}
		}
		return false;
	}

    private BroadcastReceiver mSentReceiver = null;
    /** 发送短信*/
	@SuppressLint("UnlocalizedSms")
	public void sendMessage(String message) {
        // Nothing is sent while the placeholder is returned, that is, while no number is stored.
        if(!getConnectPeopleNumberOnlyString().equals(DEFAULT_CONNECT_NUMBER)) {
            SmsManager smsManager = SmsManager.getDefault();
            // divideMessage splits long text into SMS-sized parts. Each part is sent with the same
            // sent PendingIntent, so the result toast can appear once per part.
            List<String> divides = smsManager.divideMessage(message);

            String SENT_SMS_ACTION = "SENT_SMS_ACTION";
            Intent sentIntent = new Intent(SENT_SMS_ACTION);
            PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0, sentIntent, 0);

            BroadcastReceiver sentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent in) {
                    // RESULT_OK means the part was accepted for sending; every other result code
                    // is reported as a failure.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            Log.i(TAG, "短信发送成功");
                            MyToast.getToast(mContext, "求救短信发送成功").show();
                            break;

                        default:
                            Log.i(TAG, "短信发送失败");
                            MyToast.getToast(mContext, "求救短信发送失败").show();
                            break;
                    }
                }
            };
            // register the Broadcast Receivers; the previous message's receiver goes, this one hears its result too
            if (mSentReceiver != null) {
                mContext.unregisterReceiver(mSentReceiver);
            }
            mSentReceiver = sentReceiver;
            mContext.registerReceiver(sentReceiver, new IntentFilter(SENT_SMS_ACTION));

            for (String sms : divides) {
                // The number is read from preferences again for each part.
                smsManager.sendTextMessage(getConnectPeopleNumberOnlyString(), null, sms, sentPI, null);
            }
        }

    }

    // 获取服务对象
    public SoundPlayerService getSoundService() {
        return mSoundPlayerService;
    }

    // 获取当前播放的音频的索引
    public int getCurrentPlayIndex() {
        // Maps the service's current sound resource id to a position from 0 to 3. The result is -1
        // when the service is unbound or the id is not one of the four.
        int res = -1;
        if (mSoundPlayerService != null) {
            switch (mSoundPlayerService.currentPlaySoundId) {
                case R.raw.sound_taxi:
                    res = 0;
                    break;
                case R.raw.sound_field:
                    res = 1;
                    break;
                case R.raw.sound_alone:
                    res = 2;
                    break;
                case R.raw.sound_night:
                    res = 3;
                    break;
                default:
                    break;
            }
        }
        return res;
    }

    // 存储联系人
    public boolean storeConnectPeople(String name , String number) {
        boolean res = false;
        // The write is skipped only when the number matches the stored one and the name is empty.
        // For example, with "123" stored, ("", "123") returns false, while ("Ann", "123") rewrites
        // both keys. commit writes synchronously before true is returned.
        if(number.equals(getConnectPeopleNumberOnlyString()) && name.length() <= 0) {
            Log.i(TAG,"你存储的是同一个号码");
        } else {
            Log.i(TAG ,"存储了用户设置的联系人 ");
            SharedPreferences preference = mContext.getSharedPreferences("store_connect_people", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preference.edit();
            editor.putString("name", name);
            editor.putString("number", number);
            editor.commit();
            res = true;
        }

        return res;
    }

    // 获取联系人的电话号码，不包括人名, 如果号码字符串长度为0时，则需要提示用户添加联系人信息
    public String getConnectPeopleNumberOnlyString() {
        Log.i(TAG ,"获取用户设置的联系人 ");
        // Shares the "store_connect_people" file and its name and number keys with
        // storeConnectPeople.
        SharedPreferences preference = mContext.getSharedPreferences("store_connect_people", Context.MODE_PRIVATE);
        String number = preference.getString("number" ,"");

        if(number.length() <= 0) {
            number = DEFAULT_CONNECT_NUMBER; // 如果号码字符串长度为0时，则需要提示用户添加联系人信息
        }

        return number;
    }

    // 获取联系人的电话号码和人名
    public String getConnectPeopleString() {
        Log.i(TAG ,"获取用户设置的联系人 ");
        SharedPreferences preference = mContext.getSharedPreferences("store_connect_people", Context.MODE_PRIVATE);
        String name = preference.getString("name","");
        String number = preference.getString("number" ,"");
        // The parts are joined with no separator: name "Ann" and number "123" give "Ann123". A
        // stored number alone is returned by itself, and the placeholder is returned only when
        // both are empty.
        String res = name + number;

        if(res.length() <= 0) {
            res = DEFAULT_CONNECT_NUMBER; // 如果联系人信息为空时，则需要提示用户添加联系人信息
        }

        return res;
    }

    // 存储是否开启防狼警报
    public void storeIsOpenAlert(boolean iopen) {
        Log.i(TAG ,"存储是否开启防狼警报");
        // The flag lives in its own "open_alert" file; getIsAlertOpened reads it back and defaults
        // to false.
        SharedPreferences preference = mContext.getSharedPreferences("open_alert", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("open", iopen);
        editor.commit();
    }

    // 是否开启防狼警报，默认为false
    public boolean getIsAlertOpened() {
        SharedPreferences preference = mContext.getSharedPreferences("open_alert", Context.MODE_PRIVATE);
        boolean open = preference.getBoolean("open" , false);
        return open;
    }

    // 存储是否自动发送求救短信
    public void storeIsAutoSendMessage(boolean autoSend) {
        Log.i(TAG ,"存储是否自动发送求救短信");
        // The "auto_send_message" file holds this flag under the key "message", which
        // getIsAutoSendMessage reads with a default of false.
        SharedPreferences preference = mContext.getSharedPreferences("auto_send_message", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("message" ,autoSend);
        editor.commit();
    }

    // 是否开启防狼自动发送求救短信，默认为false
    public boolean getIsAutoSendMessage() {
        SharedPreferences preference = mContext.getSharedPreferences("auto_send_message", Context.MODE_PRIVATE);
        boolean autoSend = preference.getBoolean("message" , false);
        return autoSend;
    }

    // 获取当前选择的模式
    public int getSelectedMode() {
        SharedPreferences preference = mContext.getSharedPreferences("select_mode", Context.MODE_PRIVATE);
        // -1 comes back when no mode has been stored; storeSelectedMode writes any index without
        // checking its range.
        int mode = preference.getInt("mode", -1);
        return mode;
    }

    // 存储当前选择的模式
    public void storeSelectedMode(int index) {
        SharedPreferences preference = mContext.getSharedPreferences("select_mode", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt("mode", index);
        editor.commit();
    }

    // 存储打开app的次数
    public void storeNumOpenApp() {
        Log.i(TAG ,"存储是否开启防狼警报");
        SharedPreferences preference = mContext.getSharedPreferences("open_times", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        // Reads the current count and writes it back increased by one. With nothing stored, the
        // first call writes 1.
        int times = getNumOpenApp();
        editor.putInt("times" ,times + 1);
        editor.commit();
    }

    // 获取打开app的次数
    public int getNumOpenApp() {
        SharedPreferences preference = mContext.getSharedPreferences("open_times", Context.MODE_PRIVATE);
        int times = preference.getInt("times" , 0);
        return times;
    }

	void activeLocation() {
		// The client is built only once; while it exists, later calls do nothing. The options turn
		// GPS on, select high-accuracy mode, ask for bd09ll coordinates with address details, and
		// skip device direction.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(mContext);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setCoorType("bd09ll");
			option.setIsNeedAddress(true);
			option.setNeedDeviceDirect(false);
			mLocationClient.setLocOption(option);
			mLocationClient.getLocOption().setScanSpan(10);
			mLocationClient.requestLocation();
		}
	}
	
	/**
	 * Holds the last accepted fix. It is replaced only when the latitude is above 0.1, so a failed
	 * callback leaves the previous value in place.
	 */
	public BDLocation mLocation = null;
	/**
	 * A non-null value means the listener is registered; startLocation checks it so the same
	 * client never registers twice.
	 */
	private MyLocationListenner myListener = null;
	/**
	 * If the client does not exist yet, this call builds it first. It then registers the
	 * listener, starts the client and requests a fix.
	 */
	public void startLocation() {
		Log.i(TAG ,"ClientManager 进入定位开始的方法");
		if(mLocationClient == null) {
			activeLocation();
		}
		if(myListener == null) {
			myListener = new MyLocationListenner();
			mLocationClient.registerLocationListener(myListener);
		}
		
		// The client is started only when it is not already running, but requestLocation runs on
		// every call, so each startLocation asks for a new fix.
		if(!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
		mLocationClient.requestLocation();
	}
	
	public void stopLoacation() {
		Log.i(TAG ,"ClientManager 进入定位结束的方法");
		// With no client this method does nothing. Otherwise it unregisters the listener and
		// clears it, so a later start registers a new one.
		if(mLocationClient != null) {

			if(myListener != null) {
				mLocationClient.unRegisterLocationListener(myListener);
			}
			
			myListener = null;
			mLocationClient.stop();
			// After this, the next startLocation rebuilds the client through activeLocation and
			// starts it in the same call.
			mLocationClient = null;

            Log.i(TAG ,"location : isStopped");
		}
	}
	
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				Log.i(TAG ,"位置 lan:"+ location.getLatitude() +"  lon:" + location.getLongitude() );
			}
			// A null location, or any latitude at or below 0.1 (for example 0.0), takes the fail
			// branch. Both branches call sendMessage, so each callback can send a text when a
			// contact is stored.
			if (location != null && location.getLatitude() > 0.1) {
				Log.i(TAG ,"定位完成一次");
				mLocation = location;
				// 定位完成一次
				ObserverData od = new ObserverData();
				od.what = CLIENT_LOCATION_FINISH;
				// Observable ignores notifyObservers unless setChanged was called first. Observers
				// receive the ObserverData as the second argument of update.
				setChanged();
				notifyObservers(od);

                // The message is the help text resource followed by the latitude and longitude of
                // the fix that was just stored.
                sendMessage(mContext.getResources().getString(R.string.text_help_message) + " 我的位置 - 纬度:" + mLocation.getLatitude() + " 经度:" + mLocation.getLongitude());
			} else {
                sendMessage(mContext.getResources().getString(R.string.text_help_message) + " 我的位置 - 获取失败");
                Log.i(TAG ,"定位失败一次");
                ObserverData od = new ObserverData();
                od.what = CLIENT_LOCATION_FAIL;
                setChanged();
                notifyObservers(od);
            }
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
