/*
 * Shows the details of a finished rental order, fetched by the id passed in the Intent extras,
 * with a tap-to-retry state on failure. After a successful fetch, showOrderInfo fills the time and
 * cost rows and calls showOrderExchangeCarInfo for the fuel and mileage rows. If the owner has
 * judged the order, getOrderJudgeByOwner then fills the judgement text. A renter-tagged message
 * received by broadcast is kept and handed back to the caller through setResult when the screen is
 * left with back.
 */
package com.ixdarel.etzuche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdarel.etzuche.entity.OrderInfo;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.message.MessageObject;
import com.ixdarel.etzuche.message.MessageType;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.utils.CalendarHelper;
import com.ixdarel.etzuche.utils.FloatNumberUtil;
import com.ixdarel.etzuche.view.LoadingDataView;
import com.ixdarel.etzuche.view.dialog.ShowOilEpitopeDialog;

public class OrderFinishedActivity extends ETBaseActivity {

	@BindView(id = R.id.layout_loadview)
	private LoadingDataView loadView;
	
	/**
	 * Stays null until a fetch succeeds. showOilEpitope reads it, but it can only be reached
	 * through the click that showOrderExchangeCarInfo registers after the order is loaded.
	 */
	private OrderInfo order=null;
	
	/**
	 * Created on first use and reused for later clicks.
	 */
	private ShowOilEpitopeDialog show_oilepitope_dialog=null;
	
	/**
	 * Holds the latest renter-tagged broadcast message. Any other broadcast resets it to null.
	 */
	private MessageObject new_message=null;
	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_finished_order);
		
		// Inherited flag, set here alongside the layout.
		open_message_receiver=true;
	}

	@Override
	public void loadDatas() {
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			String orderId=bundle.getString("order_id");
			// A null bundle means no request is made. A missing "order_id" passes null to the
			// request.
			getOrderInfoByOid(orderId);
		}
		
	}

	@Override
	public void initWidget() {
		setActionBarTitle("订单详情");
		setViewVisibility(R.id.layout_order_judge_result, true);
		
	}

	@Override
	public void handleMsg(Message msg) {
		
	}

	private void getOrderInfoByOid(final String orderId){
		JSONObject param=new JSONObject();
		param.put("orderId", orderId);
		httpDataProvider.getOrderByOrderId(param, new HttpResponseHandler() {
			@Override
			public void failed(int ret, String message) {
				// The retry listener captures orderId and calls this method again. Each attempt
				// installs a fresh response handler.
				loadView.setFailState("加载数据失败,点击重试!",new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadView.setLoadingState("加载数据中...");
						getOrderInfoByOid(orderId);
					}
				});
			}
			
			@Override
			public void complete(JSONObject data) {
				
				// A null or empty JSON response is shown the same way as a request failure.
				if(data!= null && data.isEmpty() == false){
					loadView.setSuccessState();
					order = data.getObject("entity", OrderInfo.class);
					showOrderInfo(order);
					// 判断车主是否评价
					if (order.getOwnerJudged() != null && order.getOwnerJudged() == 1)// 车主评价了
					{
						// Shown until the judgement request returns. ownerJudged must be non-null
						// and equal to 1; null or any other value takes the "no judgement yet"
						// branch.
						setTextViewValue(R.id.tv_order_judge_context, "获取车主评价信息中。。。");
						// 获取评价信息
						getOrderJudgeByOwner(order);
					} else {
						setTextViewValue(R.id.tv_order_judge_context, "车主暂无评价");
					}
				}else{
					loadView.setFailState("加载数据失败,点击重试!",new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadView.setLoadingState("加载数据中...");
							getOrderInfoByOid(orderId);
						}
					});
				}
			}
		});
	}

	/**
	 * 获取车主对租客的评价
	 * @param orderInfo
	 */
	private void getOrderJudgeByOwner(OrderInfo orderInfo){
		JSONObject param = new JSONObject();
		param.put("orderId", orderInfo.getOrderId());
		param.put("ownerUid", orderInfo.getOwnerUid());
		// The query is keyed by order id and owner uid, with type fixed at 1.
		param.put("type", 1);
		httpDataProvider.getOrderJudges(param, new HttpResponseHandler(){
			
			@Override
			public void failed(int ret, String message) {
				setTextViewValue(R.id.tv_order_judge_context, "后台接口访问错误，获取评价信息失败!");
			}

			@Override
			public void complete(JSONObject data) {
				System.out.println("车主评价内容:"+String.valueOf(data));
				// This text is overwritten at once by one of the branches below. Only the
				// "content" of the first array element is displayed.
				setTextViewValue(R.id.tv_order_judge_context, "获取租客评价成功");
				if (data != null) {
					JSONArray jsonArray = data.getJSONArray("entity");
					if (jsonArray != null && jsonArray.size() > 0) {
						String content = jsonArray.getJSONObject(0).getString(
								"content");
						setTextViewValue(R.id.tv_order_judge_context, content);
					} else {
						setTextViewValue(R.id.tv_order_judge_context,
								"后台接口访问错误，获取评价信息失败!");
					}
				} else {
					setTextViewValue(R.id.tv_order_judge_context,
							"后台接口访问错误，获取评价信息失败!");
				}
			}
		});
	}
	
	private void showOrderInfo(OrderInfo order){
		
		String start_time=CalendarHelper.getDateStringFromSeconds(order.getStartTime());
		String end_time=CalendarHelper.getDateStringFromSeconds(order.getEndTime());
		setTextViewValue( R.id.tv_order_start_time,start_time);
		setTextViewValue(R.id.tv_order_end_time, end_time);
		
		// Computed from the two formatted date strings. The label reads indices 0 to 4 as years,
		// months, days, hours and minutes.
		int values[]=CalendarHelper.getDifferentDateValue(start_time, end_time);
		setTextViewValue(R.id.tv_order_use_time, values[0]+"年"+values[1]+"月"+values[2]+"天"+values[3]+"时"+values[4]+"分");

		
		
		// Lease cost is shown with two decimals, or as 0元 when null. Insurance below is appended
		// unformatted.
		if(order.getLeaseCosts()==null){
			setTextViewValue(R.id.tv_order_zujin, "0元");
		}else{
			setTextViewValue(R.id.tv_order_zujin,FloatNumberUtil.floatNumberOperationString(order.getLeaseCosts(),2)+"元");
		}
		
		setTextViewValue(R.id.tv_order_baoxian, "保险套餐");
		setTextViewValue(R.id.tv_order_baoxian_money, order.getInsuranceCost()==null ? "0元" : order.getInsuranceCost()+"元");
		
		// The total is written only when both costs exist. Otherwise the view keeps whatever text
		// the layout gives it.
		if(order.getLeaseCosts()!=null && order.getInsuranceCost()!=null){
			setTextViewValue( R.id.tv_order_zuche_money, (order.getLeaseCosts()+order.getInsuranceCost())+"元");
		}
		
		showOrderExchangeCarInfo(order);
	}
	
	private void showOrderExchangeCarInfo(OrderInfo order){
		
		// Types 1, 2 and 3 each set the fuel label. Any other value leaves it unset, and every
		// type above 1 reveals the vehicle info block.
		int type=order.getType();
		if(type==1){
			setTextViewValue(R.id.tv_order_youhao, "满油交车");
			
		}else if(type==2){
			
			if(order.getOilCost()!=null){
				setTextViewValue(R.id.tv_order_youhao, "按里程计算(付油费):"+FloatNumberUtil.floatNumberOperationString(order.getOilCost(),2)+"元");
			}else{
				setTextViewValue(R.id.tv_order_youhao, "按里程计算(付油费)");
			}
			
		}else if(type==3){
			setTextViewValue(R.id.tv_order_youhao, "原油位表");
		}
		
		if(type>1){
			setViewVisibility(R.id.layout_voiture_info, true);
			if(type==2){
				setViewVisibility(R.id.layout_oil_meter, false);
				setTextViewValue(R.id.tv_oil, order.getOil());
				
				if(order.getBeforeTraveled()!=null){
					setTextViewValue(R.id.tv_mileage_before, order.getBeforeTraveled()+"公里");
				}
				// With no after-trip mileage, its row and divider are hidden. A missing
				// before-trip mileage leaves that row's text unchanged.
				if(order.getAfterTraveled()==null){
					setViewVisibility(R.id.line_mileage, false);
					setViewVisibility(R.id.layout_mileage_after, false);
				}else{
					setTextViewValue(R.id.tv_mileage_after, order.getAfterTraveled()+"公里");
				}
				
			}else if(type==3){
				// For type 3 the mileage and oil rows are hidden. The oil meter text becomes the
				// click target that opens the gauge dialog.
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
	
	private void showOilEpitope(){
		
		if(show_oilepitope_dialog==null){
			show_oilepitope_dialog=new ShowOilEpitopeDialog(this);
		}
		
		// The gauges are copied from the order each time the dialog opens, but not while it is
		// already showing.
		if(show_oilepitope_dialog.isShowing()==false){
			show_oilepitope_dialog.setAfterOilMeter(order.getAfterOilGauge());
			show_oilepitope_dialog.setBeforeOilMeter(order.getBeforeOilGauge());
			
			show_oilepitope_dialog.show();
		}
	}
	
	/** 记录广播中收到的租客订单消息 */
	@Override
	protected void handlerBroadcast(Intent intent) {
		super.handlerBroadcast(intent);
		// The "message" extra is cast to MessageObject. A null value is treated like any
		// non-renter message.
		MessageObject data = (MessageObject) intent.getExtras().getSerializable(
				"message");
		if(data!=null && data.getMessageTag().equals(MessageType.MSG_RENTER_TAG)){
			new_message=data;
		}else{
			new_message=null;
		}
	}
	
	@Override
	public void onWidgetClick(View view) {
		super.onWidgetClick(view);
		
		// Only tv_oil_meter is handled here, and it is registered as clickable only for type 3
		// orders.
		switch (view.getId()) {
		case R.id.tv_oil_meter:
			showOilEpitope();
			break;
		}
	}
	
	@Override
	protected void back() {
		// The stored message is returned with RESULT_CANCELED on this activity's own Intent. With
		// no stored message, finish runs without setting a result.
		if(new_message!=null){
			toastMessage("返回租客订单消息...");
			Bundle bundle = new Bundle();
			Intent intent = getIntent();
			bundle.putSerializable("message", new_message);
			intent.putExtras(bundle);
			setResult(RESULT_CANCELED, intent);
		}
		
	    finish();
	}
}
