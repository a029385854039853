/*
 * Wraps a Properties table tied to one file path. The typed getters parse the stored text and fall
 * back to the given default. The typed setters store String.valueOf, so a value written as int,
 * long or boolean reads back through the matching getter. load replaces the table only after a
 * complete, successful read.
 */
package com.pelneren.base.io;

import com.pelneren.base.trace.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * 键值配置文件：load() 从文件读入，save() 写回文件，其间的读写只在内存中。
 * 各类型的读写都直接作用于存储的文本，互不调用（子类可分别覆盖它们）。
 */
public class PropFile {
	private String mFile;
	private Properties mProps = new Properties();

	public PropFile(String file) {
		mFile = file;
	}

	/**
	 * 读入文件内容；文件不存在时为空配置。读取失败返回 false。
	 */
	public boolean load() {
		File file = new File(mFile);
		if (!file.exists()) {
			// A missing file counts as success and keeps the current table, so values set in
			// memory survive this call.
			return true;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			Properties props = new Properties();
			props.load(in);
			// Swapped in only after the read succeeds, so a file that fails midway leaves the
			// previous contents untouched.
			mProps = props;
			return true;
		} catch (IOException e) {
			Logger.printStackTrace(e);
			return false;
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

	/**
	 * 写回文件，缺少的目录会被创建。写入失败返回 false。
	 */
	public boolean save() {
		File file = new File(mFile);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			// The mkdirs result is not checked; if the directory still does not exist, the
			// FileOutputStream throws and save returns false.
			parent.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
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

	public String getProperty(String key, String defValue) {
		return mProps.getProperty(key, defValue);
	}

	/**
	 * 没有该项或不是数字时返回 defValue。
	 */
	public int getProperty(String key, int defValue) {
		String val = mProps.getProperty(key);
		try {
			if (val != null) {
				// E.g. "42" gives 42, while "4.2", " 42" or a number above Integer.MAX_VALUE
				// throws and keeps defValue.
				defValue = Integer.parseInt(val);
			}
		} catch (NumberFormatException e) {
		}
		return defValue;
	}

	public long getProperty(String key, long defValue) {
		String val = mProps.getProperty(key);
		try {
			if (val != null) {
				// Same rule as the int version with long range: "3000000000" parses here but not
				// in the int getter.
				defValue = Long.parseLong(val);
			}
		} catch (NumberFormatException e) {
		}
		return defValue;
	}

	/**
	 * 只认 "true" / "false"（不分大小写），其他文本返回 defValue。
	 */
	public boolean getProperty(String key, boolean defValue) {
		String val = mProps.getProperty(key);
		// equalsIgnoreCase accepts null, so a missing key also falls through to defValue.
		if ("true".equalsIgnoreCase(val)) {
			return true;
		} else if ("false".equalsIgnoreCase(val)) {
			return false;
		}
		return defValue;
	}

	public void setProperty(String key, String value) {
		mProps.setProperty(key, value);
	}

	public void setProperty(String key, int value) {
		mProps.setProperty(key, String.valueOf(value));
	}

	public void setProperty(String key, long value) {
		mProps.setProperty(key, String.valueOf(value));
	}

	public void setProperty(String key, boolean value) {
		// Stores "true" or "false", which the boolean getter reads back.
		mProps.setProperty(key, String.valueOf(value));
	}

	public void delProperty(String key) {
		// Removing an absent key does nothing.
		mProps.remove(key);
	}

	public boolean haveProperty(String key) {
		return mProps.containsKey(key);
	}

	/**
	 * 返回所有键的副本。
	 */
	public Set<Object> listPropertys() {
		// Keys are typed Object because Properties is a Hashtable; load and every setter here only
		// ever store String keys.
		return new HashSet<Object>(mProps.keySet());
	}

	/**
	 * 返回存储的原文，没有该项时为 null。
	 */
	public String getPropertyInter(String key) {
		// The Inter variants skip typed conversion; SettingFile reads and writes through them.
		return mProps.getProperty(key);
	}

	public void setPropertyInter(String key, String value) {
		mProps.setProperty(key, value);
	}
}
