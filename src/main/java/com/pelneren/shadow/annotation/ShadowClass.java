package com.pelneren.shadow.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记类（XXTEANative 使用），本身不带任何行为。
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface ShadowClass {
}
