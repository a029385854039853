/*
 * Moves text between UTF-8 strings and encrypted bytes. encryptStringToByte encodes and then
 * encrypts; decryptStreamToString reads a whole stream, decrypts it and then decodes it. The
 * one-argument forms turn encryption on, and the last four methods pass straight to XXTEANative.
 */
package com.pelneren.base.crypt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class UtilsCrypt {
	/**
	 * Reads to the end of the stream in 4096-byte chunks; the stream is left open for the caller
	 * to close.
	 */
	private static byte[] inputStreamToByte(InputStream in) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[4096];
		int count = -1;
		while ((count = in.read(data, 0, data.length)) != -1) {
			outStream.write(data, 0, count);
		}
		return outStream.toByteArray();
	}
	
	public static byte[] encryptStringToByte(String str) {
		return encryptStringToByte(str, true);
	}
	
	/**
	 * Returns null for a null string; with isEnable false, the result is the plain UTF-8 bytes.
	 */
	public static byte[] encryptStringToByte(String str, boolean isEnable) {
		byte[] bytes = null;
		
		if (str == null) 
			return null;
		
		try {
			bytes = str.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		
		if (isEnable) {
			bytes = XXTEANative.encrypt(bytes);
		}
		
		return bytes;
	}
	
	public static String decryptStreamToString(InputStream inStream) {
		return decryptStreamToString(inStream, true);
	}
	
	public static String decryptStreamToString(InputStream inStream, boolean isEnable) {
		String result = null;
		byte[] data;
		byte[] deData;
		try {
			data = inputStreamToByte(inStream);
			
			deData = data;
			if (isEnable) {
				deData = XXTEANative.decrypt(data);
			}
			
			// A null decryption result or an IOException makes the method return null.
			if (deData == null) 
				return null;
			
			result = new String(deData, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/*加密*/
	public static String encryptStr(String str) {
		return XXTEANative.encrypt(str);
	}
	/*解密*/
	public static String decryptStr(String str) {
		return XXTEANative.decrypt(str);
	}
	/*加密*/
	public static byte[] encryptByteArray(byte[] data) {
		return XXTEANative.encrypt(data);
	}
	/*解密*/
	public static byte[] decryptByteArray(byte[] data) {
		return XXTEANative.decrypt(data);
	}
}
