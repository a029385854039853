/*
 * Robolectric tests run real app screens to check the base classes. They confirm that @ViewInject
 * fills fields, including those inside custom views and fragments, and routes clicks to the method
 * it names. They also confirm that messages sent to an activity's mHandler reach process only
 * while the activity lives. Host.start prepares the app before each test.
 */
package com.pelneren.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.pelneren.girlsprotection.Host;
import com.pelneren.girlsprotection.MainActivity;
import com.pelneren.girlsprotection.R;
import com.pelneren.girlsprotection.activity.AddConnectActivity;
import com.pelneren.girlsprotection.activity.SettingActivity;
import com.pelneren.girlsprotection.activity.UserReviewActivity;
import com.pelneren.girlsprotection.fragment.MainFragment;
import com.pelneren.girlsprotection.view.LoadingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

/** The base classes through the app's own screens: @ViewInject and mHandler → process. */
@RunWith(RobolectricTestRunner.class)
public class BaseClassesTest {

	@Before
	public void startHost() {
		Host.start();
	}

	@Test
	public void activityAndViewFieldsAreInjectedAndClickReachesTheNamedMethod() {
		// setup drives create, start and resume, so injection has happened before the views are
		// looked up. setTip writing into the child text view shows that LoadingView's own fields
		// were injected.
		UserReviewActivity activity = Robolectric.buildActivity(UserReviewActivity.class).setup().get();
		LoadingView loading = activity.findViewById(R.id.user_review_activity_loading);
		loading.setTip("稍等");
		assertEquals("稍等", ((TextView) loading.findViewById(R.id.resource_watting_text)).getText().toString());

		activity.findViewById(R.id.user_review_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void handlerMessageReachesProcessUntilTheActivityIsDestroyed() {
		AddConnectActivity activity = Robolectric.buildActivity(AddConnectActivity.class).setup().get();
		// Message 101 makes AddConnectActivity finish itself in process, so isFinishing is the
		// visible sign that the message arrived.
		activity.mHandler.sendEmptyMessage(101);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());

		ActivityController<AddConnectActivity> closed = Robolectric.buildActivity(AddConnectActivity.class).setup();
		// Both a delayed message queued before destroy and one sent after it are dropped. Idling
		// past the 500 ms delay still leaves the activity unfinished.
		closed.get().mHandler.sendEmptyMessageDelayed(101, 500);
		closed.pause().stop().destroy();
		closed.get().mHandler.sendEmptyMessage(101);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(closed.get().isFinishing());
	}

	@Test
	public void fragmentActivityAndFragmentAreInjectedAndAClickReachesTheFragment() throws Exception {
		MainActivity activity = Host.main().get();
		Field mainLinear = MainActivity.class.getDeclaredField("mMainLinear");
		mainLinear.setAccessible(true);
		// mMainLinear is private, so reflection is used to check that injection filled a private
		// field of the activity.
		assertNotNull(mainLinear.get(activity));
		// The fragment is looked up by the exact tag it was added with.
		MainFragment fragment = (MainFragment) activity.getSupportFragmentManager().findFragmentByTag("MainFragemnt");

		fragment.getView().findViewById(R.id.main_btn_setting).performClick();
		assertEquals(SettingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
