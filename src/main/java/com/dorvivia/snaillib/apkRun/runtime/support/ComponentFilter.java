/*
 * Field-only holder pairing one component's class name and type with its filter's actions,
 * categories and data rules.
 */
package com.dorvivia.snaillib.apkRun.runtime.support;

import com.dorvivia.snaillib.apkRun.utils.ComponentType;

import java.util.List;

/**
 * 清单中一个组件的 intent-filter
 */
final class ComponentFilter {
	List actions;
	List categories;
	DataFilter dataFilter;
	String className;
	ComponentType type;
}
