/*
 * Only activities and services are distinguished.
 */
package com.dorvivia.snaillib.apkRun.utils;

/**
 * 组件类型
 */
public enum ComponentType {
	ACTIVITY, SERVICE
}
