/*
 * Retained at runtime so ViewInjector can read it by reflection; the default empty click means no
 * listener is set.
 */
package com.pelneren.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注在视图字段上：布局设置后按 id 填入视图；click 非空时，点击该视图调用所属类中同名、参数为 View 的方法。
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int id();

	String click() default "";
}
