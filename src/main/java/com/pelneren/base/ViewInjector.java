/*
 * Sets each annotated field by reflection from the view that the Finder returns, and for a
 * non-empty click binds a listener that invokes the named method on the owner. Each Base class
 * supplies its own Finder and stops the walk at itself.
 */
package com.pelneren.base;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 注入 @ViewInject 字段，供各 Base 类在布局设置后调用。
 */
final class ViewInjector {

	interface Finder {
		View findViewById(int id);
	}

	private ViewInjector() {
	}

	/**
	 * 从 owner 的实际类向上直到 baseClass，填入每个带 @ViewInject 的字段。
	 */
	static void inject(final Object owner, Class<?> baseClass, Finder finder) {
		// The loop ends at baseClass's superclass, so baseClass itself is scanned but the
		// framework classes above it are not; e.g. owner MainActivity extending BaseActivity scans
		// MainActivity, then BaseActivity.
		for (Class<?> clazz = owner.getClass(); clazz != null && clazz != baseClass.getSuperclass(); clazz = clazz.getSuperclass()) {
			for (Field field : clazz.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = finder.findViewById(inject.id());
				// A missing id aborts the whole injection at once; fields not yet reached stay
				// unset.
				if (view == null) {
					throw new ViewException("找不到视图: " + clazz.getName() + "." + field.getName());
				}
				try {
					field.setAccessible(true);
					field.set(owner, view);
				} catch (Exception e) {
					throw new ViewInjectException("视图注入失败: " + clazz.getName() + "." + field.getName(), e);
				}
				if (inject.click().length() > 0) {
					// Looked up on the owner's runtime class, not the class that declares the
					// field, so a subclass method with that name wins over one in a base class.
					final Method method = findClickMethod(owner.getClass(), inject.click());
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								method.invoke(owner, v);
							} catch (InvocationTargetException e) {
								Throwable cause = e.getCause();
								// Unchecked exceptions from the click method are rethrown as they
								// are; checked ones are wrapped.
								if (cause instanceof RuntimeException) {
									throw (RuntimeException) cause;
								}
								throw new ViewInjectException(cause);
							} catch (IllegalAccessException e) {
								throw new ViewInjectException(e);
							}
						}
					});
				}
			}
		}
	}

	private static Method findClickMethod(Class<?> ownerClass, String name) {
		// Unlike the field walk, this searches all the way up to Object and accepts private
		// methods; the parameter type must be exactly View.
		for (Class<?> clazz = ownerClass; clazz != null; clazz = clazz.getSuperclass()) {
			try {
				Method method = clazz.getDeclaredMethod(name, View.class);
				// Access is granted once at bind time, so each click only pays for invoke.
				method.setAccessible(true);
				return method;
			} catch (NoSuchMethodException e) {
				// 继续在父类中查找
			}
		}
		// Thrown while binding, so a misspelled click name fails at setContentView rather than on
		// the first click.
		throw new ViewInjectException("找不到点击方法: " + ownerClass.getName() + "." + name + "(View)");
	}
}
