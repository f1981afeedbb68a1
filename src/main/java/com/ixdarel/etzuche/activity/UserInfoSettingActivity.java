/*
 * Shows and edits the logged-in user's profile. loadDatas fetches the profile by uid, and
 * showUserInfo writes each field into a TextView, using the "未提交" placeholder for blanks. Row
 * clicks go through onWidgetClick to a text input, sex or region dialog, which only update those
 * TextViews; saveUserInfo later reads the TextViews back to build the JSON for modifyUserInfo, so
 * the TextViews are the state all these methods share. The password and the avatar are sent at
 * once instead: the password through setUserPassword, and the avatar through onActivityResult,
 * uploadBitmap and then modifyUserHead. Each dialog is created on first use and reused afterwards.
 */
package com.ixdarel.etzuche.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.ixdarel.app.ETApplication;
import com.ixdarel.etzuche.R;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.htturi.HttpUri;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.MarkUtils;
import com.ixdarel.etzuche.utils.SharedPreferencesUtils;
import com.ixdarel.etzuche.view.LoadingDataView;
import com.ixdarel.etzuche.view.dialog.AddPhotosDialog;
import com.ixdarel.etzuche.view.dialog.ListSelectorDialog;
import com.ixdarel.etzuche.view.dialog.LoadingDialog;
import com.ixdarel.etzuche.view.dialog.RegionSelectorDialog;
import com.ixdarel.etzuche.view.dialog.TextInputDialog;
import com.ixdarel.etzuche.widget.CircleImageView;

import java.util.Arrays;
import java.util.List;

public class UserInfoSettingActivity extends ETBaseActivity {

	/**
	 * Shows the loading, failed and success states of the profile fetch; in the failed state a
	 * click retries the fetch.
	 */
	@BindView(id = R.id.layout_loading_view)
	private LoadingDataView layout_loading_view;
	@BindView(click = true, id = R.id.user_icon)
	private CircleImageView user_icon;
	// 上传用户头像的Diloag
	private AddPhotosDialog photo_dialog = null;
	/**
	 * One input dialog serves every free-text row, so inputUserText reapplies its title, hint,
	 * type, length and listener on each use.
	 */
	private TextInputDialog text_dialog = null;
	// 点击添加用户信息的控件ID
	private int click_id = -1;
	// 用户头像
	private Bitmap head_photo = null;
	/**
	 * Shared by the password, avatar and save requests; each request path shows it first and
	 * dismisses it in its own callbacks.
	 */
	private LoadingDialog load_dialog = null;
	private ListSelectorDialog sex_dialog = null;
	/**
	 * Holds a database that onDestroy closes through closeDB.
	 */
	private RegionSelectorDialog region_dialog = null;

	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_user_info_setting);
	}

	@Override
	public void loadDatas() {
		// When no user is logged in, nothing is requested here.
		if (ETApplication.isLogin()) {
			getUserInfo(ETApplication.getLoginUserId());
		}
	}

	/**
	 * On failure, the retry listener calls this method again with the same uid. On success, only
	 * the "entity" object is passed on to showUserInfo.
	 */
	private void getUserInfo(String uid) {
		httpDataProvider.getUserInfoByUid(uid, new HttpResponseHandler() {

			@Override
			public void failed(int err, String reason) {
				layout_loading_view.setFailState("加载数据失败,点击重试",
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// 重新加载数据
								layout_loading_view
										.setLoadingState("正在加载数据...");
								getUserInfo(uid);
							}
						});
			}

			@Override
			public void complete(JSONObject data) {
				// 数据加载成功
				layout_loading_view.setSuccessState();
				// fastjson returns null for a missing key, and showUserInfo then leaves the views
				// unchanged.
				JSONObject userInfo = data.getJSONObject("entity");
				System.out.println("用户信息:" + data.toJSONString());
				showUserInfo(userInfo);
			}
		});
	}

	@Override
	public void initWidget() {
		setActionBarTitle("用户信息");

		// These are the row ids that onWidgetClick switches on, together with user_icon, which is
		// bound with click = true.
		addClickView(R.id.layout_user_true_name);
		addClickView(R.id.layout_user_email);
		addClickView(R.id.layout_user_address);
		addClickView(R.id.layout_user_company);
		addClickView(R.id.layout_user_school);
		addClickView(R.id.layout_user_sexy);
		addClickView(R.id.layout_user_passwd_setting);
		addClickView(R.id.save);
	}

	@Override
	public void handleMsg(Message msg) {
	}

	@SuppressLint("NewApi")
	private void showUserInfo(JSONObject userDetail) {
		if (userDetail != null) {
			System.out.println("用户信息:" + userDetail.toString());
			// 显示用户信息
			String value = userDetail.getString("userName");
			if (value == null || value.isEmpty() || value.equals("(null)")) {
				value = "未提交";
			}
			setTextViewValue(R.id.tv_user_name, value);
			value = userDetail.getString("email");
			if (value == null || value.isEmpty() || value.equals("(null)")) {
				value = "未提交";
			}
			setTextViewValue(R.id.tv_user_email, value);
			value = userDetail.getString("address");
			if (value == null || value.isEmpty() || value.equals("(null)")) {
				value = "未提交";
			}
			setTextViewValue(R.id.tv_user_address, value);
			value = userDetail.getString("company");
			if (value == null || value.isEmpty() || value.equals("(null)")) {
				value = "未提交";
			}
			setTextViewValue(R.id.tv_user_company_address, value);

			value = userDetail.getString("college");
			if (value == null || value.isEmpty() || value.equals("(null)")) {
				value = "未提交";
			}
			setTextViewValue(R.id.tv_user_school, value);

			Boolean sex = userDetail.getBoolean("sex");
			if (sex != null && sex) {
				value = "男";
			} else {
				value = "女";
			}
			setTextViewValue(R.id.tv_user_sex, value);

			Boolean passwd_setting_mark = SharedPreferencesUtils
					.getBooleanByKey(this, "password_mark");
			if (passwd_setting_mark != null && passwd_setting_mark) {
				setTextViewValue(R.id.tv_user_passwd, "已设置");
			} else {
				setTextViewValue(R.id.tv_user_passwd, "未设置");
			}

			// 显示用户头像
			String url = userDetail.getString("faceIcon");
			// A relative path is prefixed with the host: "/img/a.png" becomes HttpUri.getHostUrl()
			// + "/img/a.png". A value that contains "://" is used unchanged, and a null or empty
			// value is passed on as it is, along with the default drawable.
			if (url != null && !url.isEmpty() && !url.contains("://")) {
				url = HttpUri.getHostUrl() + url;
			}
			httpDataProvider.loadBitmap(R.drawable.user_icon_default, url,
					user_icon);
		}
	}

	/**
	 * The chosen picture comes back through onActivityResult, which reads it from this same dialog
	 * instance.
	 */
	private void addUserPhoto() {
		if (photo_dialog == null) {
			photo_dialog = new AddPhotosDialog(this);
		}
		if (!photo_dialog.isShowing()) {
			photo_dialog.show();
		}
	}

	private void inputUserText(int info_item, final String hint,
			final String title, int inputType, int length) {
		// Remembers which TextView is being edited, because the shared click_listenter writes its
		// result to click_id.
		click_id = info_item;
		// 获取点击的TextView上包含的文本
		String value = getTextViewText(info_item);
		if (text_dialog == null) {
			text_dialog = new TextInputDialog(this);
		}
		// Limits differ per row (32 for text, 20 for the password), so the limit is set again on
		// every call.
		text_dialog.setMaxTextLength(length);
		// The password row gets its own listener, which sends the password to the server instead
		// of writing it into a TextView.
		if (info_item == R.id.tv_user_passwd) {
			text_dialog.setOnClickListener(modify_password_listener);
		} else {
			text_dialog.setOnClickListener(click_listenter);
		}
		text_dialog.setDialogTitle(title);
		text_dialog.setDialogHint(hint);
		text_dialog.setDialogEditTextType(inputType);
		// The placeholder and the password row start with an empty field, so the user never edits
		// "未提交" and never sees the stored password text.
		if (value == null || TextUtils.isEmpty(value) || value.equals("未提交")
				|| info_item == R.id.tv_user_passwd) {
			text_dialog.setDialogEditTextValue("");
		} else {
			text_dialog.setDialogEditTextValue(value);
		}
		if (!text_dialog.isShowing()) {
			text_dialog.show();
		}
	}

	/**
	 * 选择用户的性别
	 * 
	 * @param sex
	 */
	private void selecteSex(String sex) {
		// The list and its item listener are set up only once. Later calls only move the selection
		// to the value currently shown.
		if (sex_dialog == null) {
			sex_dialog = new ListSelectorDialog(this);
			sex_dialog.setDialogTitle("性别");
			String[] sexs = getResources().getStringArray(R.array.sexy_array);
			final List<String> user_sexs = Arrays.asList(sexs);
			sex_dialog.setDialogDatas(user_sexs, sex);
			sex_dialog
					.setListOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int index, long arg3) {
							// Writes the chosen label into tv_user_sex; saveUserInfo sends true
							// only for exactly "男".
							setTextViewValue(R.id.tv_user_sex,
									user_sexs.get(index));
							// 关闭Dialog
							sex_dialog.dismiss();
						}
					});
		}
		if (!sex_dialog.isShowing()) {
			sex_dialog.setSelectedText(sex);
			sex_dialog.show();
		}
	}

	private void selectRegions() {
		if (region_dialog == null) {
			region_dialog = new RegionSelectorDialog(this);
			region_dialog.setOkClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Only the OK button copies the region text into the address row and closes
					// the dialog.
					if (arg0.getId() == R.id.bt_ok) {
						setTextViewValue(R.id.tv_user_address,
								region_dialog.getAddressInfo());
						region_dialog.dismiss();
					}
				}
			});
		}
		if (!region_dialog.isShowing()) {
			region_dialog.show();
		}
	}

	/**
	 * 输入用户信息的点击事件
	 */
	private View.OnClickListener click_listenter = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// OK writes the input into the remembered row, and empty input becomes the
			// placeholder, so clearing the email and pressing OK shows "未提交", which saveUserInfo
			// then leaves out. Every click, OK or not, closes the dialog.
			if (v.getId() == R.id.bt_ok && click_id != -1) {
				String value = text_dialog.getInputText();
				if (TextUtils.isEmpty(value)) {
					value = "未提交";
				}
				setTextViewValue(click_id, value);
			}
			text_dialog.dismiss();
		}
	};
	// 密码设置的监听
	private View.OnClickListener modify_password_listener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// On OK with empty text, a toast is shown and the dialog stays open. On OK with text,
			// the request is sent, and the dialog closes only when it succeeds. Any other button
			// closes it at once.
			if (arg0.getId() == R.id.bt_ok) {
				String value = text_dialog.getInputText();
				if (TextUtils.isEmpty(value)) {
					toastMessage("请输入设置的密码");
				} else {
					setUserPassword(value);
				}
			} else {
				// 关闭Dialog
				text_dialog.dismiss();
			}
		}
	};

	/**
	 * 
	 * @param password
	 *            密码
	 */
	private void setUserPassword(String password) {
		// Sends the uid and the new password. On success, the local "password_mark" flag is set,
		// and showUserInfo reads it on the next display. On failure, the input dialog stays open
		// so the user can retry.
		showLoadDialog("提交数据中...");
		JSONObject paramObj = new JSONObject();
		paramObj.put("uid", ETApplication.getLoginUserId());
		paramObj.put("passwd", password);
		httpDataProvider.setUserPassword(paramObj, new HttpResponseHandler() {

			@Override
			public void failed(int err, String reason) {
				load_dialog.dismiss();
				toastMessage("修改密码失败");
			}

			@Override
			public void complete(JSONObject data) {
				load_dialog.dismiss();
				toastMessage("修改密码成功");
				text_dialog.dismiss();
				SharedPreferencesUtils.setBooleanByKey(
						UserInfoSettingActivity.this, "password_mark", true);
			}
		});
	}

	@Override
	public void onWidgetClick(View view) {
		super.onWidgetClick(view);
		// Each text row passes its target TextView id, hint, title, input type and maximum length
		// to inputUserText. The sex row passes the currently shown label so it can be preselected.
		switch (view.getId()) {
		case R.id.user_icon:
			addUserPhoto();
			break;
		case R.id.layout_user_true_name:
			// 输入用户的真实姓名
			inputUserText(R.id.tv_user_name, "请输入您的真实姓名", "真实姓名",
					InputType.TYPE_CLASS_TEXT, 32);
			break;
		case R.id.layout_user_passwd_setting:
			// 输入用户密码
			inputUserText(R.id.tv_user_passwd, "请输入您设置的密码", "密码设置",
					InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD, 20);
			break;
		case R.id.layout_user_email:
			// 输入用户常用的邮箱
			inputUserText(R.id.tv_user_email, "请输入您常用的电子邮件", "电子邮件",
					InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, 32);
			break;
		case R.id.layout_user_address:
			// 选择地址
			selectRegions();
			break;
		case R.id.layout_user_company:
			// 输入用户的工作单位
			inputUserText(R.id.tv_user_company_address, "请输入您的工作单位", "工作单位",
					InputType.TYPE_CLASS_TEXT, 32);
			break;
		case R.id.layout_user_school:
			// 输入用户的毕业院校
			inputUserText(R.id.tv_user_school, "请输入您的毕业院校", "毕业院校",
					InputType.TYPE_CLASS_TEXT, 32);
			break;
		case R.id.layout_user_sexy:
			// 选择性别
			String sex = getTextViewText(R.id.tv_user_sex);
			selecteSex(sex);
			break;

		case R.id.save:
			// 保存用户信息
			saveUserInfo();
			break;

		default:
			break;
		}
	}

	private void showLoadDialog(String tip) {
		if (load_dialog == null) {
			load_dialog = new LoadingDialog(this);
		}
		// The tip is changed only when the dialog is not already showing.
		if (!load_dialog.isShowing()) {
			load_dialog.setDialogTip(tip);
			load_dialog.show();
		}
	}

	/**
	 * 上传用户的头像
	 */
	private void uploadBitmap(Bitmap photo) {
		// The loading dialog stays open across two requests: the upload, and then modifyUserHead,
		// whose callbacks dismiss it.
		showLoadDialog("正在上传图片...");
		if (photo != null) {
			System.out.println("上传图片");
			httpDataProvider.uploadImage(photo, new HttpResponseHandler() {

				@Override
				public void failed(int err, String reason) {
					load_dialog.dismiss();
					toastMessage("上传图片失败");
				}

				@Override
				public void complete(JSONObject data) {
					// The server's returned "path" becomes the new faceIcon value.
					String path = data.getString("path");
					System.out.println("图片地址:" + data.toJSONString());
					// 修改用户头像
					modifyUserHead(path);
				}
			});
		} else {
			toastMessage("请选择上传的图片");
		}
	}

	/**
	 * 设置用户的头像
	 * 
	 * @param url
	 */
	private void modifyUserHead(String url) {
		JSONObject obj = new JSONObject();
		obj.put("faceIcon", url);
		httpDataProvider.modifyUserInfo(obj, new HttpResponseHandler() {

			@Override
			public void failed(int err, String reason) {
				load_dialog.dismiss();
				toastMessage("上传图片失败");
			}

			@Override
			public void complete(JSONObject data) {
				load_dialog.dismiss();
				toastMessage("上传图片成功");
			}
		});
	}

	/**
	 * On success, the screen returns RESULT_OK and closes. On failure, it stays open with the
	 * edited values so the user can save again.
	 */
	private void modifyUserInfo(JSONObject obj) {
		httpDataProvider.modifyUserInfo(obj, new HttpResponseHandler() {

			@Override
			public void failed(int err, String reason) {
				load_dialog.dismiss();
				toastMessage("修改用户信息失败!");
			}

			@Override
			public void complete(JSONObject data) {
				load_dialog.dismiss();
				toastMessage("修改用户信息成功!");
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@SuppressLint("NewApi")
	private void saveUserInfo() {
		// A user name is required. Every other field is sent only when its TextView text is
		// non-empty and not the "未提交" placeholder.
		JSONObject user_info = new JSONObject();
		String user_name = getTextViewText(R.id.tv_user_name);
		if (user_name != null && !user_name.isEmpty() && !user_name.equals("未提交")) {
			user_info.put("userName", user_name);
			String user_email = getTextViewText(R.id.tv_user_email);
			if (user_email != null && !user_email.isEmpty() && !user_email.equals("未提交")) {
				user_info.put("email", user_email);
			}
			String user_address = getTextViewText(R.id.tv_user_address);
			if (user_address != null && !user_address.isEmpty() && !user_address.equals("未提交")) {
				user_info.put("address", user_address);
			}
			String user_company = getTextViewText(R.id.tv_user_company_address);
			if (user_company != null && !user_company.isEmpty() && !user_company.equals("未提交")) {
				user_info.put("company", user_company);
			}
			String user_college = getTextViewText(R.id.tv_user_school);
			if (user_college != null && !user_college.isEmpty() && !user_college.equals("未提交")) {
				user_info.put("college", user_college);
			}
			// 获取用户性别
			String user_sex = getTextViewText(R.id.tv_user_sex);
			// The sex key is always sent: false unless the row reads exactly "男".
			if (user_sex != null && !user_sex.isEmpty()
					&& user_sex.equals("男")) {
				user_info.put("sex", true);
			} else {
				user_info.put("sex", false);
			}
			// 保存用户数据
			if (load_dialog == null) {
				load_dialog = new LoadingDialog(this);
			}
			// Unlike showLoadDialog, the tip is set even when the dialog is already showing.
			load_dialog.setDialogTip("正在保存数据...");
			if (!load_dialog.isShowing()) {
				load_dialog.show();
			}
			modifyUserInfo(user_info);
		} else {
			toastMessage("请输入用户名");
		}
	}

	@Override
	protected void handleLoginRequest(int resultCode, Intent intent) {
		super.handleLoginRequest(resultCode, intent);
		// A successful login reloads the profile into this screen; any other result leaves it for
		// the main page.
		if (resultCode == RESULT_OK) {
			// 登录成功,加载数据
			layout_loading_view.setLoadingState("加载数据中...");
			getUserInfo(ETApplication.getLoginUserId());
		} else {
			// 跳转到主页面
			ActivitySkipUtil.skipMainActivity(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		System.out.println("拍照对话框:" + photo_dialog + ";返回的图片数据:" + intent);
		super.onActivityResult(requestCode, resultCode, intent);
		// Results are handled only while the photo dialog exists and the result is RESULT_OK. The
		// request code selects between the camera result and the gallery result; any other code
		// gives no picture.
		if (photo_dialog != null) {
			if (resultCode == RESULT_OK) {
				Bitmap picture = null;
				switch (requestCode) {
				// 拍照返回
				case MarkUtils.REQUEST_CODE_TAKE_PHOTO:
					picture = photo_dialog.getTakePhoto();
					break;
				// 相册选择返回
				case MarkUtils.REQUEST_CODE_SELECT_PHOTO:
					picture = photo_dialog.getSelectPhoto(intent);
					break;

				default:
					break;
				}
				if (picture != null) {
					// 加载图片到客户端页面
					if (head_photo != null && !head_photo.isRecycled()) {
						head_photo.recycle();
						head_photo = null;
					}
					head_photo = picture;
					httpDataProvider.loadBitmap(head_photo, user_icon);
					// 关闭拍照的Dialog
					photo_dialog.dismiss();
					// 上传头像到服务器
					uploadBitmap(picture);

				} else {
					toastMessage("获取图片失败!");
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Closes the region dialog's database and recycles the held avatar bitmap when the
		// activity is destroyed.
		if (region_dialog != null) {
			region_dialog.closeDB();
		}

		if (head_photo != null && !head_photo.isRecycled()) {
			head_photo.recycle();
			head_photo = null;
		}
	}

}
