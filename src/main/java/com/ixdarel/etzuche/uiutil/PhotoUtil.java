/*
 * Starts the camera or the gallery from an Activity and decodes the image that comes back.
 * takePhoto remembers the target file, so getTakePhoto returns a photo only after takePhoto has
 * run on the same instance. getSelectPhoto reads the Uri carried by the gallery's result Intent.
 */
package com.ixdarel.etzuche.uiutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixdarel.etzuche.appdata.AppDataDirHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 拍照与相册选图工具类:结果回到context(Activity)的onActivityResult,
 * 拍照为请求码23,相册为请求码24
 *
 */
public class PhotoUtil {

	/**
	 * Must be an Activity, because both pickers cast it in order to start for a result.
	 */
	private Context context = null;

	private File photo_file = null;//拍照保存的文件

	public PhotoUtil(Context context) {
		this.context = context;
	}

	/**
	 * 功能:打开相机拍照,照片存入应用的图片目录
	 */
	public void takePhoto() {
		// The file is named after the current time in milliseconds, so each shot gets a new file.
		photo_file = new File(AppDataDirHelper.getAppDataDir().getAPP_IMAGE_DIR_PATH(),
				System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full image to this file, which is why
		// getTakePhoto decodes the file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo_file));
		((Activity) context).startActivityForResult(intent, MarkUtils.REQUEST_CODE_TAKE_PHOTO);
	}

	/**
	 * 功能:打开相册选择照片
	 */
	public void selectPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		((Activity) context).startActivityForResult(intent, MarkUtils.REQUEST_CODE_SELECT_PHOTO);
	}

	/**
	 * 功能:读取最近一次拍下的照片
	 * 结果:照片,未拍照或读取失败时为null
	 */
	public Bitmap getTakePhoto() {
		if (photo_file == null) {
			return null;
		}
		return BitmapFactory.decodeFile(photo_file.getAbsolutePath());
	}

	/**
	 * 功能:读取相册返回的照片
	 * 参数:intent 相册返回的Intent
	 * 结果:照片,读取失败时为null
	 */
	public Bitmap getSelectPhoto(Intent intent) {
		if (intent == null || intent.getData() == null) {
			return null;
		}
		try {
			InputStream is = context.getContentResolver().openInputStream(intent.getData());
			// decodeStream returns null if the data is not a decodable image.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
