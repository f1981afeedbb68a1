/*
 * Lets a user pick a rental period for a car passed in through the launching intent, fetch the
 * period's cost from the server, and submit an order. Start and end dates come either from
 * CalendarActivity through onActivityResult or from the fixed-length radio options in clickRadio,
 * which add months to the start date. Both paths end in calculateDate, which shows the duration,
 * may refuse long rentals, and otherwise calls getOrderCoast. The create-order button stays
 * disabled until a cost reply with an entity arrives, and createOrder sends the rent_coast from
 * that reply. The date text views double as state, with the placeholder 请选择 meaning no date
 * chosen.
 */
package com.ixdarel.etzuche.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixdarel.app.ETApplication;
import com.ixdarel.etzuche.entity.OrderInfo;
import com.ixdarel.etzuche.entity.Voiture;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.htturi.HttpUri;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.MarkUtils;
import com.ixdarel.etzuche.uiutil.TextViewStringUtil;
import com.ixdarel.etzuche.utils.CalendarHelper;
import com.ixdarel.etzuche.utils.FloatNumberUtil;
import com.ixdarel.etzuche.view.dialog.AlertMessageDialog;
import com.ixdarel.etzuche.view.dialog.ListSelectorDialog;
import com.ixdarel.etzuche.view.dialog.LoadingDialog;

import java.util.Arrays;
import java.util.List;

public class OrderCreateActivity extends ETBaseActivity {
	
	@BindView(id=R.id.iv_order_car_icon)
	private ImageView iv_order_car_icon;
	@BindView(id=R.id.rg_personal_condition)
	private RadioGroup rg_personal_condition;
	@BindView(id=R.id.tv_order_car_start_time)  
	private TextView tv_order_car_start_time; //取车日期
	@BindView(id=R.id.tv_order_car_end_time)	
	private TextView tv_order_car_end_time;	//还车日期
	@BindView(id=R.id.tv_order_exchange_way)  //交车方式
	private TextView tv_order_exchange_way;
	@BindView(id=R.id.tv_order_use_time)  //用车时间
	private TextView tv_order_use_time;
	@BindView(id=R.id.tv_order_tip)  //提示框
	private TextView tv_order_tip;
	@BindView(id=R.id.tv_order_car_all_money)  //总金额
	private TextView tv_order_car_all_money;
	@BindView(id=R.id.layout_select_start_time,click=true) //选择出租开始时间布局
	private LinearLayout layout_select_start_time;
	@BindView(id=R.id.layout_select_end_time,click=true)  //选择出租结束时间布局
	private LinearLayout layout_select_end_time;
	
	/**
	 * True while the custom-date option is in effect; clickRadio clears the end date and costs
	 * only when switching from a fixed period back to custom, so repeated taps on custom keep the
	 * dates already chosen.
	 */
	private boolean isUserDefine = true;
	private Voiture voiture;
	
	/**
	 * Set from the leaseCost and insuranceCost fields in getOrderCoast; -1 marks a cost not yet
	 * fetched.
	 */
	private double rent_coast = -1;  //出租费用
	private double insurance_coast = -1;  //保险费用
	
	private ListSelectorDialog list_dialog = null;
	private LoadingDialog load_dialog = null;
	private AlertMessageDialog alert_message_dialog = null;
	
	public void loadContentView()
	{
		setContentView(R.layout.activity_order_create);
	}
	
	/**
	 * Fills the car header from the VOITURE_INFO extra and takes an optional preselected start
	 * date from select_date_value.
	 */
	public void loadDatas()
	{
		Bundle data = getIntent().getExtras();
		if(data != null)
		{
			String rent_start_time = data.getString("select_date_value");
			if(rent_start_time != null)
				tv_order_car_start_time.setText(rent_start_time);
			voiture = (Voiture) data.getSerializable("VOITURE_INFO");
			if(voiture != null)
			{
				// Dividing by 10 turns a cc value of 16 into 1.6, shown as "<brand> 1.6L".
				float engineLitres = voiture.getCc() / 10f;
				String car_infos = voiture.getBrand() + " " + engineLitres + "L";
				setTextViewValue(R.id.tv_order_car_info, car_infos);
				setTextViewValue(R.id.tv_order_car_year, "" + voiture.getYear());
				setTextViewValue(R.id.tv_order_car_licenceplate, voiture.getPlate());
				setTextViewValue(R.id.tv_order_car_prices, voiture.getDayprice() + "元/天");
				// Called after the price text is set, passing the 元/天 suffix to restyle at 0.6
				// size in red.
				TextViewStringUtil.setTextViewFormatString((TextView)findViewById(R.id.tv_order_car_prices), "元/天", 0.6f, getResources().getColor(R.color.red));
				TextViewStringUtil.setTextViewFormatString((TextView)findViewById(R.id.tv_order_all_coast_tip), "(含保险金额,不含油费)", 0.6f, getResources().getColor(R.color.base_text_color));
				String url = voiture.getPhoto1();
				// Relative photo paths get the server host prefixed; a value containing a scheme
				// separator is used unchanged, and a null url is passed on to loadImages as is,
				// with default_car as its first argument.
				if(url != null && !url.contains("://"))
					url = HttpUri.getHostUrl() + url;
				httpDataProvider.loadImages(R.drawable.default_car, url, iv_order_car_icon);
				// The exchange-way picker is made clickable only when the car's fulloil flag is
				// not true (null counts as not true).
				if(voiture.getFulloil() == null || !voiture.getFulloil())
					addClickView(R.id.layout_exchange_way);
			}
		}
	}
	
	public void initWidget()
    {
		setActionBarTitle("确认租期");
		// Order creation stays disabled until getOrderCoast receives a cost entity.
		setViewEnable(R.id.create_order, false);
		addClickView(R.id.iv_order_rent_money_tip);
		addClickView(R.id.iv_order_insurance_tip);
    }

	@Override
	public void handleMsg(Message msg) {
	
	}
	
	/**
	 * Handles taps on the rental-length radio buttons. Fixed periods need a start date first;
	 * without one the group is switched back to the custom option. Each fixed option sets the end
	 * date to the start plus 1, 3, 6 or 12 months and runs calculateDate.
	 */
	@SuppressLint("NewApi")
	public void clickRadio(View view)
	{
		
		String startDate = tv_order_car_start_time.getText().toString();
		if(R.id.time_user_define == view.getId())
		{
			if(!isUserDefine){
				tv_order_car_end_time.setText("请选择");
				setTextViewValue(R.id.tv_order_use_time, "");
				setTextViewValue(R.id.tv_order_tip, "");
				setTextViewValue(R.id.tv_order_car_all_money, "");
				setTextViewValue(R.id.tv_order_rent_money, "");
				setTextViewValue(R.id.tv_order_insurance_money, "");
				setViewEnable(R.id.create_order, false);
			}
			isUserDefine = true;
		}
		else
		{
			// Both the placeholder text and an empty string mean no start date.
			if(startDate.equals("请选择") || startDate.isEmpty())
			{
				toastMessage("请选择租车日期");
				rg_personal_condition.check(R.id.time_user_define);
				return;
			}
			if(R.id.time_one_year == view.getId())
			{
				isUserDefine = false;
				String endDate = CalendarHelper.dateAddMonths(startDate, 12);
				tv_order_car_end_time.setText(endDate);
				calculateDate(startDate, endDate);
			}
			else if(R.id.time_six_month == view.getId())
			{
				isUserDefine = false;
				String endDate = CalendarHelper.dateAddMonths(startDate, 6);
				tv_order_car_end_time.setText(endDate);
				calculateDate(startDate, endDate);
			}
			else if(R.id.time_three_month == view.getId())
			{
				isUserDefine = false;
				String endDate = CalendarHelper.dateAddMonths(startDate, 3);
				tv_order_car_end_time.setText(endDate);
				calculateDate(startDate, endDate);
			}
			else if(R.id.time_one_month == view.getId())
			{
				isUserDefine = false;
				String endDate = CalendarHelper.dateAddMonths(startDate, 1);
				tv_order_car_end_time.setText(endDate);
				calculateDate(startDate, endDate);
			}
		}
	}
	
	/**
	 * times holds years, months, days, hours and minutes between the two dates, shown for example
	 * as 0年1月0天0时0分. Only if the rental is not refused are the dates converted to seconds and
	 * passed to getOrderCoast.
	 */
	private void calculateDate(String start_date,String end_date)
	{
		int[] times = CalendarHelper.getDifferentDateValue(start_date, end_date);
		setTextViewValue(R.id.tv_order_use_time, 
				times[0] + "年" + times[1] + "月" + times[2]
					+ "天" + times[3] + "时" + times[4] + "分");
		// Any year or month part, or more than 24 days, counts as a long rental: 0 years 0 months
		// 25 days is long, 0/0/24 is not. A null longrent flag counts as long rentals allowed.
		if(times[0] > 0 || times[1] > 0 || times[2] > 24)
		{
			if(voiture.getLongrent() == null || voiture.getLongrent())
			{
				setTextViewValue(R.id.tv_order_tip, "您现在选择的是长租,长租有额外的优惠政策，将会有专门的客服人员联系您。");
			}
			else
			{
				setTextViewValue(R.id.tv_order_tip, "对不起,本车辆尚不支持长租，如果您有长租需求的话,请联系我们,客服电话"
				+ "\n0000-00000000");
    			// Resetting the end date to the placeholder makes createOrder refuse to submit
    			// until a new end date is picked, and the return skips the cost request.
    			tv_order_car_end_time.setText("请选择");
    			tv_order_use_time.setText("");
    			setTextViewValue(R.id.tv_order_car_all_money, "");
    			setViewEnable(R.id.create_order, false);
				return;
			}
		}
		else
		{
			setTextViewValue(R.id.tv_order_tip, "");
		}
		long start_time = CalendarHelper.getSecondsFormDateString(start_date);
		long end_time = CalendarHelper.getSecondsFormDateString(end_date);
		getOrderCoast(start_time, end_time);
	}
	
	/**
	 * Asks the server for the cost of renting car cid between the two second timestamps, showing
	 * the loading dialog meanwhile; showLoadDialog creates load_dialog if needed, so both
	 * callbacks can dismiss it.
	 */
	private void getOrderCoast(long start_time,long end_time)
	{
		JSONObject paramObj = new JSONObject();
		paramObj.put("cid", voiture.getCid());
		paramObj.put("startTime", start_time);
		paramObj.put("endTime", end_time);
		showLoadDialog("计算订单费用...");
		httpDataProvider.getOrderCoast(paramObj, new HttpResponseHandler(){
			public void failed(int err, String reason) {
				load_dialog.dismiss();
				toastMessage("获取订单费用失败");
				setViewEnable(R.id.create_order, false);
			}
			
			public void complete(JSONObject data) {
				load_dialog.dismiss();
				// A reply without an entity object counts as a failure. getDoubleValue gives 0 for
				// a missing field, so the total is leaseCost plus insuranceCost, e.g. 300 and 20.5
				// give 320.5, formatted with 2 as the precision argument.
				JSONObject result = data.getJSONObject("entity");
				if(result != null)
				{
					toastMessage("获取订单费用成功");
					rent_coast = result.getDoubleValue("leaseCost");
					insurance_coast = result.getDoubleValue("insuranceCost");
					System.out.println("租车费用:" + rent_coast + ",保险费用:" + insurance_coast);
					setTextViewValue(R.id.tv_order_rent_money,
							FloatNumberUtil.floatNumberOperationString(rent_coast, 2) + "元");
					setTextViewValue(R.id.tv_order_insurance_money,
							FloatNumberUtil.floatNumberOperationString(insurance_coast, 2) + "元");
					setTextViewValue(R.id.tv_order_car_all_money,
							FloatNumberUtil.floatNumberOperationString(rent_coast+insurance_coast, 2) + "元");
					setViewEnable(R.id.create_order, true);
				}
				else
				{
					toastMessage("获取订单费用失败");
					setViewEnable(R.id.create_order, false);
				}
			}
			
		});
	}
	
	/**
	 * Opens CalendarActivity to pick the start date, passing the car's policy string; the answer
	 * returns through onActivityResult under REQUEST_CODE_RENT_CAR_DATE.
	 */
	private void selectRentStartTime()
	{
		Bundle data = new Bundle();
		data.putInt("date_type", MarkUtils.DATA_VALUE_SELECT_RENT_CAR_DATE);
		data.putString("set_date_value", voiture.getPolicy());
		ActivitySkipUtil.skipActivityForResult(this, CalendarActivity.class, MarkUtils.REQUEST_CODE_RENT_CAR_DATE, data);
	}
	
	@SuppressLint("NewApi")
	private void selectRentEndTime()
	{
		if(rg_personal_condition.getCheckedRadioButtonId() != R.id.time_user_define)
			rg_personal_condition.check(R.id.time_user_define);
		String start_time = tv_order_car_start_time.getText().toString();
		if(start_time == null || start_time.isEmpty() || start_time.equals("请选择"))
		{
			toastMessage("请选择租车日期");
			return;
		}
		Bundle data = new Bundle();
		data.putInt("date_type", MarkUtils.DATA_VALUE_SELECT_RETURN_CAR_DATE);
		data.putString("set_date_value", voiture.getPolicy());
		data.putString("select_date_value", start_time);
		ActivitySkipUtil.skipActivityForResult(this, CalendarActivity.class, MarkUtils.REQUEST_CODE_RENTUR_CAR_DATE, data);
	}
	
	/**
	 * Shows the exchange_car_way string array in a list dialog with the current text preselected;
	 * the chosen item is written into the field, which createOrder later maps to a numeric type.
	 */
	private void selectExchangeWay()
	{
		String[] ways = getResources().getStringArray(R.array.exchange_car_way);
		final List<String> car_ways = Arrays.asList(ways);
		list_dialog = new ListSelectorDialog(this);
		list_dialog.setDialogTitle("交车方式");
		list_dialog.setDialogDatas(car_ways, tv_order_exchange_way.getText().toString());
		list_dialog.setListOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View itemView,int index, long id) {
				String value = car_ways.get(index);
					tv_order_exchange_way.setText(value);
				// The dialog reference is dropped after a choice, so each opening builds a fresh
				// dialog.
				if(list_dialog != null)
				{
					list_dialog.dismiss();
					list_dialog.cancel();
					list_dialog = null;
				}
			}
		});
		list_dialog.show();
	}
	
	/**
	 * Reuses one loading dialog and only updates its tip if it is already showing; createOrder's
	 * callbacks null the field, and the next call builds a new one.
	 */
	private void showLoadDialog(String tip)
	{
		if(load_dialog == null)
			load_dialog = new LoadingDialog(this);
		load_dialog.setDialogTip(tip);
		if(!load_dialog.isShowing())
			load_dialog.show();
	}
	
	/**
	 * Submits the order once both dates are set, sending the car, the logged-in renter, the owner,
	 * both times in seconds and the fetched rent cost.
	 */
	@SuppressLint("NewApi")
	public void createOrder(View view)
	{
		String rent_start_time = tv_order_car_start_time.getText().toString();
		String rent_end_time = tv_order_car_end_time.getText().toString();
		String exchange_way = tv_order_exchange_way.getText().toString();
		if(rent_start_time == null || rent_start_time.isEmpty()
				|| rent_start_time.equals("请选择"))
		{
			toastMessage("请选择出租日期");
			return;
		}
		if(rent_end_time == null || rent_end_time.isEmpty()
				|| rent_end_time.equals("请选择"))
		{
			toastMessage("请选择还车日期");
			return;
		}
		long start_times = CalendarHelper.getSecondsFormDateString(rent_start_time);
		long end_times = CalendarHelper.getSecondsFormDateString(rent_end_time);
		// Exchange text maps to type 1, 2 or 3; any other text, such as an unchanged default,
		// sends 0.
		int exchange_car_way = 0;
		if(exchange_way.equals("满油交车"))
			exchange_car_way = 1;
		else if(exchange_way.equals("按里程结算(付油费)"))
			exchange_car_way = 2;
		else if(exchange_way.equals("原油位交车"))
			exchange_car_way = 3;
		System.out.println("租车日期:" + start_times);
		System.out.println("还车日期:" + end_times);
		showLoadDialog("提交订单数据...");
		JSONObject orderJSON = new JSONObject();
		orderJSON.put("cid", voiture.getCid());
		orderJSON.put("rentalUid", ETApplication.getLoginUserId()); 
		orderJSON.put("startTime", start_times);
		orderJSON.put("endTime", end_times);
		orderJSON.put("ownerUid", voiture.getMid());
		orderJSON.put("leaseCosts", rent_coast);
		// carTime is the span in seconds, e.g. a 30-day rental gives 2592000.
		orderJSON.put("carTime", end_times - start_times);
		orderJSON.put("type", exchange_car_way); 
		httpDataProvider.createOrder(orderJSON, new HttpResponseHandler(){
			public void failed(int err, String reason) {
				load_dialog.dismiss();
				load_dialog.cancel();
				load_dialog = null;
				toastMessage("创建订单失败");
			}
			
			public void complete(JSONObject data) {
				load_dialog.dismiss();
				load_dialog.cancel();
				load_dialog = null;
				createOrderResult(data);
			}
			
		});
	}
	
	/**
	 * An entity that parses to OrderInfo means success: RESULT_OK is set for the caller, then the
	 * car and order are handed to OrderProgressActivity and this screen closes. A reply without an
	 * entity is reported as the car already being rented.
	 */
	private void createOrderResult(JSONObject data)
	{
		OrderInfo order = data.getObject("entity", OrderInfo.class);
		if(order != null)
		{
			toastMessage("创建订单成功");
			setResult(RESULT_OK);
			Bundle bundle = new Bundle();
			bundle.putSerializable("VOITURE_INFO", voiture);
			bundle.putSerializable("order_info", order);
			ActivitySkipUtil.skipActivity(this, OrderProgressActivity.class, bundle);
			finish();
		}
		else
			toastMessage("抱歉，该车辆已出租");
	}
	
	/**
	 * Builds one OK-only alert dialog on first use and reuses it, replacing title and content on
	 * each call.
	 */
	private void showAlertMessage(String title,String content)
	{
		if(alert_message_dialog == null)
		{
			alert_message_dialog = new AlertMessageDialog(this);
			alert_message_dialog.setShowCancelButton(false);
			alert_message_dialog.setOnOkClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					alert_message_dialog.dismiss();
				}
			});
		}
		alert_message_dialog.setDialogAlertTip(title);
		alert_message_dialog.setDialogAlertContent(content);
		if(!alert_message_dialog.isShowing())
			alert_message_dialog.show();
	}
	
	/**
	 * Routes clicks by view id after the base handler has run; layout_exchange_way is only
	 * registered for cars that passed the fulloil check in loadDatas.
	 */
	public void onWidgetClick(View view)
	{
		super.onWidgetClick(view);
		switch(view.getId())
		{
    		case R.id.layout_select_start_time:
    		{
    			selectRentStartTime();
    			break;
    		}
    		case R.id.layout_select_end_time:
    		{
    			selectRentEndTime();
    			break;
    		}
    		case R.id.layout_exchange_way:
    		{
    			selectExchangeWay();
    			break;
    		}
    		case R.id.iv_order_rent_money_tip:
    		{
    			showAlertMessage("租车费用计算说明", getResources().getString(R.string.rent_coast_tip));
    			break;
    		}
    		case R.id.iv_order_insurance_tip:
    		{
    			showAlertMessage("保险费用计算说明", getResources().getString(R.string.instruance_coast_tip));
    			break;
    		}
		}
	}

	/**
	 * Returns to the main activity when the login request did not end with RESULT_OK.
	 */
	protected void handleLoginRequest(int resultCode, Intent intent) {
		if (resultCode != RESULT_OK) {
			ActivitySkipUtil.skipMainActivity(this);
		}
	}
	
	/**
	 * Only RESULT_OK replies are used. A new end date is applied only when a start date is shown,
	 * and then triggers calculateDate and a cost fetch.
	 */
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent);
		if(resultCode == RESULT_OK)
		{
			String result;
			switch (requestCode) {
    			case MarkUtils.REQUEST_CODE_RENT_CAR_DATE:
    			{
    				if(intent != null)
    				{
    					// End date, duration and total are cleared even when no new start value
    					// came back, so a stale end date is never paired with the start.
    					result = intent.getExtras().getString("select_date_value");
    					if(result != null && !result.isEmpty())
        					tv_order_car_start_time.setText(result);
    					tv_order_car_end_time.setText("请选择");
    					tv_order_use_time.setText("");
    					tv_order_car_all_money.setText("");
    				}
    				break;
    			}
    			case MarkUtils.REQUEST_CODE_RENTUR_CAR_DATE:
    			{
    				if(intent != null)
    				{
    					String start_time = tv_order_car_start_time.getText().toString();
    					result = intent.getExtras().getString("select_date_value");
    					if(result != null && !result.isEmpty() && start_time != null && !start_time.isEmpty())
    					{
        					tv_order_car_end_time.setText(result);
        					calculateDate(start_time, result);
    					}
    				}
    				break;
    			}
			}
		}
	}
	
}
