/*
 * Uses reflection to fill fields marked @BindView with views found under a root view, and can
 * register the owning object as their click listener.
 */
package com.ixdarel.etzuche.uiutil;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * 注解工具类:按@BindView的id给字段绑定View,click为true时由对象自身监听该View的点击
 *
 */
public class AnnotateUtil {

	/**
	 * 功能:绑定Activity布局中的控件
	 * 参数:activity 已设置布局的Activity,click为true时须实现View.OnClickListener
	 * 结果:void
	 */
	public static void initBindView(Activity activity) {
		initBindView(activity, activity.getWindow().getDecorView());
	}

	/**
	 * 功能:从sourceView中查找控件,绑定到object(Dialog,Fragment)声明的字段
	 * 参数:object 含@BindView字段的对象, sourceView 查找控件的根View
	 * 结果:void
	 */
	public static void initBindView(Object object, View sourceView) {
		// getDeclaredFields returns only this class's own fields, so annotated fields of a
		// superclass are not bound.
		for (Field field : object.getClass().getDeclaredFields()) {
			BindView bind_view = field.getAnnotation(BindView.class);
			if (bind_view == null) {
				continue;
			}
			View view = sourceView.findViewById(bind_view.id());
			try {
				field.setAccessible(true);
				// A field whose id is missing from the layout is set to null.
				field.set(object, view);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			if (bind_view.click() && view != null) {
				// The cast throws ClassCastException if click is true and the object does not
				// implement View.OnClickListener.
				view.setOnClickListener((View.OnClickListener) object);
			}
		}
	}
}
