/*
 * Static path helper that joins segments through java.io.File, which normalizes separators.
 */
package com.pelneren.base.util;

import java.io.File;

/**
 * 基础工具方法。
 */
public class BaseUtilHelper {
	/**
	 * 按顺序拼接路径各段，段间只留一个分隔符，例如 {"/sdcard", "app/", "a.prop"} 得到 "/sdcard/app/a.prop"。
	 */
	public static String joinPath(String[] paths) {
		File file = null;
		for (String path : paths) {
			// A later segment that starts with a separator is still joined under the earlier path,
			// e.g. {"/a", "/b"} gives "/a/b".
			file = (file == null ? new File(path) : new File(file, path));
		}
		// An empty array gives the empty string.
		return file == null ? "" : file.getPath();
	}
}
