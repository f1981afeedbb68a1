/*
 * Keeps one process-wide stack of open activities, so that one or all of them can be finished from
 * anywhere.
 */
package com.ixdarel.etzuche.uiutil;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈管理:记录打开的界面,关闭单个或全部界面
 *
 */
public class ActivityStackManager {

	private static ActivityStackManager manager = null;

	private Stack<Activity> activity_stack = new Stack<Activity>();

	private ActivityStackManager() {
	}

	/**
	 * Creates the single instance on the first call; later calls return the same one.
	 */
	public static ActivityStackManager create() {
		if (manager == null) {
			manager = new ActivityStackManager();
		}
		return manager;
	}

	public void addActivity(Activity activity) {
		activity_stack.add(activity);
	}

	/**
	 * 功能:从栈中移除界面,未关闭时关闭它
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activity_stack.remove(activity);
			// Skipping activities that are already finishing avoids calling finish on them twice.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 功能:关闭栈中所有界面
	 */
	public void finishAllActivity() {
		while (!activity_stack.isEmpty()) {
			// Popping from the top finishes activities in the reverse order of addActivity and
			// leaves the stack empty.
			Activity activity = activity_stack.pop();
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
