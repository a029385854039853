/*
 * Drives MainActivity and SoundPlayerService together: the four-mode grid, play and pause with the
 * torch, choosing a mode, the notification quick switch, and the menu and back keys. Each test
 * gets a fresh host from Host.start and then launches the activity, whose play and select buttons
 * act on the service that Host bound. State the UI does not show is read from the service's
 * fields, partly by reflection on the private names mCamera and mLocationClient, so renaming those
 * fields breaks these tests.
 */
package com.pelneren.girlsprotection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.View;

import com.pelneren.girlsprotection.activity.SettingActivity;
import com.pelneren.girlsprotection.activity.ShareActivity;
import com.pelneren.girlsprotection.service.SoundPlayerService;
import com.pelneren.girlsprotection.system.ClientManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	SoundPlayerService mService;

	@Before
	public void setUp() {
		mService = Host.start();
	}

	private MainActivity launch() {
		return Host.main().get();
	}

	/** Taps the quick switch of the notification the service shows. */
	private void tapNotification() throws Exception {
		// showNotify must have run first; otherwise there is no foreground notification and this
		// line throws.
		Notification notification = shadowOf(mService).getLastForegroundNotification();
		notification.contentIntent.send();
		Host.idle(50);
	}

	@Test
	public void startShowsTheFourModesTheSelectedOneAndTheContact_andCountsTheOpening() {
		MainActivity main = launch();
		// Names expected in grid order: in a taxi, in the wilds, alone at home, walking alone at
		// night.
		String[] names = { "计程车内", "荒郊野外", "独自在家", "独自走夜路" };
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], Host.text(Host.cell(main, i), R.id.tv_model_cell_name));
			assertEquals(R.drawable.play, Host.shown(Host.cell(main, i), R.id.btn_model_cell_listen));
		}
		// On a fresh start, mode 0 shows its own selected image and the others show the plain
		// choice image.
		assertEquals(R.drawable.taxt_choice, Host.shown(Host.cell(main, 0), R.id.btn_model_cell_select));
		assertEquals(R.drawable.choice, Host.shown(Host.cell(main, 1), R.id.btn_model_cell_select));
		assertEquals("添加联系人", Host.text(main.findViewById(R.id.main_add_connect), R.id.main_tv_connect_people));
		// One launch in a fresh sandbox gives an open count of 1, and the back-key tests rely on
		// this count.
		assertEquals(1, main.getSharedPreferences("open_times", Context.MODE_PRIVATE).getInt("times", 0));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void bothRowsOfTheGridShowWholeAtXhdpi() {
		MainActivity main = launch();
		View grid = main.findViewById(R.id.main_grid_model);
		int[] at = new int[2];
		grid.getLocationInWindow(at);
		int gridBottom = at[1] + grid.getHeight();
		for (int i = 2; i < 4; i++) {
			View cell = Host.cell(main, i);
			// getBottom is relative to the grid, so it is compared with the grid's height; the
			// buttons are compared in window coordinates instead.
			assertTrue(cell.getBottom() <= grid.getHeight());
			for (int id : new int[] { R.id.btn_model_cell_listen, R.id.btn_model_cell_select }) {
				View button = cell.findViewById(id);
				button.getLocationInWindow(at);
				assertTrue(at[1] + button.getHeight() <= gridBottom);
			}
		}
	}

	@Test
	public void playLoopsTheModesSoundAndFlashesTheTorch_pauseStopsBoth() {
		MainActivity main = launch();
		Host.click(Host.cell(main, 3), R.id.btn_model_cell_listen);
		assertTrue(mService.isSoundPlaying());
		assertEquals(R.raw.sound_night, mService.currentPlaySoundId);
		assertEquals(R.drawable.pause, Host.shown(Host.cell(main, 3), R.id.btn_model_cell_listen));
		// 850 ms is past the 500 ms duration Host gave each sound, so a sound that is still
		// playing must be looping.
		Host.idle(850);
		assertTrue("loops past its 0.5 s", mService.isSoundPlaying());
		Camera camera = ReflectionHelpers.getField(mService, "mCamera");
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

		Host.click(Host.cell(main, 3), R.id.btn_model_cell_listen);
		assertFalse(mService.isSoundPlaying());
		// Pausing clears the camera field as well as stopping the sound.
		assertNull(ReflectionHelpers.getField(mService, "mCamera"));
		assertEquals(R.drawable.play, Host.shown(Host.cell(main, 3), R.id.btn_model_cell_listen));
	}

	/** A camera that another app holds: each change of its parameters throws. */
	@Implements(Camera.class)
	public static class HeldCamera extends ShadowCamera {
		@Implementation
		protected void setParameters(Camera.Parameters parameters) {
			throw new RuntimeException("setParameters failed");
		}
	}

	@Test
	@Config(shadows = HeldCamera.class)
	public void aFlashCallThatThrowsReleasesTheCamera() {
		MainActivity main = launch();
		Host.click(Host.cell(main, 3), R.id.btn_model_cell_listen);
		// Taken right after play starts, so the object checked is the one the service opened.
		Camera camera = ReflectionHelpers.getField(mService, "mCamera");
		Host.idle(850);
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void selectingAModeIsStoredShownAndPlayedByTheNotificationSwitch_unselectingClearsIt() throws Exception {
		MainActivity main = launch();
		Host.click(Host.cell(main, 3), R.id.btn_model_cell_select);
		// Mode indices match the grid cells; -1 means none is selected, as the end of this test
		// shows.
		assertEquals(3, ClientManager.getInstance().getSelectedMode());
		assertEquals(R.drawable.night_choice, Host.shown(Host.cell(main, 3), R.id.btn_model_cell_select));
		assertEquals(R.drawable.choice, Host.shown(Host.cell(main, 0), R.id.btn_model_cell_select));

		ClientManager.getInstance().storeIsOpenAlert(true);
		mService.showNotify();
		tapNotification();
		// The switch plays the selected mode's sound, not mode 0's.
		assertEquals(R.raw.sound_night, mService.currentPlaySoundId);

		Host.click(Host.cell(main, 3), R.id.btn_model_cell_select);
		assertEquals(-1, ClientManager.getInstance().getSelectedMode());
		assertEquals(R.drawable.choice, Host.shown(Host.cell(main, 3), R.id.btn_model_cell_select));
	}

	@Test
	public void notificationSwitchStartsTheAlarmAndLocation_theGridFollows_aSecondTapStopsBoth() throws Exception {
		MainActivity main = launch();
		ClientManager.getInstance().storeIsOpenAlert(true);
		mService.showNotify();
		tapNotification();
		assertTrue(mService.isSoundPlaying());
		assertEquals(R.raw.sound_taxi, mService.currentPlaySoundId);
		// The location client exists only while the alarm started by the switch runs: it is set on
		// the first tap and null after the second.
		assertNotNull(ReflectionHelpers.getField(ClientManager.getInstance(), "mLocationClient"));
		assertEquals(R.drawable.pause, Host.shown(Host.cell(main, 0), R.id.btn_model_cell_listen));

		tapNotification();
		assertFalse(mService.isSoundPlaying());
		assertNull(ReflectionHelpers.getField(ClientManager.getInstance(), "mLocationClient"));
		assertEquals(R.drawable.play, Host.shown(Host.cell(main, 0), R.id.btn_model_cell_listen));
	}

	@Test
	public void menuKeyOpensSettings_backClosesTheAppAfterTheFirstLaunch() {
		// A first launch, run through to destroy, takes the open count to 1, so the launch below
		// is the second and back closes the app.
		Host.main().pause().stop().destroy();
		MainActivity main = launch();
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Host.next(main, SettingActivity.class);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void backOnTheFirstLaunchOpensShareAndKeepsTheApp() {
		MainActivity main = launch();
		// On the first launch, back starts ShareActivity instead; Host.next fails if anything else
		// was started.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.next(main, ShareActivity.class);
		assertFalse(main.isFinishing());
	}
}
