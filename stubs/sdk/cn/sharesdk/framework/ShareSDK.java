package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

// Stands in for ShareSDK's ShareSDK: gives the platforms by name and records each share asked
// (platform name, ShareParams) in SHARES.
public class ShareSDK {

	public static final List<Object[]> SHARES = new ArrayList<Object[]>();
	public static boolean inited = false;
	public static int connTimeout = 0;
	public static int readTimeout = 0;

	public static void initSDK(Context context) {
		inited = true;
	}

	public static void setConnTimeout(int timeout) {
		connTimeout = timeout;
	}

	public static void setReadTimeout(int timeout) {
		readTimeout = timeout;
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
