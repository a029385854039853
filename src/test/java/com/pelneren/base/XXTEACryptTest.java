/*
 * Round-trips text through XXTEANative and the UtilsCrypt wrappers as raw bytes, standard Base64
 * and URL-safe Base64. It then checks that cut, too short, malformed or altered ciphertext never
 * gives back the plaintext.
 */
package com.pelneren.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.pelneren.base.crypt.UtilsCrypt;
import com.pelneren.base.crypt.XXTEANative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** XXTEA through the native library, and its error paths. */
@RunWith(RobolectricTestRunner.class)
public class XXTEACryptTest {
	private static final String TEXT = "紧急联系人 13800138000 >>>???";

	@Test
	public void bytesAndBothBase64FormsRoundTrip() {
		byte[] plain = TEXT.getBytes(StandardCharsets.UTF_8);
		byte[] sealed = UtilsCrypt.encryptStringToByte(TEXT);
		// The sealed bytes differ from the plaintext over its whole length, so the output is not
		// the text itself.
		assertFalse(Arrays.equals(plain, Arrays.copyOf(sealed, plain.length)));
		assertEquals(TEXT, UtilsCrypt.decryptStreamToString(new ByteArrayInputStream(sealed)));
		assertArrayEquals(plain, UtilsCrypt.decryptByteArray(UtilsCrypt.encryptByteArray(plain)));

		String standard = UtilsCrypt.encryptStr(TEXT);
		String safe = XXTEANative.encryptSafe(TEXT);
		// The URL-safe form equals the standard one with + and / replaced by - and _, and it
		// contains neither character.
		assertEquals(standard.replace('+', '-').replace('/', '_'), safe);
		assertFalse(safe.contains("/") || safe.contains("+"));
		assertEquals(TEXT, UtilsCrypt.decryptStr(standard));
		assertEquals(TEXT, XXTEANative.decryptSafe(safe));
	}

	@Test
	public void cutOrTamperedCiphertextDoesNotGiveThePlainText() {
		byte[] plain = TEXT.getBytes(StandardCharsets.UTF_8);
		byte[] sealed = XXTEANative.encrypt(plain);
		assertNull(XXTEANative.decrypt(Arrays.copyOf(sealed, sealed.length - 2)));
		assertNull(XXTEANative.decrypt(Arrays.copyOf(sealed, 4)));
		assertNull(UtilsCrypt.decryptStr("AAAA"));
		assertNull(XXTEANative.decryptSafe("AAAA"));

		// After one bit of a ciphertext byte is flipped, decrypt still returns bytes, but they are
		// not the original text.
		sealed[3] ^= 0x01;
		assertNotEquals(TEXT, new String(XXTEANative.decrypt(sealed), StandardCharsets.UTF_8));
	}
}
