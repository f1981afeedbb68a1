package com.baidu.mapapi;

import android.content.Context;

// Stands in for the Baidu map SDK's SDKInitializer: the stand-in map needs no key and no engine.
public class SDKInitializer {

	/** 地图不联网也不绘制，无需初始化 */
	public static void initialize(Context context) {
	}
}
