/*
 * Shows a renter's order during the rental and lets the renter return the car. The order arrives
 * as a serialized extra and is drawn into the layout. For statuses 5 and 11, a return dialog opens
 * at once. The dialog's OK button and bt_order_ok both lead to renterReturnVoiture, which picks a
 * return path by order type: full oil, mileage, or an oil gauge photo. Each path shares one
 * loading dialog, calls the server, and on success sets status 8 and isChanged, which back()
 * reports to the caller along with the latest renter broadcast message.
 */
package com.ixdarel.etzuche.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixdarel.etzuche.entity.OrderInfo;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.htturi.HttpUri;
import com.ixdarel.etzuche.message.MessageObject;
import com.ixdarel.etzuche.message.MessageType;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.MarkUtils;
import com.ixdarel.etzuche.uiutil.TextViewStringUtil;
import com.ixdarel.etzuche.utils.CalendarHelper;
import com.ixdarel.etzuche.utils.FloatNumberUtil;
import com.ixdarel.etzuche.view.dialog.LoadingDialog;
import com.ixdarel.etzuche.view.dialog.ShowOilEpitopeDialog;
import com.ixdarel.etzuche.view.dialog.UploadMileageDialog;
import com.ixdarel.etzuche.view.dialog.UploadReturnCarInfoDialog;

/**
 * 租客-退车窗口
 * 
 */
public class OrderRenterReturnVoitureActivity extends ETBaseActivity{

	/**
	 * Read from the "order_info" extra in loadDatas. coastOil replaces it with the server's copy,
	 * and back() returns whichever object it holds last.
	 */
	private OrderInfo order;

	@BindView(id=R.id.tv_order_tip_info)
	private TextView tv_order_tip;
	
	//是否订单发生了变化，比如从待还车到交易完成
	private boolean isChanged = false;
	
	//加载框
	private LoadingDialog load_dialog = null;
	//上传里程数窗口
	private UploadMileageDialog upload_mileage_dialog = null;
	//展示油位表对话框
	private ShowOilEpitopeDialog show_oilepitope_dialog = null;
	
	/**
	 * Latest renter-tagged broadcast kept by handlerBroadcast. back() passes it to the caller
	 * whatever the result code.
	 */
	private MessageObject new_message = null;
	
	//上传还车信息窗口
	private UploadReturnCarInfoDialog uploadReturnCarInfoDialog = null;
	//上传油位表后获取的图片
	private Bitmap oilEpitope = null;
	
	/**
	 * Sets the inherited open_message_receiver flag as well as the layout, next to the broadcast
	 * handling in handlerBroadcast below.
	 */
	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_order_renter_return_voiture);
		open_message_receiver = true;
	}

	@Override
	public void loadDatas() {
		// Without extras, or with a null "order_info", nothing is shown and order stays null.
		Bundle data = getIntent().getExtras();
		if (data != null) {
			order = (OrderInfo) data.getSerializable("order_info");
			if (order != null) {
				//显示订单信息
				showOrderInfo(order);
			}
		}
	}
	
	@Override
	public void initWidget() {
		int status = order.getStatus();
		// Statuses 8 and 13 get a read-only title; every other status is treated as a return in
		// progress.
		if (status == 8 || status == 13) {
			setActionBarTitle("订单信息");
		}else {
			setActionBarTitle("准备还车");
		}
		addClickView(R.id.bt_order_cancel);
		addClickView(R.id.bt_order_ok);
		TextViewStringUtil.setTextViewFormatString((TextView)findViewById(R.id.tv_order_money_tip_info), "(包含保险费用，不包含油费)",0.8f,getResources().getColor(R.color.base_text_color));
	}

	@Override
	public void handleMsg(Message msg) {
	}

	/**
	 * 显示订单信息
	 * 
	 * @param order
	 */
	private void showOrderInfo(OrderInfo order) {
		// Start and end times are stored in seconds and narrowed to int before formatting.
		String start_time = CalendarHelper.getDateStringFromSeconds(order.getStartTime().intValue());
		String end_time = CalendarHelper.getDateStringFromSeconds(order.getEndTime().intValue());
		setTextViewValue(R.id.tv_order_start_time, start_time);
		setTextViewValue(R.id.tv_order_end_time, end_time);
		
		// The array holds years, months, days, hours and minutes in that order; for example, 1, 2,
		// 3, 4, 5 renders as 1年2月3天4时5分.
		int[] times = CalendarHelper.getDifferentDateValue(start_time, end_time);
		setTextViewValue(R.id.tv_order_use_time, times[0] + "年" + times[1] + "月"
				+ times[2] + "天" + times[3] + "时" + times[4] + "分");
		if (order.getLeaseCosts() == null) {
			setTextViewValue(R.id.tv_order_zujin, "0元");
		}else {
			setTextViewValue(R.id.tv_order_zujin, FloatNumberUtil.floatNumberOperationString(order.getLeaseCosts().floatValue(), 2) + "元");
		}
		
		setTextViewValue(R.id.tv_order_baoxian, "保险套餐");
		setTextViewValue(R.id.tv_order_baoxian_money, order.getInsuranceCost() == null ? "0元" : order.getInsuranceCost() + "元");
		
		//订单总计
		if (order.getLeaseCosts() != null &&order.getInsuranceCost() != null) {
			setTextViewValue(R.id.tv_order_zuche_money, (order.getLeaseCosts().floatValue() + order.getInsuranceCost().floatValue()) + "元");
		}
		//显示还车方式
		showOrderExchangeCarInfo(order);
		//显示订单操作
		showOrderHandlerInfo(order);
	}
	
	/**
	 * 显示订单操作信息
	 * 
	 * @param order_info
	 */
	private void showOrderHandlerInfo(OrderInfo order_info) {
		// Status 5, or 11 once the renter has confirmed the pickup, opens the return dialog. Statuses
		// 8 and 21 show completion. Any other status leaves the tip text as it is.
		int state = order_info.getStatus();
		switch (state) {
		case 11:
		case 5:
			tv_order_tip.setText("用车中...");
			//显示还车窗口
			showUploadReturnCarInfoDialog();
			break;
		case 8:
		case 21:
			tv_order_tip.setText("交易完成");
			break;
		default:
			break;
		}
	}

	/**
	 * 显示订单交车方式信息
	 * 
	 * @param orderInfo
	 */
	private void showOrderExchangeCarInfo(OrderInfo orderInfo) {
		// Type 1 is a full-tank return, type 2 is charged by mileage, and type 3 compares oil
		// gauge photos. Any other value leaves the oil text unset.
		int type = orderInfo.getType();
		if (type == 1) {
			setTextViewValue(R.id.tv_order_youhao, "满油交车");
		}else if (type == 2) {
			if (orderInfo.getOilCost() != null) {
				setTextViewValue(R.id.tv_order_youhao, "按里程计算(付油费):" + FloatNumberUtil.floatNumberOperationString(orderInfo.getOilCost().floatValue(), 2) + "元");
			}else {
				setTextViewValue(R.id.tv_order_youhao, "按里程计算(付油费)");
			}
		}else if (type == 3) {
			setTextViewValue(R.id.tv_order_youhao, "原油位表");
		}
		
		// Full-tank orders keep the vehicle block hidden. Mileage orders hide the gauge row and
		// show the after-mileage row only once it is known. Gauge orders hide the mileage and oil
		// rows and make tv_oil_meter clickable, which onWidgetClick routes to showOilEpitope.
		if (type > 1) {
			setViewVisibility(R.id.layout_voiture_info, true);
			if (type == 2) {
				setViewVisibility(R.id.layout_oil_meter, false);
				setTextViewValue(R.id.tv_oil, orderInfo.getOil());
				if (orderInfo.getBeforeTraveled() != null) {
					setTextViewValue(R.id.tv_mileage_before, orderInfo.getBeforeTraveled() + "公里");
				}
				if (orderInfo.getAfterTraveled() == null) {
					setViewVisibility(R.id.line_mileage, false);
					setViewVisibility(R.id.layout_mileage_after, false);
				}else {
					setTextViewValue(R.id.tv_mileage_after, orderInfo.getAfterTraveled() + "公里");
				}
			}else if (type == 3) {
				setViewVisibility(R.id.layout_mileage_before, false);
				setViewVisibility(R.id.line_mileage, false);
				setViewVisibility(R.id.layout_mileage_after, false);
				setViewVisibility(R.id.layout_oil, false);
				setViewVisibility(R.id.line_oil, false);
				setTextViewValue(R.id.tv_oil_meter, "点击查看");
				addClickView(R.id.tv_oil_meter);
			}
		}
	}
	
	/**
	 * 显示上传还车信息窗口
	 */
	private void showUploadReturnCarInfoDialog() {
		uploadReturnCarInfoDialog = new UploadReturnCarInfoDialog(this);
		int type = order.getType();
		uploadReturnCarInfoDialog.setExchangeCarWay(type);
		// The dialog is seeded with the before-rental values the renter must compare against: the
		// oil level and start mileage for type 2, the start gauge photo for type 3.
		if (type == 2) {
			uploadReturnCarInfoDialog.setOilNumber(order.getOil());
			uploadReturnCarInfoDialog.setBeforeMileages(order.getBeforeTraveled().toString());
		}else if (type == 3) {
			String url = order.getBeforeOilGauge();
			// A stored relative path gets the host prefix, so "/img/a.jpg" becomes host +
			// "/img/a.jpg", while a value already containing "://" is used unchanged.
			if (!url.contains("://")) {
				url = HttpUri.getHostUrl() + url;
			}
			uploadReturnCarInfoDialog.setBeforeOilEpitope(url);
		}
		uploadReturnCarInfoDialog.setOnOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				renterReturnVoiture();
			}
		});
		uploadReturnCarInfoDialog.show();
	}
	
	/**
	 * 租客还车
	 */
	private void renterReturnVoiture() {
		int type = order.getType();
		// Types other than 1, 2 and 3 fall through and nothing is sent.
		if (type == 1) {
			allOilReturnCar();
		}else if (type == 2) {
			mileageReturnCar();
		}else if (type == 3) {
			oilEpitopReturnCar();
		}
	}
	
	/**
	 * 显示加载窗口
	 */
	private void showLoadingDialg() {
		// One dialog is made lazily and reused. The isShowing check keeps chained calls, such as
		// uploadImage followed by uploadOilEpitope, from showing it twice.
		if (load_dialog == null) {
			load_dialog = new LoadingDialog(this);
			load_dialog.setDialogTip("正在提交数据...");
		}
		if (!load_dialog.isShowing()) {
			load_dialog.show();
		}
	}
	
	/**
	 * 满油还车
	 */
	private void allOilReturnCar() {
		JSONObject paramObj = new JSONObject();
		// A full-tank return needs only the order id, with no mileage or photo.
		paramObj.put("orderId", order.getOrderId());
		
		showLoadingDialg();
		
		httpDataProvider.renterReturnReady(paramObj, new HttpResponseHandler() {
			@Override
			public void failed(int err, String reason) {
				load_dialog.dismiss();
				toastMessage("租客还车失败");
			}
			
			@Override
			public void complete(JSONObject data) {
				load_dialog.dismiss();
				toastMessage("租客还车成功!");
				isChanged = true;
				// A full-oil return sets status 8, as the mileage and gauge returns do.
				order.setStatus(8);
				if (order.getLeaseCosts() != null && order.getInsuranceCost() != null) {
					// The parentheses make the two costs add as numbers before concatenation;
					// without them, 100 and 20 would be joined as the text 10020.
					String result_info = "尊敬的客户,您租借的" + order.getBrand() + "行程已结束,感谢您选择示例出行。本次消费总计" + (order.getLeaseCosts() + order.getInsuranceCost()) + "元,其中租金" + order.getLeaseCosts() + "元,保险" + order.getInsuranceCost() + "元";
					tv_order_tip.setText(result_info);
				}
				uploadReturnCarInfoDialog.dismiss();
			}
		});
	}
	
	/**
	 * 按里程还车
	 */
	private void mileageReturnCar() {
		final String mileage = uploadReturnCarInfoDialog.getMileages();
		// The entry must parse as a whole number strictly above the start mileage. With a start of
		// 1200, "1200" is rejected, "1250" passes, and "12.5" or "abc" throw into the catch.
		if (mileage == null || TextUtils.isEmpty(mileage)) {
			toastMessage("还车里程不能为空!");
			return;
		}else {
			try {
				int mileage_value = Integer.parseInt(mileage);
				if (mileage_value <= order.getBeforeTraveled()) {
					toastMessage("还车里程不能小于租车时的里程");
					return;
				}
			} catch (Exception e) {
				toastMessage("输入的还车里程数不正确");
				return;
			}
		}
		JSONObject paramObj = new JSONObject();
		paramObj.put("orderId", order.getOrderId());
		paramObj.put("rentalUid", order.getRentalUid());
		// The mileage is sent as the string the renter typed, since it was only parsed here for
		// checking.
		paramObj.put("afterTraveled", mileage);
		
		showLoadingDialg();

		httpDataProvider.renterReturnReady(paramObj, new HttpResponseHandler() {
			@Override
			public void failed(int err, String reason) {
				toastMessage("租客还车失败!");
				load_dialog.dismiss();
			}
			
			@Override
			public void complete(JSONObject data) {
				// The loading dialog stays open on success because coastOil runs next and
				// dismisses it when the oil cost comes back.
				toastMessage("租客还车成功!");
				isChanged = true;
				order.setStatus(8);
				order.setAfterTraveled(Integer.parseInt(mileage));
				setViewVisibility(R.id.line_mileage, true);
				setViewVisibility(R.id.layout_mileage_after, true);
				setTextViewValue(R.id.tv_mileage_after, order.getAfterTraveled() + "公里");
				
				uploadReturnCarInfoDialog.dismiss();
				//计算油费
				coastOil(order);
			}
		});
	}

	/*
	 * 计算油费
	 * "orderId": "orderId",
     * "afterTraveled": "afterTraveled"
	 */
	private void coastOil(OrderInfo orderInfo) {
		JSONObject paramObj = new JSONObject();
		paramObj.put("orderId", order.getOrderId());
		paramObj.put("afterTraveled", order.getAfterTraveled());
		httpDataProvider.coastOil(paramObj, new HttpResponseHandler() {
			
			@Override
			public void failed(int err, String reason) {
				load_dialog.dismiss();
				toastMessage("计算油费失败!");
			}
			
			@Override
			public void complete(JSONObject data) {
				load_dialog.dismiss();
				// The order is replaced by the server's entity, so isChanged and status 8 were set
				// on the previous object. What back() returns is whatever status this entity
				// carries.
				order = data.getObject("entity", OrderInfo.class);
				// The summary, unlike the other paths, adds the oil cost. It is shown only when
				// all three amounts are present.
				if (order.getInsuranceCost() != null && order.getLeaseCosts() != null && order.getOilCost() != null) {
					setTextViewValue(R.id.tv_order_youhao, "按里程计算(付油费):" + FloatNumberUtil.floatNumberOperationString(order.getOilCost().floatValue(), 2) + "元");
					String result_info = "尊敬的客户,您租借的" + order.getBrand() + "行程已结束,感谢您选择示例出行。本次消费总计" + (order.getLeaseCosts() + order.getInsuranceCost() + order.getOilCost()) + "元,其中租金" + order.getLeaseCosts() + "元,油费" + order.getOilCost() + "元,保险" + order.getInsuranceCost() + "元";
					tv_order_tip.setText(result_info);
				}
				
				uploadReturnCarInfoDialog.dismiss();
			}
		});
	}
	
	/**
	 * 提交油位表还车
	 */
	private void oilEpitopReturnCar() {
		// Uses the photo captured in onActivityResult; if no photo was taken, uploadImage only
		// prompts for one.
		uploadImage(oilEpitope);
	}
	
	/**
	 * 上传图片
	 * @param bitmap
	 */
	@SuppressLint("NewApi")
	private void uploadImage(Bitmap bitmap) {
		if (bitmap != null) {
			showLoadingDialg();
			
			// The upload is the first of two requests. The returned "path" is then sent with the
			// return request, and the loading dialog stays up until that second call ends. Every
			// failure branch dismisses it.
			httpDataProvider.uploadImage(bitmap, new HttpResponseHandler() {
				
				@Override
				public void failed(int err, String reason) {
					load_dialog.dismiss();
					toastMessage("上传油位表失败");
				}
				
				@Override
				public void complete(JSONObject data) {
					if (data != null ) {
						String image_path = data.getString("path");
						if (image_path != null && !TextUtils.isEmpty(image_path)) {
							uploadOilEpitope(image_path);
						}else {
							load_dialog.dismiss();
							toastMessage("上传油位表失败");
						}
					}else {
						load_dialog.dismiss();
						toastMessage("上传油位表失败");
					}
				}
			});
		}else {
			toastMessage("请上传油位表图片");
		}
	}
	
	/**
	 * 确认还车，通知服务器保存
	 * @param image_url
	 */
	private void uploadOilEpitope(final String image_url) {
		/*
		 * "orderId": "long",
         *  "rentalUid": "long",
         *  "afterOilGauge": "string"//油位表地址
		 */
		JSONObject paramObj = new JSONObject();
		paramObj.put("orderId", order.getOrderId());
		paramObj.put("rentalUid", order.getRentalUid());
		paramObj.put("afterOilGauge", image_url);
		
		showLoadingDialg();
		
		httpDataProvider.renterReturnReady(paramObj, new HttpResponseHandler() {
			
			@Override
			public void failed(int err, String reason) {
				load_dialog.dismiss();
				toastMessage("租客还车失败!");
			}
			
			@Override
			public void complete(JSONObject data) {
				load_dialog.dismiss();
				toastMessage("租客还车成功!");
				// Storing the uploaded path lets showOilEpitope show the return photo next to the
				// pickup photo without reloading the order.
				order.setAfterOilGauge(image_url);
				isChanged = true;
				order.setStatus(8);
				if (order.getLeaseCosts() != null && order.getInsuranceCost() != null) {
					String result_info = "尊敬的客户,您租借的" + order.getBrand() + "行程已结束,感谢您选择示例出行。本次消费总计" + (order.getLeaseCosts() + order.getInsuranceCost()) + "元,其中租金" + order.getLeaseCosts() + "元,保险" + order.getInsuranceCost() + "元";
					tv_order_tip.setText(result_info);
				}
				
				uploadReturnCarInfoDialog.dismiss();
			}
		});
	}
	
	/**
	 * 显示油位表
	 */
	private void showOilEpitope() {
		if (show_oilepitope_dialog == null) {
			show_oilepitope_dialog = new ShowOilEpitopeDialog(this);
		}
		// Both photo paths are reapplied on each open, so a path set by a return made on this
		// screen also shows.
		if (!show_oilepitope_dialog.isShowing()) {
			show_oilepitope_dialog.setAfterOilMeter(order.getAfterOilGauge());
			show_oilepitope_dialog.setBeforeOilMeter(order.getBeforeOilGauge());
			show_oilepitope_dialog.show();
		}
	}
	
	@Override
	protected void back() {
		// The launching intent is reused, so its original extras, including the incoming
		// order_info, stay in the result. On RESULT_OK the updated order overwrites that key.
		Intent intent = getIntent();
		Bundle data = new Bundle();
		if (new_message != null) {
			data.putSerializable("message", new_message);
		}
		if (isChanged) {
			data.putSerializable("order_info", order);
			intent.putExtras(data);
			setResult(RESULT_OK,intent);
		}else {
			intent.putExtras(data);
			setResult(RESULT_CANCELED,intent);
		}
		finish();
	}
	
	@Override
	public void onWidgetClick(View view){
		super.onWidgetClick(view);
		switch (view.getId()) {
		case R.id.tv_oil_meter:
			showOilEpitope();
			break;
		case R.id.bt_order_ok:
			//提交还车信息
			renterReturnVoiture();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		//拍照
		if (resultCode == RESULT_OK && requestCode == MarkUtils.REQUEST_CODE_TAKE_PHOTO) {
			oilEpitope = uploadReturnCarInfoDialog.getAfterOilEpitope();
			if (oilEpitope != null) {
				uploadReturnCarInfoDialog.setAfterOilEpitope(oilEpitope);
			}else {
				toastMessage("获取照片失败!");
			}
		}
	}
	
	@Override
	protected void handleLoginRequest(int resultCode, Intent intent) {
		// If the login does not return RESULT_OK, the app goes to the main screen instead of
		// staying here.
		if (resultCode != RESULT_OK) {//登录失败--跳转到主界面
			ActivitySkipUtil.skipMainActivity(this);
		}
	}
	
	@Override
	protected void handlerBroadcast(Intent intent) {
		super.handlerBroadcast(intent);
		MessageObject message = (MessageObject) intent.getExtras().getSerializable("message");
		// Only renter-tagged messages are kept; any other broadcast clears the stored one.
		if (message != null && message.getMessageTag().equals(MessageType.MSG_RENTER_TAG)) {
			new_message = message;
		}else {
			new_message = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The photo is recycled once, and setting it to null keeps a later check from touching the
		// recycled bitmap.
		if (oilEpitope != null && !oilEpitope.isRecycled()) {
			oilEpitope.recycle();
			oilEpitope = null;
		}
	}
}
