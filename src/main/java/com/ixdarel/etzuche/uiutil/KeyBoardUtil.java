/*
 * Hides the soft keyboard by asking the input method manager to close input for the window that
 * holds the given EditText.
 */
package com.ixdarel.etzuche.uiutil;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘工具类
 *
 */
public class KeyBoardUtil {

	/**
	 * 功能:关闭输入框弹出的软键盘
	 */
	public static void closeKeybord(EditText editText, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
