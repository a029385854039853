/*
 * Robolectric tests write through each encrypted storage class, check the raw file or preferences
 * for any plain key or value, then read back through the class. They cover SharedPreferencesCrypt
 * with its change listener, typed PropFileCrypt properties, PropFileCryptBackup restoring from
 * external storage, SettingFileCrypt and whole-file FileCrypt. Each test uses its own file name,
 * so the tests share only the application context.
 */
package com.pelneren.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.pelneren.base.crypt.FileCrypt;
import com.pelneren.base.crypt.PropFileCrypt;
import com.pelneren.base.crypt.PropFileCryptBackup;
import com.pelneren.base.crypt.SettingFileCrypt;
import com.pelneren.base.crypt.SharedPreferencesCrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Encrypted preferences, property files and setting files. */
@RunWith(RobolectricTestRunner.class)
public class CryptStorageTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	/**
	 * Reads a file's bytes as UTF-8 so a test can search the stored text for plaintext.
	 */
	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void sharedPreferencesCryptStoresCipherTextAndListenerGetsPlainKey() {
		SharedPreferencesCrypt prefs = new SharedPreferencesCrypt(mContext, "crypt_prefs", Context.MODE_PRIVATE);
		final List<String> changed = new ArrayList<String>();
		SharedPreferences.OnSharedPreferenceChangeListener listener = (p, key) -> changed.add(key);
		prefs.registerOnSharedPreferenceChangeListener(listener);
		// commit is synchronous, so the reads and listener checks that follow see the stored
		// values.
		prefs.edit().putString("contact", "13800138000").putInt("open_times", 3).commit();

		assertEquals("13800138000", prefs.getString("contact", null));
		assertEquals(3, prefs.getInt("open_times", 0));
		assertEquals("缺省", prefs.getString("missing", "缺省"));
		// The listener receives the plain key even though the stored key is encrypted.
		assertTrue(changed.contains("contact"));
		// Opened as ordinary SharedPreferences, the same file shows neither the key nor the value
		// in plain form.
		String raw = mContext.getSharedPreferences("crypt_prefs", Context.MODE_PRIVATE).getAll().toString();
		assertFalse(raw.contains("contact") || raw.contains("13800138000"));

		prefs.unregisterOnSharedPreferenceChangeListener(listener);
		// After unregistering, the only strong reference left is the local variable. Nulling it
		// and calling System.gc up to 20 times lets the assert pass only if nothing else still
		// holds the listener strongly.
		WeakReference<Object> unregistered = new WeakReference<Object>(listener);
		listener = null;
		for (int i = 0; i < 20 && unregistered.get() != null; i++) {
			System.gc();
		}
		assertNull(unregistered.get());
	}

	@Test
	public void propFileCryptIsSavedEncryptedAndLoadedAgain() throws Exception {
		File file = new File(mContext.getFilesDir(), "conf/app.prop");
		PropFileCrypt prop = new PropFileCrypt(file.getAbsolutePath());
		prop.setProperty("user", "小红");
		// setProperty is overloaded for strings, numbers and booleans, and getProperty returns the
		// type of its default.
		prop.setProperty("count", 12);
		prop.setProperty("enabled", true);
		// save succeeds even though the conf directory did not exist yet, and the raw file must
		// not contain the key name.
		assertTrue(prop.save());
		assertFalse(read(file).contains("user"));

		PropFileCrypt loaded = new PropFileCrypt(file.getAbsolutePath());
		assertTrue(loaded.load());
		assertEquals("小红", loaded.getProperty("user", "无"));
		assertEquals(12, loaded.getProperty("count", 0));
		assertTrue(loaded.getProperty("enabled", false));
		assertTrue(loaded.listPropertys().contains("user"));
		// missing value, and a string (stored encrypted) read as a number, give the default
		assertEquals("无", loaded.getProperty("missing", "无"));
		assertEquals(7L, loaded.getProperty("user", 7L));
	}

	@Test
	public void propFileCryptBackupRestoresTheLostLocalCopyFromTheExternalOne() throws Exception {
		// Saving writes files/backup.prop and a copy under girls/ on external storage; both are
		// checked below.
		PropFileCryptBackup backup = new PropFileCryptBackup(mContext, "girls", "backup.prop", true);
		backup.setProperty("uid", 4711L);
		backup.save();
		File local = new File(mContext.getFilesDir(), "backup.prop");
		File external = new File(Environment.getExternalStorageDirectory(), "girls/backup.prop");
		assertTrue(external.exists());
		// Deleting only the local copy leaves the external one as the sole source for the next
		// load.
		assertTrue(local.delete());

		PropFileCryptBackup again = new PropFileCryptBackup(mContext, "girls", "backup.prop", true);
		// load falls back to the external copy and writes the local file again, which a plain
		// PropFileCrypt then reads.
		again.load();
		assertEquals(4711L, again.getProperty("uid", 0L));
		PropFileCrypt restored = new PropFileCrypt(local.getAbsolutePath());
		restored.load();
		// getPropertyInter returns the stored text, so the long 4711 comes back as the string
		// "4711".
		assertEquals("4711", restored.getPropertyInter("uid"));
	}

	@Test
	public void settingFileCryptAndFileCryptKeepOnlyCipherTextOnDisk() throws Exception {
		// Both instances use the same name, mode and flags, so the second reads what the first
		// wrote; the file lives in the app's "setting" directory.
		SettingFileCrypt setting = new SettingFileCrypt(mContext, "setting.cfg", Context.MODE_PRIVATE, true, true);
		// setString persists at once: no save call is made before reopening.
		setting.setString("phone", "13800138000");
		SettingFileCrypt reopened = new SettingFileCrypt(mContext, "setting.cfg", Context.MODE_PRIVATE, true, true);
		assertEquals("13800138000", reopened.getString("phone", null));
		assertEquals("缺省", reopened.getString("missing", "缺省"));
		assertFalse(read(new File(mContext.getDir("setting", Context.MODE_PRIVATE), "setting.cfg")).contains("13800138000"));

		File file = new File(mContext.getFilesDir(), "data/whole.bin");
		// Bytes written to getOutputStream reach the disk only encrypted, on save. Load decrypts
		// the whole file, so getInputStream gives back the plain bytes.
		FileCrypt writer = new FileCrypt(file.getAbsolutePath());
		writer.getOutputStream().write("整个文件 whole file".getBytes(StandardCharsets.UTF_8));
		assertTrue(writer.save());
		assertFalse(read(file).contains("whole file"));
		FileCrypt reader = new FileCrypt(file.getAbsolutePath());
		assertTrue(reader.load());
		InputStream in = reader.getInputStream();
		// The test reads available() bytes in one call, relying on load having decrypted the whole
		// file.
		byte[] data = new byte[in.available()];
		in.read(data);
		assertEquals("整个文件 whole file", new String(data, StandardCharsets.UTF_8));
	}
}
