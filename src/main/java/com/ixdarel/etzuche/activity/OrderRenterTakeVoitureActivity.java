/*
 * Shows a renter's order on the pickup screen and lets the renter confirm taking the car.
 * loadDatas reads the serialized order from the launching intent, and showOrderInfo fills the
 * views from it. The confirm button posts the order and renter ids through renterPickFinish; on
 * success the local order is set to status 11 and isChanged is set. Renter-tagged broadcasts are
 * kept in new_message, and back() returns the updated order and kept message with RESULT_OK only
 * when isChanged, otherwise it returns the launching intent as it was with RESULT_CANCELED.
 */
package com.ixdarel.etzuche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixdarel.etzuche.entity.OrderInfo;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.message.MessageObject;
import com.ixdarel.etzuche.message.MessageType;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.TextViewStringUtil;
import com.ixdarel.etzuche.utils.CalendarHelper;
import com.ixdarel.etzuche.utils.FloatNumberUtil;
import com.ixdarel.etzuche.view.dialog.LoadingDialog;
import com.ixdarel.etzuche.view.dialog.ShowOilEpitopeDialog;

/**
 * 租客提车界面
 */
public class OrderRenterTakeVoitureActivity extends ETBaseActivity {

	/**
	 * Order received under the "order_info" extra; it is changed in place after a successful
	 * confirmation and sent back from back().
	 */
	private OrderInfo order;

	@BindView(id = R.id.tv_order_tip_info)
	private TextView tv_order_tip;

	private LoadingDialog loading_dialog = null;
	/**
	 * Set only in the success callback of renterTakeVoiture; back() uses it to choose between
	 * RESULT_OK and RESULT_CANCELED.
	 */
	private boolean isChanged = false;

	private ShowOilEpitopeDialog show_oilepitope_dialog = null;

	/**
	 * Latest broadcast message tagged MSG_RENTER_TAG, or null if the most recent broadcast had
	 * another tag.
	 */
	private MessageObject new_message = null;

	@Override
	public void loadContentView() {
		// The layout is shared with the return screen, so titles and tip texts are overwritten in
		// initWidget and loadDatas.
		setContentView(R.layout.activity_order_renter_return_voiture);
		open_message_receiver = true;
	}

	@Override
	public void loadDatas() {
		Bundle data = this.getIntent().getExtras();
		if (data != null) {
			order = (OrderInfo) data.getSerializable("order_info");
			if (order != null) {
				// Default tip; showOrderInfo replaces it when the status is 11 or 5.
				tv_order_tip.setText("租客确认交车");
				showOrderInfo(order);
			}
		}
	}

	@Override
	public void initWidget() {
		setActionBarTitle("交车使用");
		addClickView(R.id.bt_order_ok);
		addClickView(R.id.bt_order_cancel);
		TextViewStringUtil.setTextViewFormatString((TextView) findViewById(R.id.tv_order_money_tip_info), "(包含保险费用，不包含油费)", 0.8f,
				getResources().getColor(R.color.base_text_color));
	}

	@Override
	public void handleMsg(Message msg) {
	}

	private void showOrderInfo(OrderInfo order) {
		// Start and end second counts are narrowed to int before formatting, and the duration
		// below is computed from these formatted strings.
		String start_time = CalendarHelper.getDateStringFromSeconds(order.getStartTime().intValue());
		String end_time = CalendarHelper.getDateStringFromSeconds(order.getEndTime().intValue());
		setTextViewValue(R.id.tv_order_start_time, start_time);
		setTextViewValue(R.id.tv_order_end_time, end_time);
		// The array is read as year, month, day, hour and minute, e.g. {0,0,2,3,30} is shown as
		// "0年0月2天3时30分".
		int[] times = CalendarHelper.getDifferentDateValue(start_time, end_time);
		setTextViewValue(R.id.tv_order_use_time, new StringBuilder(String.valueOf(times[0])).append("年").append(times[1]).append("月")
				.append(times[2]).append("天").append(times[3]).append("时").append(times[4]).append("分").toString());

		// A missing lease cost is shown as "0元" instead of being formatted.
		if (order.getLeaseCosts() == null) {
			setTextViewValue(R.id.tv_order_zujin, "0元");
		} else {
			setTextViewValue(R.id.tv_order_zujin,
					new StringBuilder(String.valueOf(FloatNumberUtil.floatNumberOperationString(order.getLeaseCosts().floatValue(), 2))).append("元")
							.toString());
		}

		// Type picks the fuel rule: 1 full tank, 2 by mileage with an oil fee, 3 original gauge
		// level; any other type leaves this field untouched.
		int type = order.getType();
		if (type == 1) {
			setTextViewValue(R.id.tv_order_youhao, "满油交车");
		} else if (type == 2) {
			if (order.getOilCost() != null) {
				setTextViewValue(R.id.tv_order_youhao,
						"按里程计算(付油费):" + FloatNumberUtil.floatNumberOperationString(order.getOilCost().floatValue(), 2) + "元");
			} else {
				setTextViewValue(R.id.tv_order_youhao, "按里程计算(付油费)");
			}
		} else if (type == 3) {
			setTextViewValue(R.id.tv_order_youhao, "原油位表");
		}
		setTextViewValue(R.id.tv_order_baoxian, "保险套餐");
		setTextViewValue(R.id.tv_order_baoxian_money, order.getInsuranceCost() == null ? "0元" : order.getInsuranceCost() + "元");
		// Total is lease plus insurance with a null cost counted as 0; it is not rounded, so 300
		// and 50 give String.valueOf(350f) = "350.0元".
		setTextViewValue(R.id.tv_order_zuche_money, new StringBuilder(String.valueOf(
				(order.getLeaseCosts() == null ? 0f : order.getLeaseCosts().floatValue())
				+ (order.getInsuranceCost() == null ? 0f : order.getInsuranceCost().floatValue())))
				.append("元").toString());
		// The vehicle block appears only for types 2 and 3: type 2 shows fuel and mileage and
		// hides the gauge row, type 3 hides fuel and mileage and offers the gauge dialog.
		if (type > 1) {
			setViewVisibility(R.id.layout_voiture_info, true);
			if (type == 2) {
				setViewVisibility(R.id.layout_oil_meter, false);
				setTextViewValue(R.id.tv_oil, order.getOil());
				if (order.getBeforeTraveled() != null) {
					setTextViewValue(R.id.tv_mileage_before, order.getBeforeTraveled() + "公里");
				}
				// With no after-trip mileage yet, both its row and the divider above it are
				// hidden.
				if (order.getAfterTraveled() == null) {
					setViewVisibility(R.id.line_mileage, false);
					setViewVisibility(R.id.layout_mileage_after, false);
				} else {
					setTextViewValue(R.id.tv_mileage_after, order.getAfterTraveled() + "公里");
				}
			} else if (type == 3) {
				setViewVisibility(R.id.layout_mileage_before, false);
				setViewVisibility(R.id.line_mileage, false);
				setViewVisibility(R.id.layout_mileage_after, false);
				setViewVisibility(R.id.layout_oil, false);
				setViewVisibility(R.id.line_oil, false);
				setTextViewValue(R.id.tv_oil_meter, "点击查看");
				// The click is registered only here, so the tv_oil_meter case in onWidgetClick can
				// fire only for type 3 orders.
				addClickView(R.id.tv_oil_meter);
			}
		}
		System.out.println("订单状态值:" + order.getStatus());
		// Status 11, also set locally after confirmation, and status 5 override the tip; other
		// statuses keep the default text.
		if (order.getStatus() == 11 || order.getStatus() == 5) {
			if (order.getStatus() == 11) {
				tv_order_tip.setText("租客已确认取车，开始用车中");
			}
			if (order.getStatus() == 5) {
				tv_order_tip.setText("用车中...");
			}
		}
	}

	private void renterTakeVoiture() {
		JSONObject paramObj = new JSONObject();
		paramObj.put("orderId", order.getOrderId());
		paramObj.put("rentalUid", order.getRentalUid());
		// The dialog is built once and reused by later confirmations, and show is skipped while it
		// is already visible.
		if (loading_dialog == null) {
			loading_dialog = new LoadingDialog(this);
			loading_dialog.setDialogTip("正在提交数据...");
		}
		if (!loading_dialog.isShowing()) {
			loading_dialog.show();
		}
		httpDataProvider.renterPickFinish(paramObj, new HttpResponseHandler() {

			@Override
			public void failed(int err, String reason) {
				loading_dialog.dismiss();
				toastMessage("确认交车失败!");
			}

			@Override
			public void complete(JSONObject data) {
				loading_dialog.dismiss();
				isChanged = true;
				// The local status update means the order handed back by back() already reflects
				// the confirmation without reloading.
				order.setStatus(11);
				tv_order_tip.setText("已确认交车");
			}
		});
	}

	private void showOilEpitope() {
		if (show_oilepitope_dialog == null) {
			show_oilepitope_dialog = new ShowOilEpitopeDialog(this);
		}
		if (!show_oilepitope_dialog.isShowing()) {
			// Both gauge readings are pushed before every show, so the dialog always uses the
			// current order's values.
			show_oilepitope_dialog.setAfterOilMeter(order.getAfterOilGauge());
			show_oilepitope_dialog.setBeforeOilMeter(order.getBeforeOilGauge());
			show_oilepitope_dialog.show();
		}
	}

	@Override
	public void onWidgetClick(View view) {
		super.onWidgetClick(view);
		switch (view.getId()) {
		case R.id.bt_order_ok:
			renterTakeVoiture();
			break;
		case R.id.tv_oil_meter:
			showOilEpitope();
			break;
		default:
			break;
		}
	}

	@Override
	protected void handlerBroadcast(Intent intent) {
		super.handlerBroadcast(intent);
		// A broadcast with another tag or no message clears the kept one, so only a renter-tagged
		// message from the most recent broadcast is returned.
		MessageObject message = (MessageObject) intent.getExtras().getSerializable("message");
		if (message != null && message.getMessageTag().equals(MessageType.MSG_RENTER_TAG)) {
			new_message = message;
		} else {
			new_message = null;
		}
	}

	@Override
	protected void back() {
		Intent intent = getIntent();
		Bundle data = new Bundle();
		if (new_message != null) {
			data.putSerializable("message", new_message);
		}
		// The bundle, including any kept message, is attached only on this branch; the cancel
		// branch returns the launching intent with its original extras.
		if (isChanged) {
			data.putSerializable("order_info", order);
			intent.putExtras(data);
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED, intent);
		}
		finish();
	}
}
