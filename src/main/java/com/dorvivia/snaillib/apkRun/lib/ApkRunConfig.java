/*
 * Public fields with no behavior of their own; default values mean system ID 0 and every flag off.
 */
package com.dorvivia.snaillib.apkRun.lib;

/**
 * 引擎配置：创建 ApkRuner 时传入
 */
public class ApkRunConfig {
	public String mAppCodePath;
	public String mAppDataPath;
	public String mAppCodeInterPath;
	public int mActionSysID;
	public boolean mIsCancelNotification;
	public boolean mIsFilterClassLoader;
	public boolean mIsMaskShortcut;
}
