/*
 * Builds explicit intents for screen changes from an Activity or a Fragment and copies an optional
 * Bundle into the extras. The Fragment overloads start the activity through the fragment itself,
 * so any result comes back to the fragment. The intent uses the fragment's host activity as
 * context, so the fragment must be attached.
 */
package com.ixdarel.etzuche.uiutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixdarel.etzuche.activity.LoginActivity;
import com.ixdarel.etzuche.activity.MainActivity;

/**
 * 界面跳转工具类,所有界面之间的跳转都经过这里
 *
 */
public class ActivitySkipUtil {

	/**
	 * 功能:从Activity跳转到指定界面
	 * 参数:activity 当前界面, cls 目标界面, data 传递的数据(可为null)
	 * 结果:void
	 */
	public static void skipActivity(Activity activity, Class<?> cls) {
		// Same as passing a null Bundle: the intent carries no extras.
		skipActivity(activity, cls, null);
	}

	public static void skipActivity(Activity activity, Class<?> cls, Bundle data) {
		activity.startActivity(getIntent(activity, cls, data));
	}

	/**
	 * 功能:从Fragment跳转到指定界面
	 */
	public static void skipActivity(Fragment fragment, Class<?> cls) {
		skipActivity(fragment, cls, null);
	}

	public static void skipActivity(Fragment fragment, Class<?> cls, Bundle data) {
		fragment.startActivity(getIntent(fragment.getActivity(), cls, data));
	}

	/**
	 * 功能:跳转到指定界面,结果以requestCode返回到activity的onActivityResult
	 */
	public static void skipActivityForResult(Activity activity, Class<?> cls, int requestCode, Bundle data) {
		activity.startActivityForResult(getIntent(activity, cls, data), requestCode);
	}

	/**
	 * 功能:跳转到指定界面,结果以requestCode返回到fragment的onActivityResult
	 */
	public static void skipActivityForResult(Fragment fragment, Class<?> cls, int requestCode, Bundle data) {
		// Started through the fragment rather than its activity, so requestCode is routed back to
		// this fragment's onActivityResult.
		fragment.startActivityForResult(getIntent(fragment.getActivity(), cls, data), requestCode);
	}

	/**
	 * 功能:打开登录界面,请求码为1,结果由ETBaseActivity.handleLoginRequest处理
	 */
	public static void requestLoginActivity(Activity activity, Bundle data) {
		skipActivityForResult(activity, LoginActivity.class, MarkUtils.REQUEST_CODE_USER_LOGIN, data);
	}

	/**
	 * 功能:回到主界面,关闭主界面之上的所有界面
	 */
	public static void skipMainActivity(Activity activity) {
		// With CLEAR_TOP plus SINGLE_TOP, an existing MainActivity receives the intent through
		// onNewIntent and every screen above it is finished, instead of a new instance being
		// created; no extras are added.
		Intent intent = new Intent(activity, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}

	private static Intent getIntent(Context context, Class<?> cls, Bundle data) {
		Intent intent = new Intent(context, cls);
		if (data != null) {
			// A null Bundle leaves the intent without extras.
			intent.putExtras(data);
		}
		return intent;
	}
}
