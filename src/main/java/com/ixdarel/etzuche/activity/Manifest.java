/*
 * Holds permission name strings as constants, grouped in a nested permission class for lookup from
 * code.
 */
package com.ixdarel.etzuche.activity;

public final class Manifest {
	public static final class permission {
		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
		public static final String JPUSH_MESSAGE = "com.ixdarel.etzuche.activity.permission.JPUSH_MESSAGE";
	}
}
