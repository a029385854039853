/*
 * Subclasses override the two hooks to transform stored text. inStrHook must give the same output
 * for the same input, because getString finds a key by hooking it again, and outStrHook must undo
 * inStrHook for values to round-trip.
 */
package com.pelneren.base.io;

import android.content.Context;

import java.io.File;

/**
 * 字符串设置文件，存放在 context.getDir("setting", dirMode) 目录下的 file 中（以 PropFile 保存）。
 * 键和值写入前经过 inStrHook，读出的值经过 outStrHook（默认原样）。
 * isForceFlush 为 true 时每次 setString 都写文件，否则需调用 flush()。
 */
public class SettingFile {
	private PropFile mProp;
	private boolean mIsForceFlush;

	public SettingFile(Context context, String file, int dirMode, boolean isForceFlush) {
		mProp = new PropFile(new File(context.getDir("setting", dirMode), file).getAbsolutePath());
		// A failed load is ignored, and the settings start empty.
		mProp.load();
		mIsForceFlush = isForceFlush;
	}

	protected String inStrHook(String val) {
		return val;
	}

	protected String outStrHook(String val) {
		return val;
	}

	/**
	 * 没有该项时返回 defValue。
	 */
	public String getString(String key, String defValue) {
		// The key is hooked the same way as in setString, so the lookup hits the stored entry.
		String val = mProp.getPropertyInter(inStrHook(key));
		return val == null ? defValue : outStrHook(val);
	}

	public void setString(String key, String value) {
		mProp.setPropertyInter(inStrHook(key), inStrHook(value));
		if (mIsForceFlush) {
			flush();
		}
	}

	/**
	 * 写入文件，失败返回 false。
	 */
	public boolean flush() {
		return mProp.save();
	}
}
