/*
 * Checks the SMS for help that the app sends to the stored contact when an alarm starts, both from
 * a play button on the main grid and from the notification switch. setUp rebuilds the host,
 * launches MainActivity and registers an observer on the ClientManager singleton that records each
 * ObserverData.what, so tests can assert which location outcomes were reported and how many.
 * Host.start must come first, since it drops the previous singleton and the observer must sit on
 * the new one. Robolectric's shadow SmsManager keeps only the last sent message, and that is what
 * the assertions read.
 */
package com.pelneren.girlsprotection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.SmsManager;

import com.pelneren.girlsprotection.data.ObserverData;
import com.pelneren.girlsprotection.service.SoundPlayerService;
import com.pelneren.girlsprotection.system.ClientManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
public class HelpMessageTest {
	static final String HELP = "我遇到危险了，请速来救我！";
	SoundPlayerService mService;
	MainActivity mMain;
	/**
	 * Outcome codes in arrival order; they are compared with List.of, so an extra or repeated
	 * report fails the test.
	 */
	final List<Integer> mHeard = new ArrayList<Integer>();

	@Before
	public void setUp() {
		mService = Host.start();
		mMain = Host.main().get();
		ClientManager.getInstance().addObserver(new Observer() {
			@Override
			public void update(Observable o, Object data) {
				mHeard.add(((ObserverData) data).what);
			}
		});
		ClientManager.getInstance().storeIsAutoSendMessage(true);
	}

	private ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	@Test
	public void whileAnAlarmPlaysEachFixSendsTheHelpTextWithThePosition() {
		ClientManager.getInstance().storeConnectPeople("", "13800138000");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.5);
		fix.setLongitude(114.25);
		// LocationClient.requestLocation takes the newer of the GPS and network locations by time;
		// none is known for network here, so this one is used.
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		// Host.click idles 50 ms, which runs the delivery LocationClient posts to the main looper,
		// so the message exists before the assertions.
		Host.click(Host.cell(mMain, 0), R.id.btn_model_cell_listen);
		ShadowSmsManager.TextSmsParams sent = sms().getLastSentTextMessageParams();
		assertEquals("13800138000", sent.getDestinationAddress());
		assertEquals(HELP + " 我的位置 - 纬度:30.5 经度:114.25", sent.getText());
		assertEquals(List.of(ClientManager.CLIENT_LOCATION_FINISH), mHeard);
	}

	@Test
	public void aFailedFixSendsWithoutThePosition_withNoContactNothingIsSent() {
		// With neither a contact nor a known location, the listener gets null: a failure is
		// reported and nothing is sent.
		Host.click(Host.cell(mMain, 0), R.id.btn_model_cell_listen);
		assertEquals(List.of(ClientManager.CLIENT_LOCATION_FAIL), mHeard);
		assertNull(sms().getLastSentTextMessageParams());

		ClientManager.getInstance().storeConnectPeople("", "13800138000");
		Host.click(Host.cell(mMain, 1), R.id.btn_model_cell_listen);
		assertEquals(HELP + " 我的位置 - 获取失败", sms().getLastSentTextMessageParams().getText());
		assertEquals(2, mHeard.size());
	}

	@Test
	public void theNotificationSwitchSendsTheHelpMessageAgainAfterStopAndStart() throws Exception {
		ClientManager.getInstance().storeConnectPeople("", "13800138000");
		ClientManager.getInstance().storeIsOpenAlert(true);
		mService.showNotify();
		Notification notification = shadowOf(mService).getLastForegroundNotification();
		notification.contentIntent.send();
		Host.idle(50);
		assertNotNull(sms().getLastSentTextMessageParams());
		sms().clearLastSentTextMessageParams();

		notification.contentIntent.send();
		Host.idle(50);
		notification.contentIntent.send();
		Host.idle(50);
		assertEquals("13800138000", sms().getLastSentTextMessageParams().getDestinationAddress());
	}
}
