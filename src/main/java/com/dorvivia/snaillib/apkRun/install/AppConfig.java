/*
 * Plain holder of directory paths; ApkInstaller reads appCodePath and appDataPath.
 */
package com.dorvivia.snaillib.apkRun.install;

/**
 * 安装配置：代码目录、数据目录
 */
public class AppConfig {
	public String appCodePath;
	public String appDataPath;
	public String appCodeInterPath;
}
