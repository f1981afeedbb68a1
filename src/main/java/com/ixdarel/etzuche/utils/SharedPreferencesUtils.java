/*
 * Wraps reads and writes of a single SharedPreferences file that every key shares.
 */
package com.ixdarel.etzuche.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置的读写,所有数据保存在同一个配置文件中
 */
public class SharedPreferencesUtils {
	private static final String PREFERENCES_NAME = "etzuche_preferences";

	private static SharedPreferences getPreferences(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app.
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/** 读取字符串,不存在时返回null */
	public static String getStringByKey(Context context, String key) {
		return getPreferences(context).getString(key, null);
	}

	/** 保存字符串,值为null时删除该项 */
	public static void setStringByKey(Context context, String key, String value) {
		// commit writes synchronously on the calling thread, and its success flag is ignored here.
		getPreferences(context).edit().putString(key, value).commit();
	}

	/** 读取布尔值,不存在时返回false */
	public static boolean getBooleanByKey(Context context, String key) {
		return getPreferences(context).getBoolean(key, false);
	}

	public static void setBooleanByKey(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}
}
