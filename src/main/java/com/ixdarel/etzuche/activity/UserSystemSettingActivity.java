/*
 * Shows the system settings screen and handles its three clickable entries: clear cache, check for
 * updates and exit. The ids registered with addClickView in initWidget are the ones onWidgetClick
 * switches on, and each case starts one private action. Clearing the cache and checking for
 * updates share one lazily created loading dialog, so both depend on showLoadDialog having run
 * first. The update check sends a request, and its callback passes the server's JSON to
 * checkUpdate, which compares the server version with the installed versionCode.
 */
package com.ixdarel.etzuche.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdarel.app.ETApplication;
import com.ixdarel.etzuche.appdata.AppDataDirHelper;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.view.dialog.AppUpdateDialog;
import com.ixdarel.etzuche.view.dialog.LoadingDialog;
import com.ixdarel.etzuche.view.dialog.QuitAppDialog;

/**
 * 系统设置界面
 */
public class UserSystemSettingActivity extends ETBaseActivity {
	private QuitAppDialog quit_dialog = null;
	private PackageInfo packageInfo = null;
	private AppUpdateDialog app_update_dialog = null;
	private LoadingDialog load_dialog = null;
	
	
	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_system_setting);
	}

	@Override
	public void loadDatas() {

	}

	@Override
	public void initWidget() {
		setActionBarTitle("系统设置");
		this.addClickView(R.id.tv_clear_memory);
		this.addClickView(R.id.layout_check_update);
		this.addClickView(R.id.tv_exit);	
		// Kept in a field so the version label can show versionName; checkUpdate fetches its own
		// copy of the package info.
		packageInfo = ETApplication.getEtApplication().getPackageInfo();
		setTextViewValue(R.id.tv_app_version, "当前版本"+ packageInfo.versionName);
	}

	@Override
	public void handleMsg(Message msg) {
		
	}
	
	/**
	 * 显示加载中的Loading
	 * @param tip 
	 * void
	 */
	private void showLoadDialog(String tip) {
		// One loading dialog is created on first use and reused by both actions; while it is
		// showing, a second call neither changes its tip nor shows it again.
		if(load_dialog == null) {
			load_dialog = new LoadingDialog(this);
		}
		if(!load_dialog.isShowing()) {
			load_dialog.setDialogTip(tip);
			load_dialog.show();
		}
	}
	
	/**
	 * 检查应用更新
	 * void
	 */
	private void checkAppUpdate() {
		showLoadDialog("检查应用更新...");
		httpDataProvider.checkAppUpdate(new HttpResponseHandler() {

			@Override
			public void failed(int err, String reason) {
				// load_dialog is never null here, because checkAppUpdate called showLoadDialog
				// before sending the request.
				load_dialog.dismiss();
				toastMessage("检查更新失败");
			}

			@Override
			public void complete(JSONObject data) {
				load_dialog.dismiss();
				checkUpdate(data);			
			}
			
		});
	}
	
	/**
	 * 解析更新信息，有新版本时显示更新对话框
	 * @param data 
	 * void
	 */
	private void checkUpdate(JSONObject data) {
		// A null payload, or a missing version, url or comments field, ends here without any
		// dialog or toast.
		if(data != null) {
			JSONObject json = data.getJSONObject("entity");
			Float version = json.getFloat("version");
			String download_url = json.getString("url");
			JSONArray jsonArray = json.getJSONArray("comments");
			StringBuilder strbuffer = null;
			if(jsonArray != null){
				strbuffer = new StringBuilder();
				int size = jsonArray.size();
				for(int i=0;i<size;i++) {
					// Numbers each release note from 1, one per line; for example, ["fix","speed"]
					// becomes "1.fix\n2.speed\n".
					strbuffer.append((i+1) + "." + jsonArray.getString(i) + "\n");
				}
			}
			if(version != null && download_url != null && strbuffer != null) {
				PackageInfo package_info = ETApplication.getEtApplication().getPackageInfo();
				// Compares the integer versionCode, not versionName, with the server's float; for
				// example, code 12 against 13.0 opens the update dialog, while against 12.0 it
				// shows the up-to-date toast.
				if(package_info.versionCode<version) {
					app_update_dialog = new AppUpdateDialog(UserSystemSettingActivity.this);
					app_update_dialog.setAppUpdateInfo(strbuffer.toString());
					app_update_dialog.setAppDownLoadUrl(download_url);
					app_update_dialog.show();
				}else {
					toastMessage("已是最新版本");
				}
			}
		}
	}

	/**
	 * 显现退出应用对话框
	 * void
	 */
	private void exitAppDialog() {
		if(quit_dialog == null) {
			quit_dialog = new QuitAppDialog(this);
		}
		if(!quit_dialog.isShowing()) {
			quit_dialog.show();
		}
	}
	
	/**
	 * 清除缓存
	 */
	private void clearCache() {
		showLoadDialog("清除缓存中...");
		// The cache is cleared only after a fixed 2000 ms delay, so the loading dialog stays up
		// for at least that long.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				AppDataDirHelper.clearCacheFiles(UserSystemSettingActivity.this);
				load_dialog.dismiss();
			}
		}, 2000);
	}
	
	/* 
	 * @see com.ixdarel.etzuche.activity.ETBaseActivity#handleLoginRequest(int, android.content.Intent)
	 */
	@Override
	protected void handleLoginRequest(int resultCode, Intent intent) {
		super.handleLoginRequest(resultCode, intent);
		// If login did not succeed, the user is sent to the main activity instead of staying on
		// this screen.
		if(resultCode != RESULT_OK) {
			ActivitySkipUtil.skipMainActivity(this);
		}
	}

	@Override
	public void onWidgetClick(View v) {
		super.onWidgetClick(v);
		switch (v.getId()) {
		case R.id.tv_clear_memory:
			clearCache();
			break;
		case R.id.layout_check_update:
			checkAppUpdate();
			break;
			case R.id.tv_exit:
			exitAppDialog();
			break;
		default:
			break;
		}
	}

}
