/*
 * Covers SettingActivity and the screens reached from it or from the main screen: the two
 * switches, version and about, the update check, feedback, the handbook and sharing. Each test
 * opens settings through the main screen's button and Host.next, so the main activity stays behind
 * it. The update check runs on its own thread and takes its source from the system property
 * update.source.url, which updateSource points at a temp file holding the latest version code.
 * checkUpdate waits for that thread and then runs what it posted to the main looper.
 */
package com.pelneren.girlsprotection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelneren.girlsprotection.activity.HandBookActivity;
import com.pelneren.girlsprotection.activity.SettingActivity;
import com.pelneren.girlsprotection.activity.ShareActivity;
import com.pelneren.girlsprotection.activity.UserReviewActivity;
import com.pelneren.girlsprotection.service.SoundPlayerService;
import com.pelneren.girlsprotection.system.ClientManager;
import com.umeng.fb.model.Conversation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	SoundPlayerService mService;
	MainActivity mMain;

	@Before
	public void setUp() {
		mService = Host.start();
		mMain = Host.main().get();
	}

	@After
	public void tearDown() {
		// System properties outlive the test, so a leftover source would change a later check; the
		// no-source case relies on the property being absent.
		System.clearProperty("update.source.url");
	}

	private SettingActivity settings() {
		Host.click(mMain.getWindow().getDecorView(), R.id.main_btn_setting);
		return Host.next(mMain, SettingActivity.class);
	}

	/**
	 * A tap at (5,5): down, then up with the same time; flipping twice returns the switch to off.
	 */
	private static void flip(View mySwitch) {
		long t = SystemClock.uptimeMillis();
		mySwitch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		mySwitch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void aCancelledTouchOnASwitchLeavesItAsItWas() {
		View mySwitch = settings().findViewById(R.id.setting_desk_tool_switch_btn);
		long t = SystemClock.uptimeMillis();
		mySwitch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Cancel instead of up ends the touch without a click, so the alert setting stays off.
		mySwitch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 5, 5, 0));
		assertFalse(ClientManager.getInstance().getIsAlertOpened());
	}

	/** Clicks check-for-updates, runs meanwhile, waits for the check's thread, then runs the result it posted. */
	private static void checkUpdate(View root, Runnable meanwhile) throws InterruptedException {
		// A snapshot of live threads, so the thread the click starts can be told apart afterwards.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		root.findViewById(R.id.setting_update_view).performClick();
		meanwhile.run();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only new threads with a default "Thread-" name are joined, leaving Robolectric's and
			// the JVM's own threads alone; each wait stops after 10 s.
			if (!before.contains(t) && t.getName().startsWith("Thread-")) {
				t.join(10000);
			}
		}
		// The result is posted to the main looper, so nothing shows until this idle runs it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void updateSource(String latestVersionCode) throws Exception {
		File file = File.createTempFile("latest", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), latestVersionCode.getBytes(StandardCharsets.UTF_8));
		// A file URI, so the check reads the local temp file.
		System.setProperty("update.source.url", file.toURI().toString());
	}

	@Test
	public void switchesShowTheNotificationAndStoreAutoSend_versionAndAboutShowTheVersion() {
		SettingActivity screen = settings();
		flip(screen.findViewById(R.id.setting_desk_tool_switch_btn));
		assertTrue(ClientManager.getInstance().getIsAlertOpened());
		assertNotNull(shadowOf(mService).getLastForegroundNotification());
		flip(screen.findViewById(R.id.setting_desk_tool_switch_btn));
		assertFalse(ClientManager.getInstance().getIsAlertOpened());
		// Turning the alert off takes the service out of the foreground.
		assertTrue(shadowOf(mService).isForegroundStopped());

		flip(screen.findViewById(R.id.setting_send_message_switch_btn));
		assertTrue(ClientManager.getInstance().getIsAutoSendMessage());
		assertEquals("当前版本：1.0", Host.text(screen.getWindow().getDecorView(), R.id.setting_version));

		Host.click(screen.getWindow().getDecorView(), R.id.setting_about);
		assertEquals("当前版本号：1.0", Host.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.client_version));
	}

	@Test
	public void checkForUpdatesShowsTheToastOfEachResult() throws Exception {
		final View root = settings().getWindow().getDecorView();
		// Each case holds the latest version code, or null for no source, and the expected toast:
		// 2 is newer than the installed 1.0, 1 is not, and no source counts as a network failure.
		String[][] cases = { { "2", "发现最新版本" }, { "1", "已是最新版本" }, { null, "网络异常，检查更新失败" } };
		for (String[] c : cases) {
			if (c[0] == null) {
				System.clearProperty("update.source.url");
			} else {
				updateSource(c[0]);
			}
			checkUpdate(root, new Runnable() {
				@Override
				public void run() {
					// Runs right after the click, while the check is still in progress, so the
					// loading view must already be visible.
					assertEquals(View.VISIBLE, root.findViewById(R.id.settings_activity_loading).getVisibility());
				}
			});
			assertEquals(c[1], Host.toast());
			// Each result, good or failed, hides the loading view again.
			assertEquals(View.GONE, root.findViewById(R.id.settings_activity_loading).getVisibility());
		}
	}

	@Test
	public void aLateUpdateResultAfterTheScreenClosedIsDropped() throws Exception {
		updateSource("2");
		final SettingActivity screen = settings();
		View root = screen.getWindow().getDecorView();
		checkUpdate(root, new Runnable() {
			@Override
			public void run() {
				// Back while the check runs finishes the screen; the result that arrives
				// afterwards must show no toast and must leave the loading view as it was,
				// visible.
				screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		});
		assertTrue(screen.isFinishing());
		assertNull(Host.toast());
		assertEquals(View.VISIBLE, root.findViewById(R.id.settings_activity_loading).getVisibility());
	}

	private UserReviewActivity feedback() {
		SettingActivity settings = settings();
		Host.click(settings.getWindow().getDecorView(), R.id.id_setting_feedback);
		return Host.next(settings, UserReviewActivity.class);
	}

	private static void send(UserReviewActivity screen, String text) {
		((EditText) screen.findViewById(R.id.user_review_editText)).setText(text);
		Host.click(screen.getWindow().getDecorView(), R.id.user_review_send);
	}

	@Test
	public void feedbackGoesToTheFeedbackServiceAndTheScreenCloses() throws Exception {
		UserReviewActivity screen = feedback();
		send(screen, "按钮再大一点");
		assertEquals("发送成功", Host.toast());
		// Conversation.sync appends each unsent reply, escaped and followed by a newline, to this
		// file in the files dir; the sandbox starts without the file, so it holds only this reply.
		File sent = new File(screen.getFilesDir(), Conversation.USER_REPLY_FILE);
		assertEquals("按钮再大一点\n", new String(Files.readAllBytes(sent.toPath()), StandardCharsets.UTF_8));
		// 1.5 s of main-looper time lets the delayed close run.
		Host.idle(1500);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void anEmptyFeedbackShowsAToastAndLeavesTheLoadingViewHidden() {
		UserReviewActivity screen = feedback();
		// Text made only of whitespace counts as empty.
		send(screen, "  ");
		assertEquals("请输入内容哦", Host.toast());
		assertEquals(View.GONE, screen.findViewById(R.id.user_review_activity_loading).getVisibility());
		Host.idle(1500);
		assertFalse(screen.isFinishing());
	}

	@Test
	public void handbookAndShareOpenAndTheirButtonsWork() {
		SettingActivity settings = settings();
		Host.click(settings.getWindow().getDecorView(), R.id.setting_note);
		HandBookActivity book = Host.next(settings, HandBookActivity.class);
		// Depends on the handbook layout: the content root's first child, then its second child,
		// then that one's first child, a TextView.
		ViewGroup page = (ViewGroup) ((ViewGroup) book.findViewById(android.R.id.content)).getChildAt(0);
		TextView text = (TextView) ((ViewGroup) page.getChildAt(1)).getChildAt(0);
		assertEquals(book.getString(R.string.hand_book_content_value_1_1), text.getText().toString());
		Host.click(book.getWindow().getDecorView(), R.id.hand_book_back);
		assertTrue(book.isFinishing());

		Host.click(mMain.getWindow().getDecorView(), R.id.main_btn_share);
		ShareActivity share = Host.next(mMain, ShareActivity.class);
		Host.click(share.getWindow().getDecorView(), R.id.share_ok);
		// Share wraps an ACTION_SEND of plain text in a chooser and finishes.
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(share.getString(R.string.client_share_content), send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(share.isFinishing());

		Host.click(mMain.getWindow().getDecorView(), R.id.main_btn_share);
		share = Host.next(mMain, ShareActivity.class);
		Host.click(share.getWindow().getDecorView(), R.id.share_cancel);
		assertTrue(share.isFinishing());
		// Cancel finishes without starting anything.
		assertNull(shadowOf(share).getNextStartedActivity());
	}
}
