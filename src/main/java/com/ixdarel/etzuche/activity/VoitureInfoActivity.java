/*
 * Shows one rentable car. loadDatas sends two requests keyed by the VOITURE_ID extra: one for the
 * car record and one for up to three reviews. Their handlers fill the image pager, the price and
 * mileage labels, the configuration and note grids, the owner avatar and the rental counts. Clicks
 * then drive favoriting, the owner profile, date picking, and either a new rental or an update of
 * an order passed in as order_info. Actions that need a login store their intent in
 * LOGIN_REQUEST_STATE_CODE, and onActivityResult resumes them when the login screen returns. The
 * voiture field is filled only after the car request succeeds, and most click paths read it.
 */
package com.ixdarel.etzuche.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdarel.app.ETApplication;
import com.ixdarel.etzuche.adapter.CustomPagerAdapter;
import com.ixdarel.etzuche.adapter.JudgeInfoAdapter;
import com.ixdarel.etzuche.adapter.VoitureInfoItemAdapter;
import com.ixdarel.etzuche.entity.JudgeInfo;
import com.ixdarel.etzuche.entity.OrderInfo;
import com.ixdarel.etzuche.entity.Voiture;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.htturi.HttpUri;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.MarkUtils;
import com.ixdarel.etzuche.uiutil.TextViewStringUtil;
import com.ixdarel.etzuche.utils.SlideImageUtil;
import com.ixdarel.etzuche.view.LoadingDataView;
import com.ixdarel.etzuche.view.dialog.LoadingDialog;
import com.ixdarel.etzuche.widget.CircleImageView;
import com.ixdarel.etzuche.widget.CircleIndicator;
import com.ixdarel.etzuche.widget.CustomGridView;
import com.ixdarel.etzuche.widget.CustomListView;
import com.ixdarel.etzuche.widget.CustomScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the scroll callback so that onScroll can pin the float content under the top area
 * while the page scrolls.
 */
public class VoitureInfoActivity extends ETBaseActivity implements
		CustomScrollView.OnScrollListener {

	@BindView(id = R.id.ci_index, click = false)
	private CircleIndicator ci_index;

	@BindView(id = R.id.vp_car_image, click = false)
	private ViewPager vp_car_image;

	@BindView(id = R.id.iv_car_collection, click = true)
	private ImageView iv_car_collection;

	@BindView(id = R.id.layout_car_address, click = true)
	private LinearLayout layout_car_address;

	@BindView(id = R.id.tv_car_rent_date, click = true)
	private TextView tv_car_rent_date;

	@BindView(id = R.id.lv_car_rent_comment_info, click = false)
	private CustomGridView lv_car_rent_comment_info;

	@BindView(id = R.id.lv_car_item_infos, click = false)
	private CustomGridView lv_car_item_infos;

	@BindView(id = R.id.tv_car_rent_notice_info, click = false)
	private TextView tv_car_rent_notice_info; // 取车说明信息

	@BindView(id = R.id.layout_owner_info, click = true)
	private RelativeLayout layout_owner_info;

	@BindView(id = R.id.bt_rent, click = true)
	private Button bt_rent;

	@BindView(id = R.id.iv_car_owner_head, click = false)
	private CircleImageView iv_car_owner_head;

	/**
	 * 用户打分条
	 */
	@BindView(id = R.id.rb_car_evaluation_value, click = false)
	private RatingBar rb_car_evaluation_value;

	/************ 滑动监听相关信息 *****************/
	@BindView(id = R.id.layout_float_top, click = false)
	private LinearLayout layout_float_top; // 滑动后的内容

	@BindView(id = R.id.layout_float_content, click = false)
	private LinearLayout layout_float_content; // 需要添加悬浮效果的内容

	@BindView(id = R.id.layout_float_inside, click = false)
	private LinearLayout layout_float_inside; // 滑动前的内容

	@BindView(id = R.id.sv_car_info, click = false)
	private CustomScrollView sv_car_info;

	@BindView(id = R.id.layout_loading, click = false)
	private LoadingDataView layout_loading;

	@BindView(id = R.id.frame_top, click = false)
	private FrameLayout frame_top;
	/**
	 * Scroll offset at which the float content switches containers. It is the bottom edge of
	 * frame_top, read in onWindowFocusChanged because getBottom returns 0 before the first layout
	 * pass.
	 */
	private int float_top;

	/**
	 * Parsed from the "entity" object of the car response. It stays null until
	 * load_voiture_handler completes, so every click path that dereferences it depends on that
	 * load.
	 */
	private Voiture voiture = null;
	/**
	 * The entity's "rentalStatis" object, or null when the response has none; enterOwnerBriefInfo
	 * forwards it as a JSON string.
	 */
	private JSONObject rental_statis = null;
	/**
	 * Set from the calendar screen's select_date_value extra and forwarded to OrderCreateActivity.
	 * It is cleared when the user is not logged in at that point, and it stays null if no date was
	 * picked.
	 */
	private String rent_start_time = null; // 预定开始时间

	/**
	 * Created lazily by showLoadDialog and reused for every later submit.
	 */
	private LoadingDialog load_dialog = null;

	// 登录完成后的状态判断,用来判断需要执行那些操作
	private int LOGIN_REQUEST_STATE_CODE = 0;

	@BindView(id = R.id.lv_user_evaluation_list, click = false)
	private CustomListView lv_user_evaluation_list; // 用户评价显示

	/**
	 * When non-null (passed in as order_info), the rent button updates this order instead of
	 * starting a new rental, and the date label is disabled. After a successful update it is
	 * replaced by the entity the server returns.
	 */
	private OrderInfo order = null;

	// 用户是否已经收藏该车辆
	private boolean isCollection = false;

	@Override
	public void loadContentView() {
		this.setContentView(R.layout.activity_car_detailed_info);
	}

	@Override
	public void loadDatas() {
		Intent it = this.getIntent();
		Bundle data = it.getExtras();

		if (data != null) {
			// Bundle.getInt returns 0 when VOITURE_ID is missing, so in that case both requests go
			// out with cid 0.
			Integer cid = data.getInt("VOITURE_ID");

			order = (OrderInfo) data.getSerializable("order_info");

			if (order != null) {
				// The existing order already carries its start and end times, which
				// updateRecommendOrder sends, so the date picker is turned off.
				this.setViewEnable(R.id.tv_car_rent_date, false);
			}

			// The car and review requests run independently. The failure handler's retry calls
			// loadDatas again, which reissues both.
			httpDataProvider.getVoitureInfoByVid(cid, load_voiture_handler);

			getVoitureJudges(cid);
		}
	}

	@Override
	public void initWidget() {
		// Without this registration onScroll never fires and the float content stays inside the
		// page.
		this.sv_car_info.setOnScrollListener(this);
	}

	@Override
	public void handleMsg(Message msg) {

	}

	@Override
	public void onWidgetClick(View view) {
		// Parent handling runs first, then the view id selects the action.
		super.onWidgetClick(view);
		switch (view.getId()) {
		case R.id.iv_car_collection:
			collectCar();
			break;
		case R.id.tv_car_rent_date:
			selectRentCarDate();
			break;
		case R.id.layout_car_address:
			Bundle datas = new Bundle();
			datas.putSerializable("VOITURE_INFO", this.voiture);
			// Request code 2 is shared with the calendar screen, so a RESULT_OK from the address
			// screen also goes through case 2 in onActivityResult.
			ActivitySkipUtil.skipActivityForResult(this,
					ShowRentCarAddressActivity.class, 2, datas);
			break;

		case R.id.layout_owner_info:
			lookOwnerBriefInfo();
			break;
		case R.id.bt_load_more:
			Bundle data = new Bundle();
			// judges_handler calls addClickView for bt_load_more when three or more reviews came
			// back. The full review list screen receives only the car id.
			data.putInt("VOITURE_ID", this.voiture.getCid());
			ActivitySkipUtil.skipActivity(this, UserJudgeListActivity.class,
					data);
			break;
		case R.id.bt_rent:
			// 如果订单存在,则进行更新订单操作
			if (order != null) {
				updateRecommendOrder();
			} else {
				rentCar();
			}
			break;
		}
	}

	// 获取该用户是否已经收藏该车辆
	private void getVoitureFavoriteState() {
		// Asks the server whether the logged-in user has favorited this car, then syncs the heart
		// icon and isCollection; onActivityResult calls it after a login. If the favorite button
		// started that login (state code 3), the toggle then runs against this fresh state.
		JSONObject paramObj = new JSONObject();
		paramObj.put("cid", this.voiture.getCid());
		httpDataProvider.getFavoriteCarStateByUid(paramObj,
				new HttpResponseHandler() {

					@Override
					public void failed(int err, String reason) {
						toastMessage("获取用户是否搜藏该车辆失败!");
					}

					@SuppressLint("NewApi")
					@Override
					public void complete(JSONObject data) {
						if (data == null || data.isEmpty()) {
							toastMessage("获取用户是否搜藏该车辆失败!");
						} else {
							Boolean favorite = data.getBoolean("favorite");

							System.out.println("收藏状态："
									+ data.toJSONString());

							// A missing "favorite" value and a false one both count as not
							// favorited.
							if (favorite != null && favorite) {
								iv_car_collection
										.setImageResource(R.drawable.love);
								isCollection = true;
							} else {
								iv_car_collection
										.setImageResource(R.drawable.unlove);
								isCollection = false;
							}

							// 如果需要进行搜藏车辆操作
							if (VoitureInfoActivity.this.LOGIN_REQUEST_STATE_CODE == 3) {
								doCollectCar();
							}
						}
					}
				});
	}

	/**
	 * Fills the screen from the car response. The "entity" object becomes voiture and also feeds
	 * the configuration and notes grids, while "favorite" is read from the top level of the
	 * response. voiture must be assigned before showVoitureNotes runs, because that method reads
	 * its notice text.
	 */
	@SuppressLint("NewApi")
	private void getVoitureInfoFromJson(JSONObject data) {

		this.voiture = data.getObject("entity", Voiture.class);

		JSONObject obj = data.getJSONObject("entity");

		// 显示车配置信息
		showVoitureConfigures(obj);

		// 显示车辆须知
		showVoitureNotes(obj);

		// 显示用户收藏该车辆的状态信息
		showUserCollectionCarState(data);

		// 更新Title信息
		this.setActionBarTitle(this.voiture.getBrand() + " "
				+ this.voiture.getSeries());

		ArrayList<View> voiture_images = SlideImageUtil.getVoiturePhotos(
				VoitureInfoActivity.this, this.voiture, httpDataProvider);

		CustomPagerAdapter images_adapter = new CustomPagerAdapter(
				voiture_images);
		vp_car_image.setAdapter(images_adapter);

		ci_index.setViewPager(vp_car_image);

		// Divides the stored cc value by ten to get litres; for example, 16 becomes 1.6 and is
		// shown as "1.6L".
		float output = this.voiture.getCc().intValue() / 10.0f;

		// 排量信息
		this.setTextViewValue(R.id.tv_car_output, output + "L");

		// 型号
		this.setTextViewValue(R.id.tv_car_brand, this.voiture.getStyle());

		// 日租价
		this.setTextViewValue(R.id.tv_car_dayprice, this.voiture.getDayprice()
				+ "元/天");
		TextViewStringUtil
				.setTextViewFormatString(
						(TextView) this.findViewById(R.id.tv_car_dayprice),
						"元/天", 0.6f, getResources().getColor(R.color.color_rent_prices_text_color));

		// 时租价
		this.setTextViewValue(R.id.tv_car_hourprice, this.voiture
				.getHourprice()
				+ "元/时");
		TextViewStringUtil.setTextViewFormatString(
				(TextView) this.findViewById(R.id.tv_car_hourprice), "元/时",
				0.6f, getResources().getColor(R.color.base_text_color));

		// 月租价
		this.setTextViewValue(R.id.tv_car_monthprice, this.voiture
				.getMonprice()
				+ "元/月");
		TextViewStringUtil.setTextViewFormatString(
				(TextView) this.findViewById(R.id.tv_car_monthprice), "元/月",
				0.6f, getResources().getColor(R.color.base_text_color));

		// 停放地址
		this.setTextViewValue(R.id.tv_car_address_info, this.voiture
				.getLocation());

		this.setTextViewValue(R.id.tv_car_owner_comment_info, this.voiture
				.getBrief());

		// 车牌照信息
		this.setTextViewValue(R.id.tv_car_licenceplate_info, this.voiture
				.getPlate());

		// 车主名
		this.setTextViewValue(R.id.tv_car_owner_name, this.voiture
				.getOwnername());

		// 日限额
		this.setTextViewValue(R.id.tv_car_mileage_day, this.voiture
				.getDaylimitkm() + "km/天");
		TextViewStringUtil.setTextViewFormatString(
				(TextView) this.findViewById(R.id.tv_car_mileage_day), "km/天",
				0.6f, getResources().getColor(R.color.base_text_color));

		// 周限额
		this.setTextViewValue(R.id.tv_car_mileage_hour, this.voiture
				.getHourlimitkm() + "km/周");
		TextViewStringUtil.setTextViewFormatString(
				(TextView) this.findViewById(R.id.tv_car_mileage_hour),
				"km/周", 0.6f, getResources().getColor(R.color.base_text_color));

		// 月限额
		this.setTextViewValue(R.id.tv_car_mileage_month, this.voiture
				.getMonlimitkm() + "km/月");
		TextViewStringUtil.setTextViewFormatString(
				(TextView) this.findViewById(R.id.tv_car_mileage_month),
				"km/月", 0.6f, getResources().getColor(R.color.base_text_color));

		/********** 根据返回的信息进行显示响应信息 **********************/

		String head_url = data.getJSONObject("entity").getString("faceicon");

		// Relative avatar paths get the host prefix, so "upload/a.png" becomes getHostUrl() +
		// "upload/a.png". Values that contain "://" are used as they are, and null or empty values
		// reach loadBitmap unchanged.
		if (head_url != null && !head_url.isEmpty()
				&& !head_url.contains("://")) {
			head_url = HttpUri.getHostUrl() + head_url;
		}

		httpDataProvider.loadBitmap(R.drawable.user_icon_default, head_url,
				this.iv_car_owner_head);

		// 租车统计信息
		rental_statis = data.getJSONObject("entity")
				.getJSONObject("rentalStatis");

		// When the statistics object is absent, all three labels show zero or "无".
		if (rental_statis == null) {
			this.setTextViewValue(R.id.tv_car_schedule_count, "0次预定");
			this.setTextViewValue(R.id.tv_car_rent_count, "0次成功出租");
			this.setTextViewValue(R.id.tv_car_respond_time, "平均响应时间:无");
		} else {
			// getIntValue yields 0 for missing keys, so absent fields count as zero. An average of
			// 0 minutes is shown as "无" rather than "0min".
			int averageAnswerMin = rental_statis
					.getIntValue("averageAnswerMin");
			int orderCnt = rental_statis.getIntValue("orderCnt");
			int successCnt = rental_statis.getIntValue("successCnt");

			this.setTextViewValue(R.id.tv_car_schedule_count, orderCnt + "次预定");
			this.setTextViewValue(R.id.tv_car_rent_count, successCnt + "次成功出租");

			if (averageAnswerMin == 0) {
				this.setTextViewValue(R.id.tv_car_respond_time, "平均响应时间:无");
			} else {
				this.setTextViewValue(R.id.tv_car_respond_time, "平均响应时间:"
						+ averageAnswerMin + "min");
			}
		}

	}

	// 显示用户收藏该车辆的状态信息
	private void showUserCollectionCarState(JSONObject obj) {
		// Same icon and flag logic as the favorite-state callback, but driven by the car response,
		// so loading the screen needs no extra request.
		Boolean favorite = obj.getBoolean("favorite");
		if (favorite != null && favorite) {
			iv_car_collection.setImageResource(R.drawable.love);
			isCollection = true;
		} else {
			iv_car_collection.setImageResource(R.drawable.unlove);
			isCollection = false;
		}
	}

	// 获取车辆的乘客评价信息
	private void getVoitureJudges(int cid) {
		// Requests at most three reviews. judges_handler treats a result of three or more as the
		// sign that a full list is worth offering.
		JSONObject paramObj = new JSONObject();
		paramObj.put("cid", cid);
		paramObj.put("limit", 3);
		httpDataProvider.getVoitureJudges(paramObj, judges_handler);

	}

	// 处理评价详细信息
	private List<JudgeInfo> getVoitureJudges(JSONObject obj) {
		// Returns null when the response is null or empty or has no "entity" array, and an empty
		// list when the array is empty; judges_handler treats both as having no reviews.
		if (obj != null && !obj.isEmpty()) {
			JSONArray jsonArray = obj.getJSONArray("entity");
			if (jsonArray != null) {
				List<JudgeInfo> list = new ArrayList<JudgeInfo>(3);
				int size = jsonArray.size();
				for (int i = 0; i < size; i++) {
					list.add(jsonArray.getObject(i, JudgeInfo.class));
				}
				return list;
			}
		}
		return null;
	}

	/**
	 * Collects each non-empty "value" from the "configure" array. When the array is missing or
	 * empty, the grid is given no adapter.
	 */
	@SuppressLint("NewApi")
	private void showVoitureConfigures(JSONObject data) {
		if (data != null) {

			JSONArray dataArray = data.getJSONArray("configure");

			if (dataArray != null && dataArray.size() > 0) {
				int size = dataArray.size();
				List<String> voiture_configures = new ArrayList<String>();

				for (int i = 0; i < size; i++) {

					String value = dataArray.getJSONObject(i).getString(
							"value");

					if (value != null && !value.isEmpty()) {
						voiture_configures.add(value);
					}
				}

				// An odd count gets an empty string appended so the count is even; for example, 5
				// values become 6.
				if (voiture_configures.size() % 2 != 0) {
					voiture_configures.add("");
				}

				// 更新界面信息
				VoitureInfoItemAdapter adapter = new VoitureInfoItemAdapter(
						this, voiture_configures);

				this.lv_car_item_infos.setAdapter(adapter);
				// A transparent ColorDrawable (color 0) as selector means pressed grid items draw
				// no highlight.
				this.lv_car_item_infos.setSelector(new ColorDrawable(0));
			}
		}
	}

	/**
	 * Follows the same pattern as showVoitureConfigures, but for the "notes" array. The notice
	 * view is made visible only when the notes array has entries and the car's notice text is
	 * non-empty.
	 */
	@SuppressLint("NewApi")
	private void showVoitureNotes(JSONObject data) {

		// 车备注信息
		// 处理返回的结果数据
		if (data != null) {
			JSONArray dataArray = data.getJSONArray("notes");

			if (dataArray != null && dataArray.size() > 0) {

				int size = dataArray.size();
				List<String> voiture_notes = new ArrayList<String>();
				for (int i = 0; i < size; i++) {
					JSONObject obj = dataArray.getJSONObject(i);
					String value = obj.getString("value");
					if (value != null && !value.isEmpty()) {
						voiture_notes.add(value);
					}
				}

				// 数量为奇数时补一个空字符串
				if (voiture_notes.size() % 2 != 0) {
					voiture_notes.add("");
				}

				VoitureInfoItemAdapter adapter_2 = new VoitureInfoItemAdapter(
						this, voiture_notes);

				this.lv_car_rent_comment_info.setAdapter(adapter_2);
				this.lv_car_rent_comment_info
						.setSelector(new ColorDrawable(0));

				// 加载车辆须知
				if (this.voiture.getNotice() != null
						&& !TextUtils.isEmpty(this.voiture.getNotice())) {
					tv_car_rent_notice_info.setVisibility(View.VISIBLE);
					tv_car_rent_notice_info.setText(this.voiture.getNotice());
				}
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Read once the window has focus, by which time frame_top has been laid out.
			float_top = frame_top.getBottom();
		}
	}

	/**
	 * Moves layout_float_content into layout_float_top once scrollY reaches float_top, and back
	 * into layout_float_inside below it. For example, with float_top 600, a scrollY of 650 pins it
	 * on a gray background and 599 returns it on white. The parent checks make repeated callbacks
	 * on the same side do nothing, and the view is removed from one parent before addView places
	 * it in the other.
	 */
	@Override
	public void onScroll(int scrollY) {
		if (scrollY >= float_top) {
			if (layout_float_content.getParent() != layout_float_top) {
				layout_float_inside.removeView(layout_float_content);
				layout_float_top.addView(layout_float_content);
				layout_float_content.setBackgroundResource(R.color.gray);
			}
		} else {
			if (layout_float_content.getParent() != layout_float_inside) {
				layout_float_top.removeView(layout_float_content);
				layout_float_inside.addView(layout_float_content);
				layout_float_content
						.setBackgroundResource(R.color.white);
			}
		}
	}

	// 选择租车日期
	private void selectRentCarDate() {

		// Opens the calendar with the car's policy string as the preset. Its RESULT_OK comes back
		// under request code 2 and carries select_date_value.
		Bundle data = new Bundle();
		data.putInt("date_type", MarkUtils.DATA_VALUE_SELECT_RENT_CAR_DATE);
		data.putString("set_date_value", voiture.getPolicy());
		ActivitySkipUtil.skipActivityForResult(this, CalendarActivity.class,
				2, data);
	}

	// 查看车主详细信息
	private void lookOwnerBriefInfo() {
		// Without a login the intent is stored as state code 1, so onActivityResult opens the
		// owner profile once the login screen returns.
		if (ETApplication.isLogin()) {
			this.enterOwnerBriefInfo();
		} else {
			this.LOGIN_REQUEST_STATE_CODE = 1;
			ActivitySkipUtil.requestLoginActivity(this, null);
		}
	}

	// 收藏车辆
	private void doCollectCar() {
		// Expects a logged-in user and a loaded car. Owners cannot favorite their own car; this is
		// checked by comparing the user id with the car's mid. isCollection decides between cancel
		// and add, and the flag and icon change only in the success callbacks, so a failed request
		// leaves them unchanged.
		String uid = ETApplication.getLoginUserId();
		if (uid.equals(this.voiture.getMid().toString())) {
			this.toastMessage("亲，您不能收藏自己的车哦");
		} else {
			JSONObject paramObj = new JSONObject();
			paramObj.put("uid", uid);
			paramObj.put("cid", this.voiture.getCid());

			if (isCollection) {
				httpDataProvider.cancelUserFavoriteCar(paramObj,
						new HttpResponseHandler() {
							@Override
							public void failed(int err, String reason) {
								toastMessage("取消收藏失败!");
							}

							@Override
							public void complete(JSONObject data) {
								toastMessage("取消收藏成功!");
								isCollection = false;
								iv_car_collection
										.setImageResource(R.drawable.unlove);
							}
						});

			} else {
				httpDataProvider.addUserFavoriteCar(paramObj,
						new HttpResponseHandler() {
							@Override
							public void failed(int err, String reason) {
								toastMessage("收藏车辆失败!");
							}

							@Override
							public void complete(JSONObject data) {
								toastMessage("收藏车辆成功!");
								iv_car_collection
										.setImageResource(R.drawable.love);
								isCollection = true;
							}
						});
			}
		}
	}

	// 搜藏车辆
	private void collectCar() {
		// Without a login the intent is stored as state code 3, and the toggle then happens in
		// getVoitureFavoriteState after the login returns.
		if (ETApplication.isLogin()) {
			doCollectCar();
		} else {
			this.LOGIN_REQUEST_STATE_CODE = 3;
			ActivitySkipUtil.requestLoginActivity(this, null);
		}
	}

	/**
	 * Passes the car, its rental statistics as a JSON string or null, and the owner user type to
	 * the profile screen.
	 */
	private void enterOwnerBriefInfo() {

		Bundle data = new Bundle();
		data.putSerializable("VOITURE_INFO", this.voiture);
		data.putString("json_string", this.rental_statis == null ? null : this.rental_statis.toJSONString());
		data.putInt("user_type", MarkUtils.DATA_VALUE_USER_TYPE_OWNER);

		ActivitySkipUtil.skipActivity(this, UserBriefActivity.class, data);
	}

	// 重新加载数据结果处理
	private HttpResponseHandler load_voiture_handler = new HttpResponseHandler() {

		// On failure the loading view offers a retry that calls loadDatas again. On success it
		// shows the content and hands the response to getVoitureInfoFromJson.
		@Override
		public void failed(int err, String reason) {
			layout_loading.setFailState("加载数据失败,点击重新加载",
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							layout_loading.setLoadingState("正在加载数据...");
							loadDatas();
						}
					});
		}

		@Override
		public void complete(JSONObject data) {
			layout_loading.setSuccessState();
			System.out.println("加载后的数据:" + data.toJSONString());
			getVoitureInfoFromJson(data);
		}
	};

	/**
	 * On failure the tip label shows an error, and an empty result hides the whole review section.
	 * Fewer than three reviews hides the load-more button; three or more registers it as a click
	 * view so that onWidgetClick can open the full list.
	 */
	private HttpResponseHandler judges_handler = new HttpResponseHandler() {

		@Override
		public void failed(int err, String reason) {

			setTextViewValue(R.id.tv_user_judge_tip,
					"访问后台接口错误，获取评价信息失败");
		}

		@Override
		public void complete(JSONObject data) {
			System.out.println("评价信息:" + data.toJSONString());

			// 添加数据
			List<JudgeInfo> judges = getVoitureJudges(data);

			if (judges == null || judges.size() == 0) {
				setViewVisibility(R.id.layout_evaluation, false);
			} else {
				// 显示评价信息
				JudgeInfoAdapter adapter = new JudgeInfoAdapter(
						VoitureInfoActivity.this, judges);

				lv_user_evaluation_list.setAdapter(adapter);

				if (judges.size() < 3) {
					setViewVisibility(R.id.bt_load_more, false);
				} else {
					addClickView(R.id.bt_load_more);
				}
			}
		}
	};

	// 显示加载对话框
	private void showLoadDialog(String tip) {

		// Reuses a single dialog, updates its tip, and calls show only when the dialog is not
		// already showing.
		if (load_dialog == null) {
			load_dialog = new LoadingDialog(this);
		}

		load_dialog.setDialogTip(tip);

		if (!load_dialog.isShowing()) {
			load_dialog.show();
		}
	}

	// 检查 用户是否认证
	private void checkUserAuthentication() {
		// 获取当前用户的信息，并进行判断
		JSONObject user_info = ETApplication.getUserInfo();

		// A user whose tenantAuthed is not true is judged by three documents. If the ID card
		// front, driver licence and bank card are all non-empty, the review is taken to be
		// pending; if any is missing, the authentication screen opens. An authenticated user who
		// owns the car gets the rent button disabled, and anyone else moves on to order creation.
		// Each call site checks the login first.
		Boolean renter_authed = user_info.getBoolean("tenantAuthed");

		// 判断是否已经认证
		if (renter_authed == null || renter_authed == false) {
			boolean isauthed = true;
			String idcard = user_info.getString("idcardFront");
			if (idcard == null || idcard.equals("")) {
				isauthed = false;
			}

			String driverLicense = user_info.getString("driverLicense");
			if (driverLicense == null || driverLicense.equals("")) {
				isauthed = false;
			}

			String bankcard = user_info.getString("bankCard");
			if (bankcard == null || bankcard.equals("")) {
				isauthed = false;
			}

			if (isauthed) {
				toastMessage("亲，您的认证信息正在审核中，您还不能租车哦!");
			} else {
				toastMessage("亲，只用您的信息认证成功后，才能租用车辆哦!");

				// 进入认证界面
				userAuthed();
			}

		} else {
			String uid = ETApplication.getLoginUserId();
			if (uid.equals(this.voiture.getMid().toString())) {
				this.toastMessage("亲,您不能租用自己的车辆哦!");
				bt_rent.setText("车辆不可租");
				bt_rent.setEnabled(false);
			} else {
				confirmRentCar();
			}
		}
	}

	// 租车
	private void confirmRentCar() {
		// rent_start_time is null if no date was picked. A RESULT_OK from OrderCreateActivity
		// makes onActivityResult finish this screen.
		Bundle bundle = new Bundle();
		bundle.putString("select_date_value", this.rent_start_time);
		bundle.putSerializable("VOITURE_INFO", this.voiture);
		ActivitySkipUtil.skipActivityForResult(this,
				OrderCreateActivity.class, MarkUtils.REQUEST_CODE_CONFIRM_RENT_CAR, bundle);
	}

	// 租车操作
	private void rentCar() {
		// 判断当前状态是否已经登录
		if (ETApplication.isLogin()) {
			// LOGIN_REQUEST_STATE_CODE is left as it is here, so after login the rental check runs
			// only while it still holds its initial 0.
			checkUserAuthentication();
		} else {
			ActivitySkipUtil.requestLoginActivity(this, null);
		}
	}

	/**
	 * Opens the authentication screen as a renter. Its result only produces a toast in
	 * onActivityResult.
	 */
	private void userAuthed() {

		Bundle data = new Bundle();

		// 使用类型
		data.putInt("user_type", MarkUtils.DATA_VALUE_USER_TYPE_RENTER);
		ActivitySkipUtil.skipActivityForResult(this,
				UserAuthenticationActivity.class, MarkUtils.REQUEST_CODE_USER_AUTHENTICATION, data);
	}

	/**
	 * 回调函数判断
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Routes results from returning screens. After a login it refreshes the favorite state and
		// resumes the action chosen by LOGIN_REQUEST_STATE_CODE: 1 opens the owner profile, 0 runs
		// the rental check, and 3 is handled in the favorite callback. Request code 2 covers both
		// the date and address screens; with an order it submits the update, otherwise it stores
		// the picked date and runs the rental check if the user is logged in.
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case MarkUtils.REQUEST_CODE_USER_LOGIN:
			// 登录界面返回
			if (ETApplication.isLogin()) {

				// 确认用户收藏信息
				this.getVoitureFavoriteState();

				if (this.LOGIN_REQUEST_STATE_CODE == 1) {
					this.enterOwnerBriefInfo();
				} else if (this.LOGIN_REQUEST_STATE_CODE == 0) {
					checkUserAuthentication();
				}
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				if (order != null) {
					updateRecommendOrder();
				} else {
					if (data != null) {
						Bundle bundle = data.getExtras();

						if (bundle != null) {
							rent_start_time = bundle
									.getString("select_date_value"); // 获取日期信息
						}
					}

					// 判断用户是否已经登录
					if (!ETApplication.isLogin()) {
						rent_start_time = null;
					} else {
						checkUserAuthentication();
					}
				}
			}
			break;
		case MarkUtils.REQUEST_CODE_USER_AUTHENTICATION:
			if (resultCode == RESULT_OK) {
				this.toastMessage("亲,您的认证信息正在审核中，您还不能租车!");
			} else {
				this.toastMessage("亲，只用您的信息认证成功后，才能租用车辆哦!");
			}
			break;
		case MarkUtils.REQUEST_CODE_CONFIRM_RENT_CAR:
			// 从订单页面开完订单,之后 将车辆加载界面关闭
			if (resultCode == RESULT_OK) {
				this.finish();
			}
		}
	}

	// 更新预约订单
	private void updateRecommendOrder() {

		// Sends the order id and times from the existing order, together with the car's owner,
		// brand, prices and cc. On success the returned entity replaces order, is put back on this
		// screen's intent as order_info, and is returned with RESULT_OK before the screen
		// finishes. Both outcomes dismiss the dialog first.
		JSONObject paramObj = new JSONObject();

		paramObj.put("orderId", order.getOrderId());
		paramObj.put("cid", voiture.getCid());
		paramObj.put("ownerUid", voiture.getMid());
		paramObj.put("ownerUname", voiture.getOwnername());
		paramObj.put("ownerPhone", voiture.getOwnerphone());
		paramObj.put("brand", voiture.getBrand());
		paramObj.put("hourprice", voiture.getHourprice());
		paramObj.put("dayprice", voiture.getDayprice());
		paramObj.put("monprice", voiture.getMonprice());
		paramObj.put("startTime", order.getStartTime());
		paramObj.put("endTime", order.getEndTime());
		paramObj.put("cc", voiture.getCc());

		showLoadDialog("提交数据中...");

		this.httpDataProvider.updateRecommendOrder(paramObj,
				new HttpResponseHandler() {

					@Override
					public void failed(int err, String reason) {
						load_dialog.dismiss();
						toastMessage("租用车辆失败");
					}

					@Override
					public void complete(JSONObject data) {
						load_dialog.dismiss();
						toastMessage("租用车辆成功");
						order = data.getObject("entity", OrderInfo.class);

						// 返回处理结果数据
						Intent it = getIntent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("order_info", order);
						it.putExtras(bundle);
						setResult(RESULT_OK, it);
						finish();
					}
				});
	}
}
