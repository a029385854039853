/*
 * Field-only result pairing a class name with whether it names an activity or a service.
 */
package com.dorvivia.snaillib.apkRun.utils;

/**
 * 解析出的目标组件：类名和类型
 */
public class ComponentTarget {
	public String className;
	public ComponentType type;
}
