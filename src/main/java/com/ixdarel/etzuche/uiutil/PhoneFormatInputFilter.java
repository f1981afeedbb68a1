/*
 * Logs each edit's source text, source range, current text and destination range to standard
 * output, then returns the source converted to a String, which the framework inserts in place of
 * the source range.
 */
package com.ixdarel.etzuche.uiutil;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 设置输入内容的格式
 *
 */
public class PhoneFormatInputFilter implements InputFilter{

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		
		System.out.println("输入的文字:" + source);
		
		System.out.println("开始位置:" + start);
		System.out.println("结束位置:" + end);

		System.out.println("当前显示的文字:" + dest);
		
		System.out.println("当前开始位置:" + dstart);
		System.out.println("当前结束位置:" + dend);
		
		return source.toString();
	}

}
