/*
 * Wraps reflection on one target class, set by setTarget or setTargetByName. Field and method
 * lookups use declared members and walk up the superclass chain, so private inherited members are
 * found; they are then made accessible before get, set or invoke. Failures are swallowed: getters
 * return null, 0 or false, and setters do nothing, so a missing member looks the same as a default
 * value.
 */
package com.dorvivia.snaillib.apkRun.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射对象类
 */
public class Reflector {
	/**
	 * When null, loadClass uses Class.forName with this class's own loader.
	 */
	private ClassLoader loader = null;
	private Class targetClass = null;
	private boolean useSuperclass = false;

	public Reflector() {
	}

	public Reflector(ClassLoader classLoader) {
		loader = classLoader;
	}

	/**
	 * Returns null on ClassNotFoundException, so setTargetByName can leave the target null.
	 */
	private Class loadClass(String className) {
		Class reflectClass = null;
		try {
			if (loader != null)
				reflectClass = loader.loadClass(className);
			else
				reflectClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			Object[] args = new Object[1];
			args[0] = className;
		}
		return reflectClass;
	}

	/**
	 * If no constructor matches, findConstructor returns null; the resulting NullPointerException
	 * is caught and null is returned.
	 */
	private Object createInstance(Class clazz, Class[] parameterTypes,
			Object[] args) {
		Constructor constructor;
		Object ret = null;
		try {

			constructor = findConstructor(clazz, parameterTypes);
			constructor.setAccessible(true);
			ret = constructor.newInstance(args);
		} catch (Exception e) {
			Object[] arg = new Object[1];
			arg[0] = e.toString();
		}
		return ret;
	}

	/**
	 * NoSuchMethodException only means this class does not declare the constructor, so the caller
	 * moves on to the superclass.
	 */
	private static Constructor getDeclaredConstructorOf(Class baseClazz,
			Class[] parameterTypes) {
		Constructor constructor = null;
		try {
			constructor = baseClazz.getDeclaredConstructor(parameterTypes);
		} catch (NoSuchMethodException e) {

		} catch (Exception e) {
			Object[] arg = new Object[1];
			arg[0] = e.toString();
			arg[0] = baseClazz.getName();
		}
		return constructor;
	}

	private static Field getDeclaredFieldOf(Class baseClazz, String fieldName) {
		Field field = null;

		try {
			field = baseClazz.getDeclaredField(fieldName);
		} catch (NoSuchFieldException e) {

		} catch (Exception e) {
			Object[] arg = new Object[1];
			arg[0] = e.toString();
			arg[0] = baseClazz.getName();
			arg[0] = fieldName;
		}
		return field;
	}

	private static Method getDeclaredMethodOf(Class baseClazz,
			String methodName, Class[] parameterTypes) {
		Method method = null;

		try {
			method = baseClazz.getDeclaredMethod(methodName, parameterTypes);
		} catch (NoSuchMethodException e) {
			;
		} catch (Exception e) {
			Object[] arg = new Object[1];
			arg[0] = e.toString();
			arg[0] = baseClazz.getName();
			arg[0] = methodName;
		}
		return method;
	}

	/**
	 * Matches exact parameter types while walking upward. Example: if B extends A and only A
	 * declares (int), A's constructor is returned, and newTargetInstance then creates an A, not a
	 * B.
	 */
	private Constructor findConstructor(Class clazz, Class[] parameterTypes) {
		Constructor constructor = null;
		while (clazz != null) {
			constructor = getDeclaredConstructorOf(clazz, parameterTypes);
			if (constructor != null)
				break;
			clazz = clazz.getSuperclass();
		}
		return constructor;
	}

	/**
	 * With useSuperclass set, the target class itself is skipped. Example: for a target C
	 * extending B, the search starts at B.
	 */
	private Field findField(String fieldName) {
		Field field = null;
		Class baseClazz = targetClass;

		if (useSuperclass)
			baseClazz = targetClass.getSuperclass();
		while (baseClazz != null) {
			field = getDeclaredFieldOf(baseClazz, fieldName);
			if (field != null) {
				break;
			}
			baseClazz = baseClazz.getSuperclass();
		}
		return field;
	}

	private Method findMethod(String methodName, Class[] parameterTypes) {
		Method method = null;
		Class baseClazz = targetClass;

		if (useSuperclass)
			baseClazz = targetClass.getSuperclass();
		while (baseClazz != null) {
			method = getDeclaredMethodOf(baseClazz, methodName, parameterTypes);
			if (method != null)
				break;
			baseClazz = baseClazz.getSuperclass();
		}
		return method;
	}

	/**
	 * Pass null as the instance for static fields. A missing field returns null, the same as a
	 * field that holds null.
	 */
	public final Object getField(Object instance, String fieldName) {
		Field field = null;
		Object ret = null;
		try {
			field = findField(fieldName);
			if (field == null) {
				Object[] args = new Object[1];
				args[0] = targetClass;
				args[0] = fieldName;
			} else {
				field.setAccessible(true);
				ret = field.get(instance);
			}
		} catch (Exception e) {
			Object[] args = new Object[1];
			args[0] = e.toString();
			args[0] = targetClass;
			args[0] = fieldName;
		}
		return ret;
	}

	/**
	 * Exceptions thrown by the target method arrive wrapped in InvocationTargetException; they are
	 * printed and null is returned.
	 */
	public final Object invokeMethod(Object instance, String methodName,
			Class[] parameterTypes, Object[] parameterVals) {
		Method method = null;
		Object ret = null;

		try {
			method = findMethod(methodName, parameterTypes);
			if (method == null) {
				Object[] args = new Object[1];
				args[0] = methodName;
				args[0] = targetClass;
			} else {
				method.setAccessible(true);
				ret = method.invoke(instance, parameterVals);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Object[] args = new Object[1];
			args[0] = e.toString();
			args[0] = methodName;
		}
		return ret;
	}

	public final Object newTargetInstance(Class[] parameterTypes,
			Object[] parameterValues) {
		return createInstance(targetClass, parameterTypes, parameterValues);
	}

	/**
	 * Stores only the runtime class of obj, so a null obj throws NullPointerException.
	 */
	public final void setTarget(Object obj) {
		targetClass = obj.getClass();
	}

	/**
	 * Field.setInt throws IllegalArgumentException for a field that cannot take an int, such as a
	 * byte; that exception is caught and the field is left unchanged.
	 */
	public final void setIntField(Object instance, String fieldName, int val) {
		Field field;
		try {
			field = findField(fieldName);
			if (field != null) {
				field.setAccessible(true);
				field.setInt(instance, val);
			}
		} catch (Exception e) {
			Object[] args = new Object[1];
			args[0] = e.toString();
			args[0] = fieldName;
		}
	}

	public final void setField(Object instance, String fieldName, Object val) {
		Field field;

		try {
			field = findField(fieldName);
			if (field == null) {
				Object[] args = new Object[1];
				args[0] = targetClass;
				args[0] = fieldName;
			} else {
				field.setAccessible(true);
				field.set(instance, val);
			}
		} catch (Exception e) {
			Object[] args = new Object[1];
			args[0] = e.toString();
			args[0] = fieldName;
		}
	}

	public final void setBooleanField(Object instance, String fieldName,
			boolean val) {
		Field field = null;

		try {
			field = findField(fieldName);
			if (field != null) {
				field.setAccessible(true);
				field.setBoolean(instance, val);
			}
		} catch (Exception e) {
			Object[] args = new Object[1];
			args[0] = e.toString();
			args[0] = fieldName;
		}
	}

	/**
	 * Protected, so only subclasses can start lookups at the superclass.
	 */
	protected final void setUseSuperclass(boolean bUsed) {
		useSuperclass = bUsed;
	}

	public final boolean hasMethod(String methodName, Class[] parameterTypes) {
		boolean found = false;
		if (findMethod(methodName, parameterTypes) != null)
			found = true;
		return found;
	}

	public final boolean hasConstructor(Class[] parameterTypes) {
		boolean found = false;
		if (findConstructor(targetClass, parameterTypes) != null)
			found = true;
		return found;
	}

	/**
	 * Returns 0 when the field is missing or the read fails.
	 */
	public final int getIntField(Object instance, String fieldName) {
		Field field;
		int val = 0;

		try {
			field = findField(fieldName);
			if (field != null) {
				field.setAccessible(true);
				val = field.getInt(instance);
			}
		} catch (Exception e) {
			Object[] args = new Object[1];
			args[0] = e.toString();
			args[0] = fieldName;
		}
		return val;
	}

	public final String getTargetName() {
		return targetClass.getName();
	}

	/**
	 * Returns false when the field is missing or the read fails.
	 */
	public final boolean getBooleanField(Object instance, String fieldName) {
		boolean val = false;
		Field field;

		try {
			field = findField(fieldName);
			if (field != null) {
				field.setAccessible(true);
				val = field.getBoolean(instance);
			}
		} catch (Exception e) {
			Object[] args = new Object[1];
			args[0] = e.toString();
			args[0] = fieldName;
		}
		return val;
	}

	/**
	 * Class.newInstance needs an accessible no-argument constructor; unlike newTargetInstance,
	 * this does not call setAccessible.
	 */
	public final Object newTargetObject() {
		Object ret = null;
		try {
			ret = targetClass.newInstance();
		} catch (Exception e) {
			Object[] args = new Object[1];
			args[0] = e.toString();
		}
		return ret;
	}

	public final void setTargetByName(String targetName) {
		targetClass = loadClass(targetName);
	}

	/**
	 * Uses the same superclass walk as the getters, so inherited fields count.
	 */
	public final boolean hasField(String fieldName) {
		Field field = findField(fieldName);
		boolean found = false;
		if (field != null)
			found = true;
		return found;
	}

}
