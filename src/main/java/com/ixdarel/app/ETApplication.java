/*
 * Application subclass that, when the process starts, stores itself in a static field, registers
 * the crash handler and initializes push, map, app data directory and local database helpers. Its
 * static helpers read and write login state through SharedPreferencesUtils under fixed keys. Each
 * helper uses that stored instance as its context, so they work only after onCreate has run. The
 * logout time is kept only in memory on the instance.
 */
package com.ixdarel.app;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.SDKInitializer;
import com.ixdarel.etzuche.appdata.AppDBHelper;
import com.ixdarel.etzuche.appdata.AppDataDirHelper;
import com.ixdarel.etzuche.utils.SharedPreferencesUtils;

public class ETApplication extends Application {
	/**
	 * Set in onCreate; getEtApplication and every static helper below go through it, so it is null
	 * before the application has been created.
	 */
	private static ETApplication application = null;
	
	/**
	 * -1 means no logout time has been recorded; it lives only in memory, so a new process starts
	 * at -1 again.
	 */
	private long logoutTime = -1;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so the static accessors return this instance for anything that runs
		// during the rest of onCreate.
		application = this;
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		//初始化极光推送
		JPushInterface.init(this);
		//调试模式
		JPushInterface.setDebugMode(true);
		//只保留最新一条通知
		JPushInterface.setLatestNotificationNumber(this, 1);
		//初始化百度地图
		SDKInitializer.initialize(getApplicationContext());
		//初始化APP数据文件
		AppDataDirHelper.initAppDataDir(this);
		//初始化本地数据库
		AppDBHelper.initDBHelper(this);
	}
	
	public static ETApplication getEtApplication() {
		return application;
	}

	/**
	 * 获取软件用户当前版本名称和版本号
	 * @return 返回PackageInfo
	 */
	public PackageInfo getPackageInfo() {
		// If the package lookup fails, an empty PackageInfo is returned instead, so callers never
		// receive null, though its version fields then hold defaults.
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		if (info == null) {
			info = new PackageInfo();
		}
		return info;
	}

	/**
	 * 获取通知管理器
	 * @return 返回通知管理器
	 */
	public NotificationManager getNotificationManager() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		return mNotificationManager;
	}
	
	//********************SharedPersistence********************************
	
	/**
	 * @Description 判断用户是否已登录(存在SessionKey表示已登录)
	 */
	public static boolean isLogin() {
		// Logged in means a non-empty session string is stored; both null and an empty string
		// count as logged out.
		return getSessionKey() != null && !TextUtils.isEmpty(getSessionKey());
	}
	
	/**
	 * @Description 用户注销，清除关于此用户的一切数据
	 */
	public static void loginout() {
		// Clears the session, user id and cached user info, but leaves the stored phone and
		// logoutTime unchanged.
		setSessionKey(null);
		setUserId(null);
		saveUserInfo(null);
	}
	
	/**
	 * @Description 获取SessionKey
	 */
	public static String getSessionKey() {
		return SharedPreferencesUtils.getStringByKey(getEtApplication(), "login_session");
	}
	
	/**
	 * @Description 保存 SessionKey
	 */
	public static void setSessionKey(String sessionId) {
		SharedPreferencesUtils.setStringByKey(getEtApplication(), "login_session", sessionId);
	}
	
	/**
	 * @Description 保存 登录时用户输入的手机号
	 */
	public static void setUserPhone(String phone) {
		SharedPreferencesUtils.setStringByKey(getEtApplication(), "login_phone", phone);
	}
	
	/**
	 * @Description 获取登录时用户输入的手机号
	 */
	public static String getUserPhone() {
		return SharedPreferencesUtils.getStringByKey(getEtApplication(), "login_phone");
	}
	
	/**
	 * @Description 保存 用户id(userId)
	 */
	public static void setUserId(String id) {
		SharedPreferencesUtils.setStringByKey(getEtApplication(), "user_id", id);
	}
	
	/**
	 * @Description 获取 用户id(userId)
	 */
	public static String getLoginUserId() {
		return SharedPreferencesUtils.getStringByKey(getEtApplication(), "user_id");
	}
	
	/**
	 * @Description 保存用户信息
	 */
	public static void saveUserInfo(JSONObject user) {
		if(user != null) {
			SharedPreferencesUtils.setStringByKey(getEtApplication(), "login_user_info", user.toJSONString());
		} else {
			SharedPreferencesUtils.setStringByKey(getEtApplication(), "login_user_info", null);
		}
	}
	
	/**
	 * @Description 获取用户信息
	 */
	public static JSONObject getUserInfo() {
		// Returns null when nothing or an empty string is stored, as after saveUserInfo(null);
		// otherwise parses the stored JSON text back into an object.
		String user = SharedPreferencesUtils.getStringByKey(getEtApplication(), "login_user_info");
		if(user != null && !TextUtils.isEmpty(user)) {
			return JSONObject.parseObject(user);
		}
		return null;
	}
	
	/**
	 * @Description 保存登出时间
	 */
	public static void setLogoutTime(long time) {
		application.logoutTime = time;
	}
	
	/**
	 * @Description 获取登出时保存的时间,若用户没有登出过则返回-1
	 */
	public static long getLogoutTime() {
		return application.logoutTime;
	}
}
