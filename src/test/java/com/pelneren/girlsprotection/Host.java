/*
 * Prepares each test's sandbox and holds the steps the app tests share. start resets the statics
 * an earlier test left, registers each raw sound with a 500 ms duration, gives SmsManager an isms
 * binder and makes bindService hand out the one SoundPlayerService it creates. It must run before
 * main() or anything that calls ClientManager.getInstance. Every helper that acts or looks ends by
 * advancing the main looper a fixed time, so posted and delayed work has run when the test
 * asserts.
 */
package com.pelneren.girlsprotection;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ISms;
import com.pelneren.girlsprotection.service.SoundPlayerService;
import com.pelneren.girlsprotection.system.ClientManager;
import com.pelneren.girlsprotection.view.MyToast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The host's part that Android does and Robolectric does not: the four sounds known to MediaPlayer and
 * SoundPlayerService bound as Android would bind it, the phone's SMS service. Plus the few look-ups the app tests share.
 */
public final class Host {
	/**
	 * In grid order: the tests expect cell 0 to play sound_taxi and cell 3 to play sound_night.
	 */
	public static final int[] SOUNDS = { R.raw.sound_taxi, R.raw.sound_field, R.raw.sound_alone, R.raw.sound_night };

	private Host() {
	}

	/** A fresh host: the app's statics from an earlier test dropped, sounds known, service bindable. */
	public static SoundPlayerService start() {
		// Without this, getInstance would return the earlier test's manager with its observers
		// still attached.
		ReflectionHelpers.setStaticField(ClientManager.class, "instance", null);
		ReflectionHelpers.setStaticField(MyToast.class, "toast", null);
		Application app = RuntimeEnvironment.getApplication();
		for (int id : SOUNDS) {
			// the data source that MediaPlayer.create(context, resId) names under Robolectric
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id),
					new ShadowMediaPlayer.MediaInfo(500, 0));
		}
		// the phone's SMS service, which SmsManager.divideMessage asks for the subscription
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			@Override
			public IBinder asBinder() {
				return new Binder();
			}
		});
		// SmsManager.getDefault() is one object for the whole sandbox: forget an earlier test's message
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		SoundPlayerService service = Robolectric.setupService(SoundPlayerService.class);
		// The binder from onBind(null) is what the app's ServiceConnection receives, so the
		// activities and the test drive the same service object.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SoundPlayerService.class),
				service.onBind(null));
		return service;
	}

	/** MainActivity through its lifecycle, after the 1.2 s in which it shows the main screen. */
	public static ActivityController<MainActivity> main() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// 100 ms past the 1.2 s delay, so the main screen is up.
		idle(1300);
		return controller;
	}

	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The grid cell of mode i, as laid out now. */
	public static View cell(Activity main, int i) {
		// Lets pending layout land first; getChildAt counts only laid-out children, so i is a mode
		// index only while all four cells are on screen.
		idle(50);
		return ((GridView) main.findViewById(R.id.main_grid_model)).getChildAt(i);
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The drawable resource an ImageView shows. */
	public static int shown(View parent, int id) {
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	public static void click(View parent, int id) {
		parent.findViewById(id).performClick();
		idle(50);
	}

	/** Text of the latest MyToast, or null. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : text(toast.getView(), R.id.toast_text);
	}

	/** The activity that `from` started last, built through its lifecycle from that intent. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so each started activity can be
		// taken only once; a second call for it gives null and fails.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("not started: " + type.getSimpleName() + ", got " + intent);
		}
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle(50);
		return activity;
	}
}
