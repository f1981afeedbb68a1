/*
 * Shows one month of dates in a grid and serves two jobs, chosen by the launching intent's
 * date_type: editing a day-by-day rental policy string, or picking a rent or return date and time.
 * loadDatas fixes the reference day, builds the month's CalendarInfo array with getMonthDayInfo
 * and hands it to the adapter, and the arrows rebuild that array for another month. A grid click
 * opens either the policy list dialog, whose choice rewrites rent_policy and the cells, or a time
 * picker whose checked choice is set as the result. The policy goes back through next(), and a
 * picked date goes back through checkLogin().
 */
package com.ixdarel.etzuche.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdarel.app.ETApplication;
import com.ixdarel.etzuche.adapter.CalendarItemAdapter;
import com.ixdarel.etzuche.entity.CalendarInfo;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.MarkUtils;
import com.ixdarel.etzuche.utils.CalendarHelper;
import com.ixdarel.etzuche.utils.RentCarPolicyUtil;
import com.ixdarel.etzuche.view.dialog.ListSelectorDialog;
import com.ixdarel.etzuche.view.dialog.TimerSelectorDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**     
 * 可租日期界面
 */
public class CalendarActivity extends ETBaseActivity implements AdapterView.OnItemClickListener{
	
	@BindView(id = R.id.gv_date_list)
	private GridView gv_date_list;
	
	@BindView(id = R.id.tv_date_info)
	private TextView tv_date_info;
	
	@BindView(id = R.id.iv_next_month, click = true)
	private ImageView iv_next_month;
	
	@BindView(id = R.id.iv_prec_month, click = true)
	private ImageView iv_prec_month;
	
	/**
	 * Reference day, taken from start_date or the current date, with a 1-based month;
	 * getMonthDayInfo compares every cell against it.
	 */
	private int nowyear;
	
	private int nowmonth;
	
	private int nowday;
	
	/**
	 * Month on screen; it moves with the arrows while the now* values stay fixed.
	 */
	private int showyear;
	
	private int showmonth;
	
	/**
	 * Mode read from date_type and compared against the MarkUtils constants to choose the title,
	 * the click handling and the checks.
	 */
	private int business_type;
	
	/**
	 * Set only in return-date mode, where it is both the calendar's reference day and the lower
	 * bound for the return time.
	 */
	private String start_date;
	
	/**
	 * Cells for the shown month, including blank padding cells whose day is -1; replaced on every
	 * month change.
	 */
	private CalendarInfo[] dates = null;
	
	private CalendarItemAdapter adapter = null;
	
	/**
	 * Policy string read from and returned under set_date_value; it is read and edited only
	 * through RentCarPolicyUtil, keyed by day of month.
	 */
	private String rent_policy;
	
	/**
	 * How many months the next arrow may advance past the starting month; with 1, only the
	 * following month can be reached.
	 */
	private int max_months = 1;
	
	/**
	 * Policy state of the last day clicked in policy mode, matching the labels in setRentalDate;
	 * -1 makes the dialog handler add an entry instead of updating one.
	 */
	private int selected_date_state;
	
	/**
	 * Array position of that day, so the dialog handler can change its cell.
	 */
	private int selected_index;
	
	/**
	 * Array position of the highlighted cell in date-picking mode; -1 until the first accepted
	 * click.
	 */
	private int clickIndex = -1;
	
	private int selected_day;
	
	/**
	 * Set back to null when dismissed, so a click while it is showing does not open a second
	 * picker.
	 */
	private TimerSelectorDialog timer_picker = null;
	
	private ListSelectorDialog list_dialog = null;
	
	/**
	 * Offset of the shown month from the starting month; it decides which arrow is hidden.
	 */
	private int selected_months = 0;
	
	/** 
	 * overriding
	 * 加载布局文件
	 */
	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_calendar);
	}

	/** 
	 * overriding
	 * 加载填充数据
	 */
	@SuppressLint("NewApi")
	@Override
	public void loadDatas() {
		// With no extras nothing here is set: no title, no policy, and the current date is used.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			business_type = bundle.getInt("date_type");
			rent_policy = bundle.getString("set_date_value");
			
			if(business_type == MarkUtils.DATA_VALUE_SET_RENTAL_DATE){
				setActionBarTitle("可租日期");
				setActionBarRight(true, R.drawable.bg_top_save, "保存");
				setViewVisibility(R.id.tv_time_tip1, false);
				setViewVisibility(R.id.tv_time_tip2, false);
				setTextViewValue(R.id.tv_select_tip, "点击日期，即可设置可租时间");
			}else if(business_type == MarkUtils.DATA_VALUE_SELECT_RETURN_CAR_DATE){
				start_date = bundle.getString("select_date_value");
				max_months = 1;
				setActionBarTitle("还车日期");
			}else{
				setActionBarTitle("租车日期");
			}
		}
		
		// Falls back to today when start_date is absent or getDateFormString returns null, so now
		// is non-null from here on.
		Calendar now = null;
		if(start_date != null && !start_date.isEmpty()){
			if(CalendarHelper.getDateFormString(start_date) != null){
				now = CalendarHelper.getDateFormString(start_date);
				if(now == null){
					now = Calendar.getInstance(); //当前日历
				}			
			}
		}else{
			now = Calendar.getInstance(); //当前日历
		}
		if(now == null){
			now = Calendar.getInstance(); //起始日期无法解析时使用当前日历
		}
		
		nowyear = now.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based; adding 1 gives the 1..12 month used everywhere else in this
		// class.
		nowmonth = now.get(Calendar.MONTH) + 1;
		nowday = now.get(Calendar.DAY_OF_MONTH);
		showyear = nowyear;
		showmonth = nowmonth;
		
		// Pads the month to two digits; for example, month 5 gives the year followed by -05.
		String strDate = nowyear + "-";
		if(nowmonth >= 10){
			strDate += nowmonth;
		}else{
			strDate += "0" + nowmonth;
		}
		tv_date_info.setText(strDate);
        		
		adapter = new CalendarItemAdapter(this);
		// Fills the dates field as a side effect, so it has to run before addAll reads it.
		getMonthDayInfo(showyear, showmonth, rent_policy);
		adapter.addAll(dates);
		gv_date_list.setAdapter(adapter);
		gv_date_list.setOnItemClickListener(this);
	}

	/** 
	 * overriding
	 * 初始化界面控件
	 */
	@Override
	public void initWidget() {
		// Color 0 is fully transparent, which hides the grid's default press highlight; a picked
		// cell is marked by setting its background instead.
		gv_date_list.setSelector(new ColorDrawable(0));
		
		String[] rent_datas = getResources().getStringArray(R.array.rent_time_policy);
		List<String> rent_list_datas = Arrays.asList(rent_datas);
		list_dialog = new ListSelectorDialog(this);
		list_dialog.setDialogTitle("可租日期");
		list_dialog.setDialogDatas(rent_list_datas, "全天可租");
		// Maps the clicked day's earlier state to a policy call: an existing entry (state 0 or 1)
		// is updated, a day in state -1 gets a new entry, and option 2 deletes any entry.
		list_dialog.setListOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				if(index == 0){
					if(selected_date_state == 0){
						rent_policy = RentCarPolicyUtil.updateRentPolicy(rent_policy, selected_day, 1);
					}else if(selected_date_state == -1){
						rent_policy = RentCarPolicyUtil.addRentPolicy(rent_policy, selected_day, 1);
					}
					// Sets the cell at once; setRentPolicyDay then recomputes every cell from the
					// updated policy.
					dates[selected_index].setUseable(-1);
				}else if(index == 1){
					if(selected_date_state == 1){
						rent_policy = RentCarPolicyUtil.updateRentPolicy(rent_policy, selected_day, 0);
					}else if(selected_date_state == -1){
						rent_policy = RentCarPolicyUtil.addRentPolicy(rent_policy, selected_day, 0);
					}
					dates[selected_index].setUseable(0);
				}else if(index == 2){
					if(selected_date_state >= 0){
						rent_policy = RentCarPolicyUtil.deleteRentPolicy(rent_policy, selected_day);
					}
					dates[selected_index].setUseable(1);
				}
				
				System.out.println("可租策略:" + rent_policy);
				setRentPolicyDay(rent_policy);
				adapter.notifyDataSetChanged();
				list_dialog.dismiss();
			}
			
		});
	}

	/** 
	 * overriding
	 * 业务请求结果消息处理
	 */
	@Override
	public void handleMsg(Message msg) {
		
	}
	
	/** 
	 * 设置日历信息
	 */
	private void getMonthDayInfo(int year, int month, String rent){
		int monthdays = CalendarHelper.getDays(year, month);					//本月天数
		int weekday = CalendarHelper.getWeekOfMonthFirstDay(year, month);	//本月第一天的周数
		int month_size = 0;
		// Leading blanks before day 1: weekday 1 (Sunday, going by the switch below) gives none,
		// and 7 gives six.
		int pro_days = weekday - 1;											//第一周前置空天数
		// Rounds the cell count up to whole weeks. For example, 31 days starting on weekday 3
		// gives 2 blanks and 33 cells, rounded up to 35, which leaves 2 trailing blanks.
		if((monthdays + pro_days)%7 != 0){
			month_size = (7*((monthdays + pro_days)/7 + 1));				//本月在gridview展开天数
		}else{
			month_size = monthdays + pro_days;
		}
		
		if(dates != null)
			dates = null;
		dates = new CalendarInfo[month_size];
		
		for(int i = 0; i < pro_days; ++i){
			dates[i] = new CalendarInfo();
			dates[i].setDay(-1);
			dates[i].setUseable(-1);
			dates[i].setTime_value(-1);
		}
		// Cells past the last day become trailing blanks, marked like the leading ones with day,
		// useable and time_value all set to -1.
		for(int i = pro_days; i < dates.length; ++i){
			dates[i] = new CalendarInfo();
			if(i - pro_days < monthdays){
				// weekday walks forward one per day; the case 7 branch resets it to 0 so that the
				// increment below wraps it back to 1.
				switch(weekday){
				case 1:
					dates[i].setWeek("星期日");
					break;
				case 2:
					dates[i].setWeek("星期一");
					break;
				case 3:
					dates[i].setWeek("星期二");
					break;
				case 4:
					dates[i].setWeek("星期三");
					break;
				case 5:
					dates[i].setWeek("星期四");
					break;
				case 6:
					dates[i].setWeek("星期五");
					break;
				case 7:
					dates[i].setWeek("星期六");
					weekday = 0;
					break;
				}
				dates[i].setDay(i - pro_days + 1);
				dates[i].setMonth(month);
				dates[i].setYear(year);
				// A time_value of at least 0 is what makes a cell clickable in both modes.
				dates[i].setTime_value(dates[i].compareTo(nowyear, nowmonth, nowday));
				// Availability comes from the policy entry for this day of month.
				dates[i].setUseable(RentCarPolicyUtil.getRentPolicyValue(rent, i - pro_days + 1));
				weekday++;
			}else{
				dates[i].setDay(-1);
				dates[i].setUseable(-1);
				dates[i].setTime_value(-1);
			}
		}
	}
	
	/**
	 * Advances the shown month with year rollover, rebuilds dates and reloads the adapter; the
	 * previous arrow reappears, and the next arrow hides once selected_months reaches max_months.
	 */
	private void nextMonth(){
		if(showmonth == 12){
			showmonth = 1;
			showyear += 1;
		}else{
			showmonth += 1;
		}
		
		tv_date_info.setText(CalendarHelper.getFormatYearMonth(showyear, showmonth));
		getMonthDayInfo(showyear, showmonth, rent_policy);
		
		if(!adapter.isEmpty()){
			adapter.clear();
		}
		
		adapter.addAll(dates);
		adapter.notifyDataSetChanged();
		iv_prec_month.setVisibility(View.VISIBLE);
		
		selected_months += 1;
		if(selected_months == max_months){
			iv_next_month.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Mirror of nextMonth: it steps back with year rollover and hides the previous arrow when it
	 * returns to the starting month.
	 */
	private void precMonth(){
		if(showmonth == 1){
			showmonth = 12;
			showyear -= 1;
		}else{
			showmonth -= 1;
		}
		
		tv_date_info.setText(CalendarHelper.getFormatYearMonth(showyear, showmonth));
		getMonthDayInfo(showyear, showmonth, rent_policy);
		if(!adapter.isEmpty()){
			adapter.clear();
		}
		
		adapter.addAll(dates);
		adapter.notifyDataSetChanged();
		iv_next_month.setVisibility(View.VISIBLE);
		
		selected_months -= 1;
		if(selected_months == 0){
			iv_prec_month.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Finishes right away, delivering the result already set, when logged in; otherwise it opens
	 * login, and onActivityResult finishes once login succeeds.
	 */
	private void checkLogin(){
		if(ETApplication.isLogin()){
			finish();
		}else{
			ActivitySkipUtil.requestLoginActivity(this, null);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Policy mode edits availability; every other mode picks a date and time.
		if(business_type != MarkUtils.DATA_VALUE_SET_RENTAL_DATE){
			selectRentCarDate(arg2, arg1, dates, gv_date_list);
		}else{
			setRentalDate(arg2, dates);
		}
	}
	
	private void selectRentCarDate(int index, View view,CalendarInfo[] dates, GridView dates_list){
		// Ignores blanks, cells with a negative time_value and days whose useable value is
		// negative.
		if(dates[index].getTime_value() >= 0 && dates[index].getUseable() >= 0){
			view.setBackgroundResource(R.color.button_blue);
			// Restores the previously clicked cell: gray when its time_value is 0, white
			// otherwise.
			if(clickIndex >= 0 && clickIndex != index){
				if(this.dates[clickIndex].getTime_value() == 0){
					dates_list.getChildAt(clickIndex).setBackgroundResource(R.color.color_gray_b);
				}else{
					dates_list.getChildAt(clickIndex).setBackgroundResource(R.color.white);
				}
			}
			clickIndex = index;
			
			final CalendarInfo date = dates[index];
			if(timer_picker == null || (timer_picker != null && !timer_picker.isShowing())){
				timer_picker = new TimerSelectorDialog(this, new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(v.getId() == R.id.button_ok){
							String selectDate = CalendarHelper.getFormatDate(date.getYear(), date.getMonth(), date.getDay(),
									timer_picker.getHours(), timer_picker.getMinutes());
							long select_times = CalendarHelper.getSecondsFormDateString(selectDate);
							// Rent mode rejects any time within 30 minutes (1800 s) of now;
							// current_times is epoch seconds.
							if(business_type == MarkUtils.DATA_VALUE_SELECT_RENT_CAR_DATE){
								Date current_date = new Date();
								long current_times = current_date.getTime()/1000;
								if(select_times <= (current_times + 30 * 60) ){
									toastMessage("至少提前30分钟租车");
									// Returning here skips the dismiss below, so the picker stays
									// open for another choice.
									return;
								}
							}else if(business_type == MarkUtils.DATA_VALUE_SELECT_RETURN_CAR_DATE){
								long start_times = CalendarHelper.getSecondsFormDateString(start_date);
								if(select_times < start_times){
									toastMessage("还车时间不能小于借车时间");
									return;
								}
								
								// For example, a start at 10:00 and a return at 11:30 differ by
								// 5400 s, which is under 7200, so the pick is rejected.
								if((select_times - start_times) < (2 * 3600)){
									toastMessage("租期至少为2小时");
									return;									
								}
							}
							
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("select_date_value", selectDate);
							intent.putExtras(bundle);
							// The result is set before checkLogin, so it is delivered whichever
							// way the activity finishes.
							setResult(RESULT_OK, intent);
							checkLogin();
						}
						
						// Reached after an accepted OK and on any other button; clearing the field
						// lets the next click build a new picker.
						timer_picker.dismiss();
    					timer_picker.cancel();
    					timer_picker = null;
					}
				});
				timer_picker.show();
			}
		}
	}
	
	private void setRentalDate(int index, CalendarInfo[] dates){
		// Ignores cells with a negative time_value, blanks included; the dialog opens with the
		// day's current state label preselected.
		if(dates[index].getTime_value() >= 0){
			selected_day = dates[index].getDay();
			selected_date_state = RentCarPolicyUtil.getRentPolicyState(rent_policy, selected_day);
			selected_index = index;
			
			String selected = "";
			if(selected_date_state == 1){
				selected = "全天不可租";
			}else if(selected_date_state == 0){
				selected = "部分时间可租";
			}else if(selected_date_state == -1){
				selected = "全天可租";
			}
			
			if(!list_dialog.isShowing()){
				list_dialog.setSelectedText(selected);
				list_dialog.show();
			}
		}
	}
	
	private void setRentPolicyDay(String policy){
		for(int i = 0; i < dates.length; ++i){
			// Skips blank cells, leaving their useable at -1.
			if(dates[i].getDay() != -1){
				dates[i].setUseable(RentCarPolicyUtil.getRentPolicyValue(policy, dates[i].getDay()));
			}
		}
	}
	
	/** 
	 * overriding
	 * 有startActivityForResult启动的Activity响应回调函数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Finishes the picking flow that checkLogin began: once the login screen returns with the
		// user logged in, the result set earlier is delivered.
		if(requestCode == MarkUtils.REQUEST_CODE_USER_LOGIN && ETApplication.isLogin()){
			finish();
		}
	}

	/** 
	 * overriding
	 * 用于处理界面确定或下一步按键的功能监听
	 */
	@Override
	protected void next() {
		System.out.println("可租日期：" + rent_policy);
		// Reuses the launching intent and replaces set_date_value with the edited policy.
		Intent intent = getIntent();
		Bundle data = new Bundle();
		data.putString("set_date_value", rent_policy);
		intent.putExtras(data);	
		setResult(RESULT_OK, intent);	
		finish();
	}

	/** 
	 * overriding
	 * 界面非ActionBar控件的点击监听
	 */
	@Override
	public void onWidgetClick(View view) {
		super.onWidgetClick(view);
		switch(view.getId()){
		case R.id.iv_next_month:
			nextMonth();
			break;
		case R.id.iv_prec_month:
			precMonth();
			break;
		}
	}
}
