/*
 * Uploads one certificate photo, chosen by authentication_type from the extras. The vehicle
 * driving license and compulsory insurance are stored on the passed Voiture, and the driver
 * license and ID card front are stored in user info. showAuthenticationInfo fills the title, tips
 * and current image and marks the state as verified or under review. A photo picked through
 * AddPhotosDialog comes back in onActivityResult and is held in photo. The upload button sends it,
 * then saves the returned path through modifyUserInfo or modifyVoiture and finishes with
 * RESULT_OK. The bitmap in photo is owned here and recycled when replaced or when the screen is
 * destroyed.
 */
package com.ixdarel.etzuche.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixdarel.etzuche.entity.Voiture;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.htturi.HttpUri;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.MarkUtils;
import com.ixdarel.etzuche.view.dialog.AddPhotosDialog;
import com.ixdarel.etzuche.view.dialog.LoadingDialog;

/**
 * 认证页面类,用于身份证、驾驶证、行驶证、交强险认证
 *
 */
public class AuthenticationActivity extends ETBaseActivity {
	@BindView(id = R.id.iv_photo)
	private ImageView iv_photo;
	@BindView(id = R.id.iv_add_photo, click = true)
	private ImageView iv_add_photo;
	@BindView(id = R.id.bt_post_photo, click = true)
	private Button bt_post_photo;
	@BindView(id = R.id.tv_photo_tip_info)
	private TextView tv_photo_tip_info;
	@BindView(id = R.id.tv_photo_tip)
	private TextView tv_photo_tip;

	private Voiture voiture = null;
	private AddPhotosDialog add_photo_dialog = null;
	private LoadingDialog load_dialog = null;
	private JSONObject userInfo = null;
	/**
	 * Currently chosen bitmap; while it is null, the upload button opens the photo picker instead
	 * of uploading.
	 */
	private Bitmap photo;
	private String image_url;
	/**
	 * One of the MarkUtils authentication constants; it selects both the displayed content and
	 * where the uploaded path is saved.
	 */
	private int authentication_type;

	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_authentication);
	}

	@Override
	public void loadDatas() {
		Bundle data = getIntent().getExtras();
		if (data != null) {
			voiture = (Voiture) data.getSerializable("VOITURE_INFO");
			// user_info arrives as a JSON string; voiture is needed only for the two vehicle
			// types.
			userInfo = JSONObject.parseObject(data.getString("user_info"));
			authentication_type = data.getInt("authentication_type");
			showAuthenticationInfo(authentication_type);
		}
	}

	@Override
	public void initWidget() {
		add_photo_dialog = new AddPhotosDialog(AuthenticationActivity.this);
	}

	@Override
	public void handleMsg(Message msg) {
	}

	/**
	 * 根据类型显示展示图片
	 */
	private void showAuthenticationInfo(int type) {
		// url stays null when there is no image on record, so authedResult then leaves the button
		// at its upload prompt.
		String url = null;
		bt_post_photo.setText("点击上传证件");

		switch (type) {
		case MarkUtils.DATA_VALUE_AUTHENTICATION_VOITURE_DRIVING_LICENSE:// 行驶证
			setActionBarTitle("行驶证认证");
			tv_photo_tip_info
					.setText(R.string.authentication_voiture_driving_license);
			tv_photo_tip_info.setTextSize(15);
			// The vehicle types read from voiture and its verified flag; a null voiture passes a
			// null url and a null flag.
			if (voiture != null) {
				url = voiture.getDrivinglicense();
			}
			authedResult(R.drawable.xingshizheng, url,
					voiture != null ? voiture.getVerified() : null);
			break;
		case MarkUtils.DATA_VALUE_AUTHENTICATION_VOITURE_SALI:// 交强险
			setActionBarTitle("交强险认证");
			tv_photo_tip_info
					.setText(R.string.authentication_voiture_sali);
			tv_photo_tip_info.setTextSize(15);
			if (voiture != null) {
				url = voiture.getCompulsoryinsurance();
			}
			authedResult(R.drawable.qiangjiaoxian_renzheng, url,
					voiture != null ? voiture.getVerified() : null);
			break;
		case MarkUtils.DATA_VALUE_AUTHENTICATION_DRIVER_LICENSE:// 驾驶证
			setActionBarTitle("驾驶证认证");
			// The user types fill the tip and image only when user info is present and non-empty;
			// otherwise those views are left as they are.
			if (userInfo != null && !userInfo.isEmpty()) {
				if (userInfo.getString("driverLicense") != null) {
					url = userInfo.getString("driverLicense");
				}
				tv_photo_tip_info
						.setText(R.string.authentication_driving_license);
				tv_photo_tip_info.setTextSize(15);
				authedResult(R.drawable.drivercard_renzheng, url,
						userInfo.getBoolean("drivingAuthed"));
			}
			break;
		case MarkUtils.DATA_VALUE_AUTHENTICATION_IDCARD:// 身份证
			setActionBarTitle("身份证认证");
			tv_photo_tip.setVisibility(View.VISIBLE);
			tv_photo_tip.setText(R.string.authentication_idcard);
			if (userInfo != null && !userInfo.isEmpty()) {
				if (userInfo.getString("idcardFront") != null) {
					url = userInfo.getString("idcardFront");

				}
				tv_photo_tip_info.setText(R.string.authentication_idcard_tip);
				tv_photo_tip_info.setLineSpacing(2, 1.5f);
				tv_photo_tip_info.setTextSize(15);
				tv_photo_tip_info.setGravity(Gravity.LEFT);
				authedResult(R.drawable.shouzhi_idcard, url,
						userInfo.getBoolean("idcardAuthed"));
			}
			break;
		}
	}

	/**
	 * 根据图片的类型显示图片
	 * 
	 * @param res
	 * @param url
	 * @param authed
	 */
	@SuppressLint("NewApi")
	private void authedResult(int res, String url, Boolean authed) {
		// An image already on record switches the button to verified or under-review text; without
		// one it keeps the upload prompt.
		if (url != null && !url.isEmpty()) {
			// Relative paths get the host prefix: "/upload/a.jpg" becomes HttpUri.getHostUrl() +
			// "/upload/a.jpg", while a value containing "://" is used unchanged.
			if (!url.contains("://")) {
				url = HttpUri.getHostUrl() + url;
			}

			// Once verified, the button is made unclickable and the add icon hidden, so no new
			// photo can be sent; a null flag counts as not verified.
			if (authed != null && authed) {
				bt_post_photo.setText("已认证");
				bt_post_photo.setClickable(false);
				iv_add_photo.setVisibility(View.GONE);
			} else {
				bt_post_photo.setText("审核中,可点击修改照片");
			}
		}
		httpDataProvider.loadImages(res, url, iv_photo);
	}

	@Override
	public void onWidgetClick(View view) {
		super.onWidgetClick(view);
		switch (view.getId()) {
		case R.id.iv_add_photo:// 添加照片
			if (!add_photo_dialog.isShowing()) {
				add_photo_dialog.show();
			}
			break;
		case R.id.bt_post_photo:// 上传照片
			uploadImage(photo);
			break;
		}
	}

	/**
	 * 上传照片
	 */
	@SuppressLint("NewApi")
	private void uploadImage(Bitmap bitmap) {
		if (bitmap != null) {
			// The loading dialog is created once and reused; it stays visible through both
			// requests and is dismissed on upload failure or by the handlers in
			// updateAuthenticationInfo.
			if (load_dialog == null) {
				load_dialog = new LoadingDialog(AuthenticationActivity.this);
				load_dialog.setDialogTip("正在上传照片...");
			}
			if (!load_dialog.isShowing()) {
				load_dialog.show();
			}
			httpDataProvider.uploadImage(bitmap, new HttpResponseHandler() {

				@Override
				public void failed(int err, String reason) {
					load_dialog.dismiss();
					toastMessage("上传图片失败");
				}

				@Override
				public void complete(JSONObject data) {
					if (data != null) {
						// path is the server location of the uploaded image, which is then stored
						// in the certificate field.
						String url = data.getString("path");
						updateAuthenticationInfo(url, authentication_type);
					}
				}
			});

		} else {
			if (!add_photo_dialog.isShowing()) {
				add_photo_dialog.show();
			}
		}
	}

	/**
	 * 上传自己和车辆的信息
	 * 
	 * @param result_url
	 * @param type
	 */
	private void updateAuthenticationInfo(String result_url, int type) {
		JSONObject user_info = null;
		boolean isModifyUserInfo = true;

		// Vehicle types edit the held voiture and send it whole; user types send a JSON object
		// holding only the one changed field.
		switch (type) {
		case MarkUtils.DATA_VALUE_AUTHENTICATION_VOITURE_DRIVING_LICENSE:// 行驶证
			// voiture must have been passed in the extras for the vehicle types, since it is
			// written here directly.
			voiture.setDrivinglicense(result_url);
			isModifyUserInfo = false;
			break;
		case MarkUtils.DATA_VALUE_AUTHENTICATION_VOITURE_SALI:// 交强险
			voiture.setCompulsoryinsurance(result_url);
			isModifyUserInfo = false;
			break;
		case MarkUtils.DATA_VALUE_AUTHENTICATION_DRIVER_LICENSE:// 驾驶证
			user_info = new JSONObject();
			user_info.put("driverLicense", result_url);
			break;
		case MarkUtils.DATA_VALUE_AUTHENTICATION_IDCARD:// 身份证
			user_info = new JSONObject();
			user_info.put("idcardFront", result_url);
			break;
		}

		if (isModifyUserInfo) {
			httpDataProvider.modifyUserInfo(user_info, new HttpResponseHandler() {

				@Override
				public void failed(int err, String reason) {
					toastMessage("上传认证图片失败");
					load_dialog.dismiss();
				}

				@Override
				public void complete(JSONObject data) {
					load_dialog.dismiss();
					toastMessage("上传认证图片成功");
					// A user-info change returns no data; the caller only gets RESULT_OK.
					setResult(RESULT_OK);
					finish();
				}
			});
		} else {
			httpDataProvider.modifyVoiture(
					(JSONObject) JSON.toJSON(voiture),
					new HttpResponseHandler() {

						@Override
						public void failed(int err, String reason) {
							toastMessage("上传认证图片失败");
							load_dialog.dismiss();
						}

						@Override
						public void complete(JSONObject data) {
							load_dialog.dismiss();
							toastMessage("上传认证图片成功");
							// The updated voiture is returned under VOITURE_INFO, so the caller
							// sees the new certificate path.
							Intent intent = getIntent();
							Bundle datas = new Bundle();
							datas.putSerializable("VOITURE_INFO",
									voiture);
							intent.putExtras(datas);
							setResult(RESULT_OK, intent);
							finish();
						}
					});
		}
	}

	@Override
	protected void handleLoginRequest(int resultCode, Intent intent) {
		// A result other than RESULT_OK sends the user to the main activity.
		if (resultCode != RESULT_OK) {
			ActivitySkipUtil.skipMainActivity(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the held bitmap's pixel memory when the screen goes away.
		if (photo != null && !photo.isRecycled()) {
			photo.recycle();
			photo = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled or failed picker is ignored and the current photo is kept.
		if (resultCode == RESULT_OK) {
			Bitmap picture = null;
			switch (requestCode) {
			case MarkUtils.REQUEST_CODE_TAKE_PHOTO:// 拍照
				picture = add_photo_dialog.getTakePhoto();
				break;
			case MarkUtils.REQUEST_CODE_SELECT_PHOTO:// 从相册选择
				picture = add_photo_dialog.getSelectPhoto(intent);
				break;
			}

			if (picture != null) {
				// The previous bitmap is recycled before the new one replaces it, so only one
				// picked photo is held at a time.
				if (photo != null && !photo.isRecycled()) {
					photo.recycle();
					photo = null;
				}
				photo = picture;
				iv_photo.setImageBitmap(photo);
				add_photo_dialog.dismiss();
			} else {
				toastMessage("获取图片失败");
			}
		}
	}
}
