/*
 * Returns the text unchanged from decode; the key argument is never read, so callers get back
 * exactly what they pass in.
 */
package com.dorvivia.common.util;

/**
 * 替身：本库用 StringDecoder.decode(密文, 密钥) 隐藏它的字符串（原解码器未随代码提供）。
 * 隐藏的字符串保持隐藏：这里不解码任何内容，原样交回传入的文本。
 * 用到这些字符串的功能因此受限（例如 Intent 的键、文件名、命名空间都为空串）。
 */
public final class StringDecoder {

	private StringDecoder() {
	}

	public static String decode(String text, String key) {
		return text;
	}
}
