/*
 * Encrypts and decrypts bytes and UTF-8 text by packing the data into an int array and passing it
 * to native routines from the "xxtea" library. The byte methods do the core work. encrypt prepares
 * the input with XXTEACommon.fillTempCode before packing it. decrypt unpacks the words and then
 * undoes that preparation with delTempCode. The String methods wrap the byte methods, encoding
 * text as UTF-8 and the ciphertext as Base64. There are two Base64 pairs: encrypt/decrypt and
 * encryptSafe/decryptSafe.
 */
package com.pelneren.base.crypt;

import com.pelneren.shadow.annotation.ShadowClass;

import java.io.UnsupportedEncodingException;

@ShadowClass
public class XXTEANative {
	static { System.loadLibrary("xxtea"); }
	/**
	 * The result is read back from the same array afterwards, so the native code works in place; a
	 * return of 0 means success and any other value makes the caller return null.
	 */
	private static native int encode(int[] code);

	private static native int decode(int[] code);



	public static byte[] encrypt(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		byte[] ndata = XXTEACommon.fillTempCode(data);
		// An empty prepared array is returned as it is and is not passed to the native code.
		if (ndata.length == 0) {
			return ndata;
		}
		int[] code = XXTEACommon.toIntArray(ndata);

		int ret = encode(code);

		if (ret != 0) {
			return null;
		}

		return XXTEACommon.toByteArray(code);
	}

	public static byte[] decrypt(byte[] data) {
		// Ciphertext must be whole 32-bit words and at least two of them: a length of 12 passes
		// (12 & 3 is 0), while 10 (10 & 3 is 2) or 4 (below 8) gives null.
		if (data == null || data.length < 8 || (data.length & 0x3) != 0) {
			return null;
		}
		int[] code = XXTEACommon.toIntArray(data);

		int ret = decode(code);
		if (ret != 0) {
			return null;
		}

		byte[] decryptResult = XXTEACommon.toByteArray(code);
		return XXTEACommon.delTempCode(decryptResult);
	}

	/**
	 * encrypt the text , the default charset is UTF-8
	 * 
	 * @param data
	 *            src text
	 * @return encrypted text
	 */
	public static String encrypt(String data) {
		if (data == null) {
			return null;
		}
		// Empty text maps to empty text here, whereas encrypt(byte[]) returns null for an empty
		// array.
		if (data.equals("")) {
			return "";
		}

		byte[] dd;
		try {
			dd = data.getBytes("utf-8");

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return null;
		}

		byte[] result = encrypt(dd);
		return XXTEACommon.encryptBase64(result);
	}

	/**
	 * decrypt the text , the default charset is UTF-8
	 * 
	 * @param data
	 *            src text
	 * @return decrypted text
	 */
	public static String decrypt(String data) {
		if (data == null) {
			return null;
		}
		if (data.equals("")) {
			return "";
		}

		// If decoding yields null or fewer than 8 bytes, decrypt(byte[]) returns null and so does
		// this method.
		byte[] decryptFrom = XXTEACommon.decryptBase64(data);
		byte[] decryptByte = decrypt(decryptFrom);
		if (decryptByte == null) {
			return null;
		}
		try {
			return new String(decryptByte, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * encrypt the text , the default charset is UTF-8
	 * 
	 * @param data
	 *            src text
	 * @return encrypted text
	 */
	public static String encryptSafe(String data) {
		if (data == null) {
			return null;
		}
		if (data.equals("")) {
			return "";
		}

		byte[] dd;
		try {
			dd = data.getBytes("utf-8");

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return null;
		}

		byte[] result = encrypt(dd);
		// The output is meant for decryptSafe, which decodes with the matching decryptBase64Safe.
		return XXTEACommon.encryptBase64Safe(result);
	}

	/**
	 * decrypt the text ,This text is encrypted by
	 * {@link #encryptSafe(String)}
	 */
	public static String decryptSafe(String data) {
		if (data == null) {
			return null;
		}
		if (data.equals("")) {
			return "";
		}

		byte[] decryptFrom = XXTEACommon.decryptBase64Safe(data);
		byte[] decryptByte = decrypt(decryptFrom);
		if (decryptByte == null) {
			return null;
		}
		try {
			return new String(decryptByte, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}
}
