/*
 * Robolectric tests walk the emergency-contact flow from the main screen into AddConnectActivity.
 * They cover typing or picking a number, saving it through ClientManager, and the confirmation
 * dialog that sends a help SMS. They also cover refusal of a bad number, skipping a repeat save,
 * deletion by saving an empty field, and the label shown back on the main screen. Each test opens
 * the screen with open(), acts through save or pick, and reads the label with label(), which
 * resumes the paused main activity.
 */
package com.pelneren.girlsprotection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.pelneren.girlsprotection.activity.AddConnectActivity;
import com.pelneren.girlsprotection.system.ClientManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {
	ActivityController<MainActivity> mMain;

	/** The phone's contacts: contact 7, 李四, with one mobile number; contact 8 with no number. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// A single-contact URI returns its id and has_phone_number, which is "1" only for id
			// 7. Every other query is treated as the phone-number lookup and returns a row only
			// for the selection "contact_id = 7".
			if (uri.getPath().startsWith("/contacts/")) {
				MatrixCursor c = new MatrixCursor(new String[] { "_id", "has_phone_number" });
				c.addRow(new Object[] { uri.getLastPathSegment(), "7".equals(uri.getLastPathSegment()) ? "1" : "0" });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { "data1", "display_name" });
			if ("contact_id = 7".equals(selection)) {
				c.addRow(new Object[] { "13912345678", "李四" });
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		// Host.start prepares the app, and Host.main gives the main activity controller that every
		// helper below uses.
		Host.start();
		mMain = Host.main();
	}

	/**
	 * Clicks the contact cell on the main screen, pauses main as leaving it would, and returns the
	 * started AddConnectActivity.
	 */
	private AddConnectActivity open() {
		Host.click(mMain.get().findViewById(R.id.main_add_connect), R.id.main_add_connect);
		mMain.pause();
		return Host.next(mMain.get(), AddConnectActivity.class);
	}

	/**
	 * Types the number into the field and clicks save through the screen's decor view.
	 */
	private void save(AddConnectActivity screen, String number) {
		((EditText) screen.findViewById(R.id.add_connect_editText)).setText(number);
		Host.click(screen.getWindow().getDecorView(), R.id.add_connect_save);
	}

	/**
	 * Opens the picker and answers it with RESULT_OK and the given contact's URI in place of the
	 * phone's contact picker.
	 */
	private void pick(AddConnectActivity screen, String contact) {
		Host.click(screen.getWindow().getDecorView(), R.id.add_connect_add_btn);
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contact)));
	}

	/**
	 * Resumes main so it shows the current contact, then reads the label text.
	 */
	private String label() {
		mMain.resume();
		return Host.text(mMain.get().findViewById(R.id.main_add_connect), R.id.main_tv_connect_people);
	}

	@Test
	public void aTypedNumberIsSavedAndShown_tryItStartsLocationAndSendsTheHelpMessage() {
		AddConnectActivity screen = open();
		save(screen, "13800138000");
		// Once saved, the number is held by ClientManager, and a toast confirms the addition.
		assertEquals("13800138000", ClientManager.getInstance().getConnectPeopleNumberOnlyString());
		assertEquals("13800138000已经添加为紧急联系人", Host.toast());

		// Saving opens a dialog; confirming it sends the help SMS to the saved number.
		Host.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message_send_ok);
		assertEquals("13800138000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		// The screen finishes after a delay, so the looper is idled 500 ms before isFinishing is
		// checked.
		Host.idle(500);
		assertTrue(screen.isFinishing());
		assertEquals("13800138000", label());
	}

	@Test
	public void aContactPickedFromThePhoneIsSavedWithItsName() {
		// Registers the fake Contacts provider under the contacts authority so the picked URI
		// resolves to it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		AddConnectActivity screen = open();
		Host.click(screen.getWindow().getDecorView(), R.id.add_connect_add_btn);
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());

		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		// The field shows the contact's name followed by its number, and that combined text is
		// what gets saved and shown.
		assertEquals("李四13912345678", ((EditText) screen.findViewById(R.id.add_connect_editText)).getText().toString());
		Host.click(screen.getWindow().getDecorView(), R.id.add_connect_save);
		assertEquals("李四13912345678", label());
	}

	@Test
	public void aShortNumberIsRefused_theSameNumberIsNotStoredAgain_anEmptyOneDeletesTheContact() {
		AddConnectActivity screen = open();
		// Ten digits are refused with an error toast and nothing is stored, so the accessor still
		// gives the placeholder label.
		save(screen, "1380013800");
		assertEquals("您输入的手机号码有误", Host.toast());
		assertEquals("添加联系人", ClientManager.getInstance().getConnectPeopleNumberOnlyString());

		save(screen, "13800138000");
		Dialog dialog = ShadowDialog.getLatestDialog();
		int toasts = ShadowToast.shownToastCount();
		// Saving the same number again opens no new dialog and shows no new toast.
		save(screen, "13800138000");
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertEquals(toasts, ShadowToast.shownToastCount());

		// An empty field deletes the stored contact, and the screen closes only after a delay.
		save(screen, "");
		assertEquals("已经删除了联系人", Host.toast());
		assertEquals("添加联系人", ClientManager.getInstance().getConnectPeopleNumberOnlyString());
		assertFalse(screen.isFinishing());
		Host.idle(500);
		assertTrue(screen.isFinishing());
		assertEquals("添加联系人", label());
	}

	@Test
	public void aPickedContactIsDeletedWhenTheFieldIsClearedAndSaved() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		AddConnectActivity screen = open();
		// A contact is picked and saved first, so the empty save below deletes one that came from
		// the picker.
		pick(screen, "7");
		Host.click(screen.getWindow().getDecorView(), R.id.add_connect_save);
		save(screen, "");
		assertEquals("添加联系人", ClientManager.getInstance().getConnectPeopleNumberOnlyString());
	}

	@Test
	public void aContactWithoutANumberPickedAfterAnotherSavesNoNumber() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		AddConnectActivity screen = open();
		pick(screen, "7");
		// Contact 8 has no number, so the field gets a notice text instead; saving it stores no
		// number, even though contact 7 was picked before.
		pick(screen, "8");
		assertEquals("该联系人没有手机号码", ((EditText) screen.findViewById(R.id.add_connect_editText)).getText().toString());
		Host.click(screen.getWindow().getDecorView(), R.id.add_connect_save);
		assertEquals("添加联系人", ClientManager.getInstance().getConnectPeopleNumberOnlyString());
	}
}
