/*
 * Tests cover ListAdapter's list handling, UtilHelper's formatting, phone-number and day-interval
 * checks, and ThreadHandler's background thread. The time-zone test switches the default zone and
 * restores it in finally, so later tests keep the original zone.
 */
package com.pelneren.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.pelneren.girlsprotection.util.ThreadHandler;
import com.pelneren.girlsprotection.util.UtilHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** ListAdapter and the app's UtilHelper / ThreadHandler. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void listAdapterCopiesItsListAndIgnoresAnEmptyReplacement() {
		List<String> source = new ArrayList<String>(Arrays.asList("计程车内", "荒郊野外"));
		// An anonymous subclass is enough because only the list methods are exercised; getView is
		// never called.
		ListAdapter<String> adapter = new ListAdapter<String>(source, RuntimeEnvironment.getApplication()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return null;
			}
		};
		// The adapter took a copy: adding to the source afterwards leaves its count at 2. An index
		// past the end gives null rather than an exception.
		source.add("独自在家");
		assertEquals(2, adapter.getCount());
		assertEquals("荒郊野外", adapter.getItem(1));
		assertNull(adapter.getItem(2));

		// An empty list is ignored and the old data stays; a non-empty one replaces it, now with
		// three items.
		adapter.setDataList(Collections.<String>emptyList());
		assertEquals(2, adapter.getCount());
		adapter.setDataList(source);
		assertEquals("独自在家", adapter.getItem(2));
	}

	@Test
	public void utilHelperFormatsAndChecks() {
		// 3725 s is 1 h 2 min 5 s, and both formats pad each part to two digits. 512 bytes gives
		// 0.5K, 3145728 bytes is exactly 3M, and a negative size gives an empty string.
		assertEquals("01时02分05秒", UtilHelper.formatTimer(3725));
		assertEquals("01:02:05", UtilHelper.formatTimer2(3725));
		assertEquals("0.5K", UtilHelper.sizeToStr(512));
		assertEquals("3M", UtilHelper.sizeToStr(3145728));
		assertEquals("", UtilHelper.sizeToStr(-1));
		// Eleven digits pass as a phone number and ten do not.
		assertTrue(UtilHelper.isPhoneNum("13800138000"));
		assertFalse(UtilHelper.isPhoneNum("1380013800"));
		assertTrue(UtilHelper.isHaveChina("abc中"));
		// The result is the first date minus the second in whole days, here 2; an unparsable date
		// gives -1.
		assertEquals(2, UtilHelper.getIntervalDays("2024-03-03", "2024-03-01", "yyyy-MM-dd"));
		assertEquals(-1, UtilHelper.getIntervalDays("bad", "2024-03-01", "yyyy-MM-dd"));
	}

	@Test
	public void wholeDaysAcrossASpringForwardStayWhole() {
		TimeZone zone = TimeZone.getDefault();
		// In this zone the clocks move forward between the two dates, so that day has 23 hours,
		// yet the result must still be one whole day.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			assertEquals(1, UtilHelper.getIntervalDays("2024-03-11", "2024-03-10", "yyyy-MM-dd"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void threadHandlerRunsCallbacksOnItsOwnThread() throws Exception {
		final Thread[] ran = new Thread[1];
		final CountDownLatch done = new CountDownLatch(1);
		// The callback runs on ThreadHandler's own looper thread, not the main thread; the latch
		// waits up to 5 s for it.
		Handler handler = ThreadHandler.getInstans().getThreadHandler(msg -> {
			ran[0] = Thread.currentThread();
			done.countDown();
			return true;
		});
		handler.sendEmptyMessage(1);
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertNotSame(Looper.getMainLooper().getThread(), ran[0]);
	}
}
