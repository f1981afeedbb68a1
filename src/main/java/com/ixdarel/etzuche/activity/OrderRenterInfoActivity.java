/*
 * Shows a renter's order details from an OrderInfo passed in the launching intent under
 * "order_info": start and end times, the span between them, and the lease, fuel, insurance and
 * total costs. While the screen is open, broadcasts are checked for the renter message tag, and
 * the latest matching message is kept. On back, a kept message goes back to the caller in the
 * result intent under "message", with RESULT_CANCELED, before the activity finishes.
 */
package com.ixdarel.etzuche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.ixdarel.etzuche.R;
import com.ixdarel.etzuche.entity.OrderInfo;
import com.ixdarel.etzuche.message.MessageObject;
import com.ixdarel.etzuche.message.MessageType;
import com.ixdarel.etzuche.uiutil.TextViewStringUtil;
import com.ixdarel.etzuche.utils.CalendarHelper;
import com.ixdarel.etzuche.utils.FloatNumberUtil;

/**
 * 类说明：租客订单详情
 */
public class OrderRenterInfoActivity extends ETBaseActivity{

	/**
	 * Set only in loadDatas; if the intent has no extras or no order, it stays null and no order
	 * fields are filled.
	 */
	private OrderInfo order;
	
	//租客订单新消息
	private MessageObject  new_message = null;
	
	
	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_user_order_info);
		open_message_receiver = true;
	}

	@Override
	public void loadDatas() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null){
			order = (OrderInfo) bundle.getSerializable("order_info");
			if (order != null){
				showOrderInfo(order);
			}
		}
	}

	@Override
	public void initWidget() {
		setActionBarTitle("订单详情");
		
		TextView textView = (TextView)findViewById(R.id.tv_order_money_tip_info);
		TextViewStringUtil.setTextViewFormatString(textView, "(包含保险费用，不包含油费)", 0.8f, getResources().getColor(R.color.base_text_color));
	}

	@Override
	public void handleMsg(Message msg) {
	}

	private void showOrderInfo(OrderInfo order){
		
		// Start and end are held as seconds and narrowed to int before formatting; the same
		// formatted strings are reused below to work out the duration.
		String start_time = CalendarHelper.getDateStringFromSeconds(order.getStartTime().intValue());
		String end_time = CalendarHelper.getDateStringFromSeconds(order.getEndTime().intValue());
		
		setTextViewValue(R.id.tv_order_start_time, start_time);
		setTextViewValue(R.id.tv_order_end_time, end_time);
		
		
		// The five array slots are read as years, months, days, hours and minutes, so {0,0,1,2,30}
		// shows "0年0月1天2时30分".
		int[] times = CalendarHelper.getDifferentDateValue(start_time, end_time);
		setTextViewValue(R.id.tv_order_use_time, times[0] + "年" + times[1] + "月" + times[2] + "天" + times[3] + "时" + times[4] + "分");
		
		if (order.getLeaseCosts() == null){
			setTextViewValue(R.id.tv_order_zujin, "0元");
		}else{
			setTextViewValue(R.id.tv_order_zujin,  FloatNumberUtil.floatNumberOperationString(order.getLeaseCosts().floatValue(), 2)+"元");
		}
		// Fuel types 1, 2 and 3 each set their own text; any other value leaves the fuel field as
		// the layout had it.
		int type = order.getType();
		if (type == 1){
			setTextViewValue(R.id.tv_order_youhao, "满油交车");
		}else if (type == 2){
			if (order.getOilCost() != null){
				setTextViewValue(R.id.tv_order_youhao, "按里程计算(付油费):" +FloatNumberUtil.floatNumberOperationString(order.getOilCost().floatValue(), 2)+"元");
			}else{
				setTextViewValue(R.id.tv_order_youhao, "按里程计算(付油费)");
			}
		}else if (type == 3){
			setTextViewValue(R.id.tv_order_youhao, "原油位表");
		}
		
		setTextViewValue(R.id.tv_order_baoxian, "保险套餐");
		// Unlike the lease, the insurance cost is shown as is, not rounded to two places.
		setTextViewValue(R.id.tv_order_baoxian_money, order.getInsuranceCost() == null ? "0元" : order.getInsuranceCost()+"元");
		
		// 租金、保险为空时按0计算，与上方租金显示一致
		float lease_costs = order.getLeaseCosts() == null ? 0 : order.getLeaseCosts().floatValue();
		float insurance_cost = order.getInsuranceCost() == null ? 0 : order.getInsuranceCost().floatValue();
		// The total is rounded to 2 places as the lease is: 100.5 plus 20 shows as "120.5元".
		setTextViewValue(R.id.tv_order_zuche_money, FloatNumberUtil.floatNumberOperationString(lease_costs + insurance_cost, 2) + "元");
		
	}
	
	@Override
	protected void handlerBroadcast(Intent intent) {
		super.handlerBroadcast(intent);
		Bundle bundle = intent.getExtras();
		MessageObject  message = (MessageObject) bundle.getSerializable("message");
		if (message != null){
			// A later renter message replaces an earlier one, so only the last one is handed back
			// on return.
			if (message.getMessageTag().equals(MessageType.MSG_RENTER_TAG)){
				toastMessage("租客订单新的出来消息....");
				new_message = message;
			}
		}
	}
	
	@Override
	protected void back() {
		// With no new message, no result is set before finishing.
		if (new_message != null){
			toastMessage("返回租客订单消息...");
			Bundle bundle = new Bundle();
			// The launching intent is reused, so its original extras, including "order_info", go
			// back along with the message.
			Intent i = getIntent();
			bundle.putSerializable("message", new_message);
			i.putExtras(bundle);
			setResult(RESULT_CANCELED, i);
		}
		finish();
	}
}
