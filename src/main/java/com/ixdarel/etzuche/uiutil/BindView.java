/*
 * Field annotation kept at runtime so reflection can read a view id and a click flag, which
 * defaults to false.
 */
package com.ixdarel.etzuche.uiutil;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 绑定id到View
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BindView {

	int id(); // 绑定id
	
	boolean click() default false; 
	
}
