/*
 * Mutable record that ApkInstaller fills and saves as key-value text per package.
 */
package com.dorvivia.snaillib.apkRun.install;

/**
 * 已安装应用的信息
 */
public class AppInfo {
	public String packageName;
	public String appName;
	public String iconPath;
	public int versionCode;
	public String versionName;
}
