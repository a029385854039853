/*
 * Keeps each setting in two encrypted property files of the same name: one in the app's internal
 * files directory and one under external storage joined with sdRootPath. Reads prefer the internal
 * copy and copy what they find into the other file, saving that file at once. Writes only change
 * both files in memory until save is called.
 */
package com.pelneren.base.crypt;

import android.content.Context;
import android.os.Environment;

import com.pelneren.base.trace.Logger;
import com.pelneren.base.util.BaseUtilHelper;

import java.io.File;

public class PropFileCryptBackup {
	private PropFileCrypt mLocalProp = null;
	private PropFileCrypt mSDProp = null;
	
	
	public PropFileCryptBackup(Context context, String sdRootPath, String propFile, boolean isCrypt) {
		File localPropFile = new File(context.getFilesDir(), propFile);
		mLocalProp = new PropFileCrypt(localPropFile.getAbsolutePath(), isCrypt);
		String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// With no external storage path, mSDProp stays null and only the internal file is used;
		// each later use checks for that.
		if(sdPath!=null&&sdPath.length()!=0)
		mSDProp = new PropFileCrypt(BaseUtilHelper.joinPath(new String[]{sdPath, sdRootPath, propFile}), isCrypt);
	}
	
	private void writeInter(PropFileCrypt prop, String key, String val) {
		if ( prop == null )
			return;
		try {
			prop.setPropertyInter(key, val);
			prop.save();
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}
	
	/*
	 * 本地有则取本地值并同步到SD卡，否则取SD卡值并同步到本地
	 * */
	private String getPropertyInter(String key) {
		// Null when neither file has the key; the public getters turn that into their default.
		String sdVal = null;
		if (mLocalProp.haveProperty(key)) {
			sdVal = mLocalProp.getPropertyInter(key);
			writeInter (mSDProp,key,sdVal);
		} else if (mSDProp != null && mSDProp.haveProperty(key)) {
			sdVal = mSDProp.getPropertyInter(key);
			writeInter (mLocalProp,key,sdVal);
		}
		return sdVal;
	}
	
	private void setPropertyInter(String key, String value) {
		mLocalProp.setPropertyInter( key, value );
	    if ( mSDProp != null )
	    	mSDProp.setPropertyInter( key, value );
	}
	
	/**
	 * 加载配置文件
	 */
	public void load() {
		mLocalProp.load();
		if ( mSDProp != null )
			mSDProp.load();
	}

	/**
	 * 保存配置到文件
	 */
	public void save() {
		mLocalProp.save();
		if ( mSDProp != null )
			mSDProp.save();
	}

	/**
	 * 获取配置项
	 * @param key		: 配置项名
	 * @param defValue	: 获取不到时返回的默认值
	 *
	 * @return	: 返回配置值
	 */
	public String getProperty(String key, String defValue) {
		String val = getPropertyInter(key);
        return (val == null? defValue: val);
	}

	/**
	 * 设置配置项
	 * @param key	: 配置项名
	 * @param value	: 配置值
	 */
	public void setProperty(String key, String value) {
		setPropertyInter (key, value);
	}
	
	/**
	 * 设置配置项
	 * @param key	: 配置项名
	 * @param value	: 配置值
	 */
	public void setProperty( String key, long value) {
		setPropertyInter (key, Long.toString(value));
	}
	
	/**
	 * 获取配置项
	 * @param key		: 配置项名
	 * @param defValue	: 获取不到或解析失败时返回的默认值
	 */
	public long getProperty(String key, long defValue) {
		String val = getPropertyInter(key);
        // A value that is absent or not a number gives defValue: a stored "12a" with default 5
        // returns 5.
        try {
            if (val != null) {
                defValue = Long.parseLong(val);
            }
        } catch (NumberFormatException ex) {}
        return defValue;
	}

	public int getProperty(String key, int defValue) {
		String val = getPropertyInter(key);
        try {
            if (val != null) {
                defValue = Integer.parseInt(val);
            }
        } catch (NumberFormatException ex) {}
        return defValue;
	}

	public void setProperty( String key, int value) {
		setPropertyInter (key,  String.valueOf( value ));
	}
}
