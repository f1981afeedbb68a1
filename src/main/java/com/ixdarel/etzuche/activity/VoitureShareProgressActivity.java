/*
 * Loads one car by the id passed in the launching intent and shows its photos in a pager with a
 * page indicator. It also shows a row of step indicators and tracks publishing progress as ten
 * steps worth 10% each. The server response is stored in the voiture field, and showVoitureInfo
 * then marks every step the car already satisfies. Each row tap opens an editor with the current
 * car, and onActivityResult takes the edited car back and marks that step the first time.
 * isFinish, photo_urls, views and photo_views are shared by the load and result paths, and back()
 * hands the latest car to the caller.
 */
package com.ixdarel.etzuche.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixdarel.etzuche.adapter.ImagePagerAdapter;
import com.ixdarel.etzuche.entity.Voiture;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.htturi.HttpUri;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.MarkUtils;
import com.ixdarel.etzuche.utils.SlideImageUtil;
import com.ixdarel.etzuche.view.LoadingDataView;
import com.ixdarel.etzuche.widget.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆添加进度
 */
public class VoitureShareProgressActivity extends ETBaseActivity {
	/** 加载数据状态 */
	@BindView(id = R.id.loading_view)
	private LoadingDataView load_view;
	/** 车辆信息 */
	private Voiture voiture;
	/** 显示车辆图片 */
	@BindView(click = true, id = R.id.vp_car_photo)
	private ViewPager vp_car_photo;

	/**
	 * Attached to vp_car_photo with setViewPager every time the pager's adapter is set or its
	 * photos change.
	 */
	@BindView(id = R.id.ci_photo_index)
	private CircleIndicator ci_photo_index;

	/**
	 * Visible until at least one photo exists, then hidden by showVoitureInfo or by a successful
	 * photo edit.
	 */
	@BindView(click = true, id = R.id.layout_add_photo)
	private RelativeLayout layout_add_photo;
	/** 车辆详情 */
	@BindView(click = true, id = R.id.layout_voiture_detail)
	private RelativeLayout layout_voiture_detail;
	@BindView(click = true, id = R.id.layout_voiture_address)
	private RelativeLayout layout_voitrue_address;
	@BindView(click = true, id = R.id.layout_voiture_rent_price)
	private RelativeLayout layout_voiture_rent_price;
	@BindView(click = true, id = R.id.layout_voiture_time_range)
	private RelativeLayout layout_voiture_time_range;
	/** 限里程设置 */
	@BindView(click = true, id = R.id.layout_voiture_limited_mileage)
	private RelativeLayout layout_voiture_limited_mileage;
	/**
	 * Opens AuthenticationActivity for the driving licence, the same screen used by the traffic
	 * insurance row.
	 */
	@BindView(click = true, id = R.id.layout_driving_permit)
	private RelativeLayout layout_driving_permit;
	@BindView(click = true, id = R.id.layout_traffic_insurance)
	private RelativeLayout layout_traffic_insurance;
	@BindView(click = true, id = R.id.layout_voiture_desc)
	private RelativeLayout layout_voiture_desc;
	@BindView(click = true, id = R.id.layout_voiture_notice)
	private RelativeLayout layout_voitrue_notice;

	/** 发布车辆进度 */
	@BindView(id = R.id.tv_publish_progress_value)
	private TextView tv_publish_progress_value;
	@BindView(id = R.id.pb_publish_progress)
	private ProgressBar pb_publish_progress;

	/** 图片适配器 */
	private ImagePagerAdapter adapter;
	/**
	 * One flag per publishing step, so each step adds its 10% only once. Indexes used: 0 photos, 1
	 * car details (plate, brand, model), 2 address, 3 rent price, 4 time range, 5 mileage, 6
	 * driving permit, 7 traffic insurance, 8 description, 9 notice.
	 */
	private boolean[] isFinish = new boolean[10];
	/**
	 * Compact list of the non-null entries of views in slot order, rebuilt by getPhotoViews and
	 * handed to the pager adapter.
	 */
	private List<ImageView> photo_views = new ArrayList<ImageView>(5);
	/**
	 * URL currently shown in each of the five photo slots, null until that slot is first filled;
	 * setVoiturePhotos compares it with the car's URL to decide between creating a view, reloading
	 * it or doing nothing.
	 */
	private String[] photo_urls = new String[5];
	/**
	 * One ImageView per photo slot, created the first time the slot gets a URL and reused when
	 * that URL later changes.
	 */
	private ImageView[] views = new ImageView[5];

	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_publish_voiture);
	}

	@Override
	public void loadDatas() {
		// Without extras no request is made.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt gives 0 when the key is absent; the id is sent to the server under the
			// key cid.
			Integer vid = bundle.getInt("VOITURE_ID");
			setActionBarRight(false, -1);

			JSONObject param_obj = new JSONObject();
			param_obj.put("cid", vid);
			httpDataProvider.getVoitureByVid(param_obj, new HttpResponseHandler() {
				@Override
				public void failed(int statuscode, String errormessage) {
					// The retry click reruns the whole request and puts the view back into its
					// loading state.
					load_view.setFailState("访问后台接口错误，加载数据失败，点击重试", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadDatas();
							load_view.setLoadingState("正在加载数据...");
						}
					});
				}

				@Override
				public void complete(JSONObject result) {
					load_view.setSuccessState();
					// The car is read from the entity field of the response before the step
					// indicators and the title are filled from it.
					voiture = result.getObject("entity", Voiture.class);
					showVoitureInfo(voiture);
					setActionBarTitle(voiture.getPlate());

				}
			});
		}
	}

	@Override
	public void initWidget() {

	}

	@Override
	public void handleMsg(Message msg) {

	}

	@Override
	protected void handleLoginRequest(int resultCode, Intent data) {
		super.handleLoginRequest(resultCode, data);
		// A successful login reloads the car; any other result leaves for the main screen.
		if (resultCode == RESULT_OK) {
			load_view.setLoadingState("加载数据中...");
			loadDatas();
		} else {
			ActivitySkipUtil.skipMainActivity(this);
		}
	}

	@Override
	public void onWidgetClick(View v) {
		super.onWidgetClick(v);
		switch (v.getId()) {
		// A tap on the pager itself only shows a toast; taps on the individual photos go through
		// image_click_listener to the photo editor.
		case R.id.vp_car_photo:
			toastMessage("点击添加图片");

			break;

		case R.id.layout_voiture_detail:
			// Every editor receives the current car under VOITURE_INFO and a request code that
			// onActivityResult matches to the step it updates.
			Bundle voiture_detail_bundle = new Bundle();
			voiture_detail_bundle.putSerializable("VOITURE_INFO", voiture);
			ActivitySkipUtil.skipActivityForResult(VoitureShareProgressActivity.this, VoitureShareActivity.class,
					MarkUtils.REQUEST_CODE_MODIFY_CAR_INFO, voiture_detail_bundle);
			break;
		case R.id.layout_voiture_address:
			Bundle voiture_address = new Bundle();
			voiture_address.putSerializable("VOITURE_INFO", voiture);
			ActivitySkipUtil.skipActivityForResult(VoitureShareProgressActivity.this,
					VoitureRentAddressActivity.class, MarkUtils.REQUEST_CODE_MODIFY_CAR_ADDRESS, voiture_address);
			break;

		case R.id.layout_voiture_rent_price:
			Bundle rent_Price_bundle = new Bundle();
			rent_Price_bundle.putSerializable("VOITURE_INFO", voiture);
			ActivitySkipUtil.skipActivityForResult(VoitureShareProgressActivity.this,
					VoitureRentPricesActivity.class, MarkUtils.REQUEST_CODE_MODIFY_CAR_RENT_PRICES, rent_Price_bundle);
			break;
		case R.id.layout_voiture_time_range:
			Bundle time_range_bundle = new Bundle();
			time_range_bundle.putSerializable("VOITURE_INFO", voiture);
			ActivitySkipUtil.skipActivityForResult(VoitureShareProgressActivity.this,
					VoitureRentalTimeActivity.class, MarkUtils.REQUEST_CODE_MODIFY_CAR_RETAL_TIME, time_range_bundle);
			break;
		case R.id.layout_voiture_limited_mileage:
			Bundle limited_mileage = new Bundle();
			limited_mileage.putSerializable("VOITURE_INFO", voiture);
			ActivitySkipUtil.skipActivityForResult(VoitureShareProgressActivity.this,
					VoitureMileageSettingActivity.class, MarkUtils.REQUEST_CODE_MODIFY_CAR_MILEAGE,
					limited_mileage);
			break;
		case R.id.layout_driving_permit:
            Bundle driving_permit_bundle = new Bundle();
            driving_permit_bundle.putSerializable("VOITURE_INFO", voiture);
            // Driving permit and traffic insurance open the same AuthenticationActivity; the
            // authentication_type value and the request code tell the two apart.
            driving_permit_bundle.putInt("authentication_type", MarkUtils.DATA_VALUE_AUTHENTICATION_VOITURE_DRIVING_LICENSE);
            ActivitySkipUtil.skipActivityForResult(this, AuthenticationActivity.class,
                    MarkUtils.REQUEST_CODE_USER_AUTHENTICATION_DRIVING_LICENSE, driving_permit_bundle);
			break;
		case R.id.layout_traffic_insurance:
			
			Bundle traffic_insurance_bundle = new Bundle();
            traffic_insurance_bundle.putInt("authentication_type", MarkUtils.DATA_VALUE_AUTHENTICATION_VOITURE_SALI);
            traffic_insurance_bundle.putSerializable("VOITURE_INFO", voiture);
            ActivitySkipUtil.skipActivityForResult(this, AuthenticationActivity.class,
                    MarkUtils.REQUEST_CODE_USER_AUTHENTICATION_COMPULSORY_INSURANCE, traffic_insurance_bundle);
			
			break;
		case R.id.layout_voiture_desc:

			Bundle voiture_desc = new Bundle();
			voiture_desc.putSerializable("VOITURE_INFO", voiture);
			ActivitySkipUtil.skipActivityForResult(VoitureShareProgressActivity.this,
					VoitureDescriptionActivity.class, MarkUtils.REQUEST_CODE_MODIFY_CAR_DESCRIPTION, voiture_desc);
			break;
		case R.id.layout_voiture_notice:

			Bundle voiture_notice = new Bundle();
			voiture_notice.putSerializable("VOITURE_INFO", voiture);
			ActivitySkipUtil.skipActivityForResult(VoitureShareProgressActivity.this,
					VoitureNoticeInfoActivity.class, MarkUtils.REQUEST_CODE_MODIFY_CAR_NOTICE, voiture_notice);
			break;
		case R.id.layout_add_photo:
			Bundle add_photo_bundle = new Bundle();
			add_photo_bundle.putSerializable("VOITURE_INFO", voiture);
			ActivitySkipUtil.skipActivityForResult(VoitureShareProgressActivity.this,
					VoitureAddPhotoActivity.class, MarkUtils.REQUEST_CODE_MODIFY_CAR_PICTURE, add_photo_bundle);
			break;

		default:
			break;
		}

	}

	/**
	 * Marks each publishing step the car already satisfies, turning its state icon to ok_icon_bg
	 * and adding 10% per step.
	 */
	@SuppressLint("NewApi")
	private void showVoitureInfo(Voiture car_info) {
		if (car_info != null) {
			// A new list is made on each load, and the adapter built below is given this list.
			photo_views = new ArrayList<ImageView>(5);
			// Create or reload the slot views, then compact the non-null ones; if the car has no
			// photo at all, the add-photo row stays visible and step 0 stays open.
			setVoiturePhotos(car_info, photo_urls, views);
			getPhotoViews(views, photo_views);
			if (photo_views.size() > 0) {
				layout_add_photo.setVisibility(View.GONE);
				adapter = new ImagePagerAdapter(photo_views);
				vp_car_photo.setAdapter(adapter);
				ci_photo_index.setViewPager(vp_car_photo);
				isFinish[0] = true;
				addOnClickListener(photo_views, image_click_listener);
				setPublishProgress();
			}
			// Car details count as done only with a non-empty plate, a brand and a style.
			if (car_info.getPlate() != null && !car_info.getPlate().isEmpty() && car_info.getBrand() != null
					&& car_info.getStyle() != null) {
				isFinish[1] = true;
				setPublishProgress();
			}
			if (car_info.getLocation() != null && !car_info.getLocation().isEmpty()) {
				setViewBackground(R.id.tv_voiture_address_state, R.drawable.ok_icon_bg);
				isFinish[2] = true;
				setPublishProgress();
			}

			// A day price that is null or 0 leaves the price step open.
			if (car_info.getDayprice() != null && car_info.getDayprice().intValue() != 0) {
				setViewBackground(R.id.tv_voiture_rent_prices_state, R.drawable.ok_icon_bg);
				isFinish[3] = true;
				setPublishProgress();
			}

			// The time range step is marked on every load without checking any field of the car.
			setViewBackground(R.id.tv_voiture_time_range_state, R.drawable.ok_icon_bg);
			isFinish[4] = true;
			setPublishProgress();

			if (car_info.getDaylimitkm() != null && car_info.getDaylimitkm().intValue() != 0) {
				setViewBackground(R.id.tv_voiture_limited_mileage_state, R.drawable.ok_icon_bg);
				isFinish[5] = true;
				setPublishProgress();
			}

			if (car_info.getDrivinglicense() != null && !car_info.getDrivinglicense().equals("")) {
				setViewBackground(R.id.tv_driving_permit_state, R.drawable.ok_icon_bg);
				isFinish[6] = true;
				setPublishProgress();
			}

			if (car_info.getCompulsoryinsurance() != null && !car_info.getCompulsoryinsurance().equals("")) {
				setViewBackground(R.id.tv_traffic_insurance_state, R.drawable.ok_icon_bg);
				isFinish[7] = true;
				setPublishProgress();
			}

			if (car_info.getBrief() != null && !car_info.getBrief().equals("")) {
				setViewBackground(R.id.tv_voiture_desc_state, R.drawable.ok_icon_bg);
				isFinish[8] = true;
				setPublishProgress();
			}
			System.out.println("取车须知内容:" + car_info.getNotice() + " " + car_info.getLongrent() + " "
					+ car_info.getFace2face() + " " + car_info.getSmoking() + " " + car_info.getFulloil());
			// The notice step is done if the notice text is non-empty or if any of longrent,
			// face2face, smoking or fulloil is TRUE; because the checks form an else-if chain, the
			// step adds 10% at most once.
			if (car_info.getNotice() != null && !car_info.getNotice().equals("")) {
				setViewBackground(R.id.tv_voiture_notice_state, R.drawable.ok_icon_bg);
				isFinish[9] = true;
				setPublishProgress();
			} else if (car_info.getLongrent() != null && car_info.getLongrent() == true) {
				setViewBackground(R.id.tv_voiture_notice_state, R.drawable.ok_icon_bg);
				isFinish[9] = true;
				setPublishProgress();
			} else if (car_info.getFace2face() != null && car_info.getFace2face() == true) {
				setViewBackground(R.id.tv_voiture_notice_state, R.drawable.ok_icon_bg);
				isFinish[9] = true;
				setPublishProgress();
			} else if ((car_info.getSmoking() != null && car_info.getSmoking() == true)) {
				setViewBackground(R.id.tv_voiture_notice_state, R.drawable.ok_icon_bg);
				isFinish[9] = true;
				setPublishProgress();
			} else if (car_info.getFulloil() != null && car_info.getFulloil() == true) {
				setViewBackground(R.id.tv_voiture_notice_state, R.drawable.ok_icon_bg);
				isFinish[9] = true;
				setPublishProgress();
			}
		}
	}
	
	/**
	 * A null list is ignored; otherwise every image gets the same listener.
	 */
	private void addOnClickListener(List<ImageView> images, View.OnClickListener listener) {
        if (images != null) {
        	int image_size = images.size();
        	for (int i = 0; i < image_size; i++) {
				images.get(i).setOnClickListener(listener);
			}
        }
    }

	/**
	 * Opens the photo editor with the current car, just like the add-photo row.
	 */
	private View.OnClickListener image_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("VOITURE_INFO", voiture);
			ActivitySkipUtil.skipActivityForResult(VoitureShareProgressActivity.this,
					VoitureAddPhotoActivity.class, MarkUtils.REQUEST_CODE_MODIFY_CAR_PICTURE, bundle);

		}
	};

	/**
	 * Adds 10 to the bar's current value unless it is already at 100 or more, and shows the result
	 * as a percent label. For example, 90 becomes 100, and a call at 100 leaves it at 100.
	 * onActivityResult guards each call with isFinish, so there every step adds only once.
	 */
	private void setPublishProgress() {
		int progress = pb_publish_progress.getProgress();
		if (progress<100) {
			progress = progress + 10;
		}
		pb_publish_progress.setProgress(progress);
		tv_publish_progress_value.setText(progress + "%");
	}

	/**
	 * An OK result is expected to carry extras holding VOITURE_INFO; each case replaces the
	 * voiture field with the returned car so that later editors and back() see the edit.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The detail editor refreshes the car and the title; its step is marked on loading.
		case MarkUtils.REQUEST_CODE_MODIFY_CAR_INFO:
			if (resultCode == RESULT_OK) {
				voiture = (Voiture) data.getExtras().getSerializable("VOITURE_INFO");
				setActionBarTitle(voiture.getPlate());
			}
			break;
		case MarkUtils.REQUEST_CODE_MODIFY_CAR_PICTURE:
			if (resultCode == RESULT_OK) {
				voiture = (Voiture) data.getExtras().getSerializable("VOITURE_INFO");
				// Only new or changed slots are touched. The first photo ever creates the adapter;
				// otherwise the same list object handed to the adapter is refilled and
				// notifyDataSetChanged is called.
				setVoiturePhotos(voiture, photo_urls, views);
				getPhotoViews(views, photo_views);
				layout_add_photo.setVisibility(View.GONE);
				if (adapter == null) {
					adapter = new ImagePagerAdapter(photo_views);
					vp_car_photo.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// Re-attached after every adapter change so that the indicator follows the pager.
				ci_photo_index.setViewPager(vp_car_photo);
				if (!isFinish[0]) {
					isFinish[0] = true;
					setPublishProgress();
				}
			}
			break;
		case MarkUtils.REQUEST_CODE_MODIFY_CAR_ADDRESS:

			if (resultCode == RESULT_OK) {
				voiture = (Voiture) data.getExtras().getSerializable("VOITURE_INFO");
				// The flag check keeps a second edit of the same step from adding another 10%.
				if (!isFinish[2]) {
					setViewBackground(R.id.tv_voiture_address_state, R.drawable.ok_icon_bg);
					setPublishProgress();
					isFinish[2] = true;
				}
			}
			break;

		case MarkUtils.REQUEST_CODE_MODIFY_CAR_RENT_PRICES:

			if (RESULT_OK == resultCode) {
				voiture = (Voiture) data.getExtras().getSerializable("VOITURE_INFO");
				if (!isFinish[3]) {
					setViewBackground(R.id.tv_voiture_rent_prices_state, R.drawable.ok_icon_bg);
					setPublishProgress();
					isFinish[3] = true;
				}
			}
			break;
		case MarkUtils.REQUEST_CODE_MODIFY_CAR_RETAL_TIME:

			if (RESULT_OK == resultCode) {
				voiture = (Voiture) data.getExtras().getSerializable("VOITURE_INFO");
				if (!isFinish[4]) {
					setViewBackground(R.id.tv_voiture_time_range_state, R.drawable.ok_icon_bg);
					setPublishProgress();
					isFinish[4] = true;
				}
			}
			break;
		case MarkUtils.REQUEST_CODE_MODIFY_CAR_MILEAGE:

			if (RESULT_OK == resultCode) {
				voiture = (Voiture) data.getExtras().getSerializable("VOITURE_INFO");
				if (!isFinish[5]) {
					setViewBackground(R.id.tv_voiture_limited_mileage_state, R.drawable.ok_icon_bg);
					setPublishProgress();
					isFinish[5] = true;
				}

			}
			break;
		case MarkUtils.REQUEST_CODE_USER_AUTHENTICATION_DRIVING_LICENSE:

			if (RESULT_OK == resultCode) {
				voiture = (Voiture) data.getExtras().getSerializable("VOITURE_INFO");
				if (!isFinish[6]) {
					setViewBackground(R.id.tv_driving_permit_state, R.drawable.ok_icon_bg);
					isFinish[6] = true;
					setPublishProgress();
				}
			}
			break;
		case MarkUtils.REQUEST_CODE_USER_AUTHENTICATION_COMPULSORY_INSURANCE:
			if (RESULT_OK == resultCode) {
				voiture = (Voiture) data.getExtras().getSerializable("VOITURE_INFO");
				if (!isFinish[7]) {
					setViewBackground(R.id.tv_traffic_insurance_state, R.drawable.ok_icon_bg);
					isFinish[7] = true;
					setPublishProgress();
				}
			}
			break;
		case MarkUtils.REQUEST_CODE_MODIFY_CAR_DESCRIPTION:
			if (RESULT_OK == resultCode) {
				voiture = (Voiture) data.getExtras().getSerializable("VOITURE_INFO");
				if (isFinish[8] == false) {
					setViewBackground(R.id.tv_voiture_desc_state, R.drawable.ok_icon_bg);
					setPublishProgress();
					isFinish[8] = true;
				}
			}
			break;
		case MarkUtils.REQUEST_CODE_MODIFY_CAR_NOTICE:

			if (RESULT_OK == resultCode) {
				voiture = (Voiture) data.getExtras().getSerializable("VOITURE_INFO");
				if (!isFinish[9]) {
					setViewBackground(R.id.tv_voiture_notice_state, R.drawable.ok_icon_bg);
					setPublishProgress();
					isFinish[9] = true;
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The null check is made on car, but the URLs are read from the voiture field; both callers
	 * pass that same field.
	 */
	@SuppressLint("NewApi")
	private void setVoiturePhotos(Voiture car, String[] urls, ImageView[] imageviews) {
		if (car != null) {

			/** 车辆照片一 */
			String photo1_url = voiture.getPhoto1();
			if (photo1_url != null && !photo1_url.isEmpty()) {
				// A URL without "://" is taken as a server path and prefixed with
				// HttpUri.getHostUrl().
				if (!photo1_url.contains("://")) {
					photo1_url = HttpUri.getHostUrl() + photo1_url;
				}
				// The first URL for a slot creates its ImageView. A later, different URL is
				// reloaded into the existing view with default_car as placeholder. The same URL
				// does nothing, and a null or empty URL leaves the slot as it was.
				if (urls[0] == null) {
					imageviews[0] = SlideImageUtil.getImageView(this, photo1_url, httpDataProvider);
					urls[0] = photo1_url;
				} else if (!urls[0].equals(photo1_url)) {
					if (imageviews[0] != null) {
						httpDataProvider.loadImages(R.drawable.default_car, photo1_url, imageviews[0]);
						urls[0] = photo1_url;
					}

				}

			}

			// Slots two to five repeat the same steps for their own index.
			String photo2_url = voiture.getPhoto2();
			if (photo2_url != null && !photo2_url.isEmpty()) {
				if (!photo2_url.contains("://")) {
					photo2_url = HttpUri.getHostUrl() + photo2_url;
				}
				if (urls[1] == null) {
					imageviews[1] = SlideImageUtil.getImageView(this, photo2_url, httpDataProvider);
					urls[1] = photo2_url;
				} else if (!urls[1].equals(photo2_url)) {
					httpDataProvider.loadImages(R.drawable.default_car, photo2_url, imageviews[1]);
					urls[1] = photo2_url;
				}

			}

			String photo3_url = voiture.getPhoto3();
			if (photo3_url != null && !photo3_url.isEmpty()) {
				if (!photo3_url.contains("://")) {
					photo3_url = HttpUri.getHostUrl() + photo3_url;
				}
				if (urls[2] == null) {
					imageviews[2] = SlideImageUtil.getImageView(this, photo3_url, httpDataProvider);
					urls[2] = photo3_url;
				} else if (!urls[2].equals(photo3_url)) {
					httpDataProvider.loadImages(R.drawable.default_car, photo3_url, imageviews[2]);
					urls[2] = photo3_url;
				}

			}

			String photo4_url = voiture.getPhoto4();
			if (photo4_url != null && !photo4_url.isEmpty()) {
				if (!photo4_url.contains("://")) {
					photo4_url = HttpUri.getHostUrl() + photo4_url;
				}
				if (urls[3] == null) {
					imageviews[3] = SlideImageUtil.getImageView(this, photo4_url, httpDataProvider);
					urls[3] = photo4_url;
				} else if (!urls[3].equals(photo4_url)) {
					httpDataProvider.loadImages(R.drawable.default_car, photo4_url, imageviews[3]);
					urls[3] = photo4_url;
				}

			}

			String photo5_url = voiture.getPhoto5();
			if (photo5_url != null && !photo5_url.isEmpty()) {
				if (!photo5_url.contains("://")) {
					photo5_url = HttpUri.getHostUrl() + photo5_url;
				}
				if (urls[4] == null) {
					imageviews[4] = SlideImageUtil.getImageView(this, photo5_url, httpDataProvider);
					urls[4] = photo5_url;
				} else if (!urls[4].equals(photo5_url)) {
					httpDataProvider.loadImages(R.drawable.default_car, photo5_url, imageviews[4]);
					urls[4] = photo5_url;
				}

			}
		}
	}
	
	/**
	 * Clears image_list and appends each non-null view in slot order, so photos only in slots 1
	 * and 3 give a two-item list; a null argument leaves the list untouched.
	 */
	private void getPhotoViews(ImageView[] images, List<ImageView> image_list) {
        if (images != null && image_list != null) {
            if (image_list.size() > 0) {
                image_list.clear();
            }
            for (int i = 0; i < images.length; i++) {
                if (images[i] != null) {
                    image_list.add(images[i]);
                }
            }
        }
    }
	
	@Override
    protected void back() {
		// Returns the latest car to the caller with RESULT_OK, reusing the launching intent as the
		// result.
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("VOITURE_INFO", voiture);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
        finish();
    }

}
