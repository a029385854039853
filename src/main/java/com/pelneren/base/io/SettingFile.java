package com.pelneren.base.io;

import android.content.Context;

import com.pelneren.base.trace.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 字符串设置文件，存放在 context.getDir("setting", dirMode) 目录下的 file 中。
 * 键和值写入前经过 inStrHook，读出的值经过 outStrHook（默认原样）。
 * isForceFlush 为 true 时每次 setString 都写文件，否则需调用 flush()。
 */
public class SettingFile {
	private File mFile;
	private boolean mIsForceFlush;
	private Properties mProps = new Properties();

	public SettingFile(Context context, String file, int dirMode, boolean isForceFlush) {
		mFile = new File(context.getDir("setting", dirMode), file);
		mIsForceFlush = isForceFlush;
		load();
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
		String val = mProps.getProperty(inStrHook(key));
		return val == null ? defValue : outStrHook(val);
	}

	public void setString(String key, String value) {
		mProps.setProperty(inStrHook(key), inStrHook(value));
		if (mIsForceFlush) {
			flush();
		}
	}

	/**
	 * 写入文件，失败返回 false。
	 */
	public boolean flush() {
		OutputStream out = null;
		try {
			out = new FileOutputStream(mFile);
			mProps.store(out, null);
			return true;
		} catch (IOException e) {
			Logger.printStackTrace(e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Logger.printStackTrace(e);
				}
			}
		}
	}

	private void load() {
		if (!mFile.exists()) {
			return;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(mFile);
			mProps.load(in);
		} catch (IOException e) {
			Logger.printStackTrace(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Logger.printStackTrace(e);
				}
			}
		}
	}
}
