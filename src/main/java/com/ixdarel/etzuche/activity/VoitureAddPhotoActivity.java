/*
 * Lets the user add up to five photos to a vehicle that was passed in through the intent, and
 * uploads each one at once. Slot index 0–4 ties together parallel view and bitmap arrays and the
 * vehicle's photo1–photo5 fields. Clicking a slot records photo_index and opens the picker dialog.
 * onActivityResult takes the returned bitmap, previews it, and calls uploadBitmap. On success,
 * modifyVoiture stores the returned path in the matching photo field and posts the whole vehicle
 * to the server. back returns the updated vehicle only if at least one modify call succeeded.
 */
package com.ixdarel.etzuche.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixdarel.etzuche.entity.Voiture;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.htturi.HttpUri;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.MarkUtils;
import com.ixdarel.etzuche.view.dialog.AddPhotosDialog;

/**
 * 车辆添加照片界面
 */
public class VoitureAddPhotoActivity extends ETBaseActivity {
	/**
	 * Parallel arrays indexed by slot: 0 cover, 1 frontal, 2 SZM, 3 back, 4 internal, matching
	 * photo1–photo5 in modifyVoiture.
	 */
	private ImageView show_photo[] = new ImageView[5];
	private Bitmap photos[] = new Bitmap[5];
	private TextView photo_titles[] = new TextView[5];
	private TextView upload_tip[] = new TextView[5];
	private RelativeLayout photo_layout[] = new RelativeLayout[5];
	
	private String photo_url[] = new String[5];

	/**
	 * Slot chosen by the last click; onActivityResult relies on it because the picker's result
	 * does not say which slot it was for.
	 */
	private int photo_index = 0;
	private AddPhotosDialog dialog = null;
	
	/**
	 * Read from the "VOITURE_INFO" extra and stays null if the intent has no extras; modifyVoiture
	 * writes into it, and back returns it.
	 */
	private Voiture voiture;
	
	//车辆是否更新过
	private boolean isChange = false;
	
	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_voiture_add_photo);
	}

	@Override
	public void loadDatas() {
		// The same "VOITURE_INFO" key is used when back returns the vehicle.
		Bundle data = this.getIntent().getExtras();
		if(data != null) {
			voiture = (Voiture)data.getSerializable("VOITURE_INFO");
		}
	}

	@Override
	public void initWidget() {
		this.setActionBarTitle("添加图片");
		this.setActionBarRight(true, R.drawable.bg_top_save, "保存");
		dialog = new AddPhotosDialog(this);
		show_photo[0] = (ImageView) findViewById(R.id.iv_cover_photo);
		photo_titles[0] = (TextView) findViewById(R.id.tv_cover_title);
		upload_tip[0] = (TextView) findViewById(R.id.tv_cover_upload_tip);
		photo_layout[0] = (RelativeLayout) findViewById(R.id.layout_add_cover_photo);
		
		show_photo[1] = (ImageView) findViewById(R.id.iv_frontal_photo);
		photo_titles[1] = (TextView) findViewById(R.id.tv_frontal_title);
		upload_tip[1] = (TextView) findViewById(R.id.tv_frontal_upload_tip);
		photo_layout[1] = (RelativeLayout) findViewById(R.id.layout_add_frontal_photo);

		show_photo[2] = (ImageView) findViewById(R.id.iv_SZM_photo);
		photo_titles[2] = (TextView) findViewById(R.id.tv_SZM_title);
		upload_tip[2] = (TextView) findViewById(R.id.tv_SZM_upload_tip);
		photo_layout[2] = (RelativeLayout) findViewById(R.id.layout_add_SZM_photo);

		show_photo[3] = (ImageView) findViewById(R.id.iv_back_photo);
		photo_titles[3] = (TextView) findViewById(R.id.tv_back_title);
		upload_tip[3] = (TextView) findViewById(R.id.tv_back_upload_tip);
		photo_layout[3] = (RelativeLayout) findViewById(R.id.layout_add_back_photo);

		show_photo[4] = (ImageView) findViewById(R.id.iv_internal_photo);
		photo_titles[4] = (TextView) findViewById(R.id.tv_internal_title);
		upload_tip[4] = (TextView) findViewById(R.id.tv_internal_upload_tip);
		photo_layout[4] = (RelativeLayout) findViewById(R.id.layout_add_internal_photo);
		
		// The activity itself is the click listener for all five slot layouts.
		for (int i = 0; i < photo_layout.length; i++) {
			photo_layout[i].setOnClickListener(this);
		}
		showVoiturePhotos(voiture);
	}

	@Override
	public void handleMsg(Message msg) {
		
	}
	
	/**
	 * 展示车辆中的图片
	 * @param car_info 
	 * void
	 */
	private void showVoiturePhotos(Voiture car_info) {
		if(car_info != null) {
			String url = null;
			// Repeated for each slot: empty or null paths are skipped, and a path without "://" is
			// treated as relative to the host. For example, "/img/a.jpg" becomes
			// HttpUri.getHostUrl() + "/img/a.jpg". default_car is shown while the image loads.
			if(car_info.getPhoto1() != null && !car_info.getPhoto1().equals("")) {
				url = car_info.getPhoto1();
				if(!url.contains("://")) {
					url = HttpUri.getHostUrl() + url;
				}
				photo_titles[0].setVisibility(View.VISIBLE);
				httpDataProvider.loadImages(R.drawable.default_car, url, show_photo[0]);
			}
			if(car_info.getPhoto2() != null && !car_info.getPhoto2().equals("")) {
				url = car_info.getPhoto2();
				if(!url.contains("://")) {
					url = HttpUri.getHostUrl() + url;
				}
				photo_titles[1].setVisibility(View.VISIBLE);
				httpDataProvider.loadImages(R.drawable.default_car, url, show_photo[1]);
			}
			if(car_info.getPhoto3() != null && !car_info.getPhoto3().equals("")) {
				url = car_info.getPhoto3();
				if(!url.contains("://")) {
					url = HttpUri.getHostUrl() + url;
				}
				photo_titles[2].setVisibility(View.VISIBLE);
				httpDataProvider.loadImages(R.drawable.default_car, url, show_photo[2]);
			}
			if(car_info.getPhoto4() != null && !car_info.getPhoto4().equals("")) {
				url = car_info.getPhoto4();
				if(!url.contains("://")) {
					url = HttpUri.getHostUrl() + url;
				}
				photo_titles[3].setVisibility(View.VISIBLE);
				httpDataProvider.loadImages(R.drawable.default_car, url, show_photo[3]);
			}
			if(car_info.getPhoto5() != null && !car_info.getPhoto5().equals("")) {
				url = car_info.getPhoto5();
				if(!url.contains("://")) {
					url = HttpUri.getHostUrl() + url;
				}
				photo_titles[4].setVisibility(View.VISIBLE);
				httpDataProvider.loadImages(R.drawable.default_car, url, show_photo[4]);
			}
		}
	}
	
	private void addPhoto(int index) {
		photo_index = index;
		if(!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	@Override
	public void onWidgetClick(View v) {
		super.onWidgetClick(v);
		// A view id not listed below keeps index 0, so it opens the picker for the cover slot.
		int index = 0;
		switch (v.getId()) {
		case R.id.layout_add_cover_photo:
			index = 0;
			break;
		case R.id.layout_add_frontal_photo:
			index = 1;
			break;
		case R.id.layout_add_SZM_photo:
			index = 2;
			break;
		case R.id.layout_add_back_photo:
			index = 3;
			break;
		case R.id.layout_add_internal_photo:
			index = 4;
			break;
		default:
			break;
		}
		addPhoto(index);
	}
	
	/**
	 * index is final because the callbacks below use it. When this is called from
	 * onActivityResult, index equals photo_index, which the null branch uses.
	 */
	private void uploadBitmap(Bitmap file,final int index) {
		if(file != null) {
			System.out.println("上传图片");
			httpDataProvider.uploadImage(file, new HttpResponseHandler() {
				
				@Override
				public void failed(int err, String reason) {
					// A failed upload clears the disabled state set in onActivityResult, so the
					// slot can be tried again.
					upload_tip[index].setText("上传失败");
					photo_layout[index].setClickable(true);
				}
				
				@Override
				public void complete(JSONObject data) {
					// The server's "path" value is what gets stored on the vehicle; a successful
					// upload alone does not set isChange.
					String path = data.getString("path");
					modifyVoiture(index,path);
				}
			});
		}else {
			toastMessage("请选择上传的图片");
			upload_tip[photo_index].setText("上传失败");
			photo_layout[photo_index].setClickable(true);
		}
	}
	
	/**
	 * 将上传完成后的图片路径保存到服务器的车辆中
	 * @param type 图片索引
	 * @param path 图片路径
	 * void
	 */
	private void modifyVoiture(final int type,String path) {
		// A type outside 0–4 changes no field, but the vehicle is still sent.
		switch (type) {
		case 0:
			voiture.setPhoto1(path);
			break;
		case 1:
			voiture.setPhoto2(path);
			break;
		case 2:
			voiture.setPhoto3(path);
			break;
		case 3:
			voiture.setPhoto4(path);
			break;
		case 4:
			voiture.setPhoto5(path);
			break;
		default:
			break;
		}
		// The whole vehicle is serialized with fastjson and sent, not only the changed photo
		// field.
		JSONObject json = (JSONObject) JSONObject.toJSON(voiture);
		httpDataProvider.modifyVoiture(json, new HttpResponseHandler() {
			
			@Override
			public void failed(int err, String reason) {
				upload_tip[type].setText("上传失败");
				photo_layout[type].setClickable(true);
			}
			
			@Override
			public void complete(JSONObject data) {
				upload_tip[type].setText("上传成功");
				photo_layout[type].setClickable(true);
				// isChange is set only after the server accepts the change, so back returns the
				// vehicle only when its new state has been saved.
				isChange = true;
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap picture = null;
		// Only a RESULT_OK with one of the two picker request codes gives a bitmap; the take-photo
		// case reads it from the dialog rather than from the intent data.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case MarkUtils.REQUEST_CODE_TAKE_PHOTO: // 拍照
				picture = dialog.getTakePhoto();
				break;
			case MarkUtils.REQUEST_CODE_SELECT_PHOTO: // 从相册选择
				picture = dialog.getSelectPhoto(data);
				break;
			default:
				break;
			}
			if (picture != null) {
				dialog.dismiss();
				// Upload starts before the preview; disabling the slot below blocks a second pick
				// until a callback makes it clickable again.
				uploadBitmap(picture,photo_index);
				show_photo[photo_index].setVisibility(View.VISIBLE);
				// The slot's previous bitmap is recycled before it is replaced, so at most one
				// bitmap per slot is held in memory.
				if (photos[photo_index] != null && !photos[photo_index].isRecycled()) {
					photos[photo_index].recycle();
					photos[photo_index] = null;
				}
				photos[photo_index] = picture;
				httpDataProvider.loadBitmap(picture, show_photo[photo_index]);
				photo_titles[photo_index].setVisibility(View.VISIBLE);
				upload_tip[photo_index].setVisibility(View.VISIBLE);
				upload_tip[photo_index].setText("正在上传...");
				photo_layout[photo_index].setClickable(false);
			}
		}

	}
	
	@Override
	protected void back() {
		// Without a successful change, finish runs without setResult, so the caller gets Android's
		// default RESULT_CANCELED.
		if(isChange){
			Intent intent = this.getIntent();
			Bundle data = new Bundle();
			data.putSerializable("VOITURE_INFO", voiture);
			intent.putExtras(data);
			this.setResult(RESULT_OK, intent);
		}
		this.finish();
	}

	@Override
	protected void next() {
		// Each photo is saved to the server as soon as it is uploaded, so saving only has to
		// return the result the same way back does.
		this.back();
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases every bitmap still held by the slots.
		for (int i = 0; i < photos.length; i++) {
			if (photos[i] != null && !photos[i].isRecycled()) {
				photos[i].recycle();
				photos[i] = null;
			}
		}
	}
	
	/* 
	 * @see com.ixdarel.etzuche.activity.ETBaseActivity#handleLoginRequest(int, android.content.Intent)
	 */
	@Override
	protected void handleLoginRequest(int resultCode, Intent intent) {
		super.handleLoginRequest(resultCode, intent);
		// If login did not succeed, the user is sent to the main activity.
		if(resultCode != RESULT_OK) {
			ActivitySkipUtil.skipMainActivity(this);
		}
	}

	
}
