/*
 * Lets the user choose when a car can be rented: every month, stored as an empty policy string, or
 * a custom policy picked in CalendarActivity. The Voiture comes from the "VOITURE_INFO" extra.
 * rent_policy mirrors its policy, and setSelectedDateState puts a check icon on whichever of the
 * two rows matches. Changes touch only the in-memory voiture until next() posts it as JSON, after
 * which a successful reply returns the voiture as the result and finishes.
 */
package com.ixdarel.etzuche.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.ixdarel.etzuche.R;
import com.ixdarel.etzuche.entity.Voiture;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.MarkUtils;
import com.ixdarel.etzuche.view.dialog.LoadingDialog;

/**
 * 
 * @ClassName: VoitureRentalTimeActivity 
 * @Description: 设置车辆出租时间
 *
 */
public class VoitureRentalTimeActivity extends ETBaseActivity 
{
    // 全部月份
	@BindView(id = R.id.layout_all_month, click = true)
	private RelativeLayout layout_all_month = null;
	// 全部月份状态图标
	@BindView(id = R.id.iv_rent_all_date_state)
	private ImageView iv_rent_all_date_state = null;
	// 自定义月份
	@BindView(id = R.id.layout_custom_month, click = true)
	private RelativeLayout layout_custom_month = null;
	// 自定义月份状态图标
	@BindView(id = R.id.iv_rent_custome_date_state)
	private ImageView iv_rent_custome_date_state = null;
	private Voiture voiture = null;
	/**
	 * Local copy of voiture's policy; a null or empty value means "all months", any other value
	 * means a custom policy.
	 */
	private String rent_policy = null;
	private LoadingDialog load_dialog = null;
	/**
	 * Same pattern as the price screen: dismiss the dialog, and on success hand the modified
	 * voiture back under "VOITURE_INFO" with RESULT_OK.
	 */
	private HttpResponseHandler modify_handler = new HttpResponseHandler()
	{
		@Override
		public void failed(int err, String reason)
		{
			load_dialog.dismiss();
		}

		@Override
		public void complete(JSONObject data)
		{
			load_dialog.dismiss();
			Intent intent = getIntent();
			Bundle datas = new Bundle();
			datas.putSerializable("VOITURE_INFO", voiture);
			intent.putExtras(datas);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	@Override
	public void loadContentView() 
	{
		setContentView(R.layout.activity_voiture_rent_time);
	}

	@SuppressLint("NewApi")
	@Override
	public void loadDatas() 
	{
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null)
		{
			voiture = (Voiture)bundle.getSerializable("VOITURE_INFO");
			if(voiture!=null)
			{
				this.rent_policy = voiture.getPolicy();
				// An absent policy is treated the same as an empty one, so both select the
				// all-months row.
				if(this.rent_policy==null||this.rent_policy.isEmpty())
				{
					this.setSelectedDateState(1);
				}
				else
				{
					this.setSelectedDateState(2);
				}
			}
		}
	}

	@Override
	public void initWidget() 
	{
		setActionBarTitle("出租时间");
		setActionBarRight(true,R.drawable.bg_top_save,"保存");
	}

	@Override
	public void handleMsg(Message msg) {}
	
	/**
	 * 设置选中的时间状态
	 * 函数名称: setSelectedDateState
	 * @return void
	 */
	private void setSelectedDateState(int index)
	{
		// Only index 1 selects all months; any other value selects custom. Passing resource 0
		// clears the other row's icon.
		if(index==1)
		{
			iv_rent_all_date_state.setImageResource(R.drawable.ok_icon_bg);
		    iv_rent_custome_date_state.setImageResource(0);	
		}
		else
		{
			iv_rent_all_date_state.setImageResource(0);
		    iv_rent_custome_date_state.setImageResource(R.drawable.ok_icon_bg);	
		}
	}
	
	/**
	 * 全部月份
	 * 函数名称: setAllRentalDate
	 * @return void
	 */
	private void setAllRentalDate()
	{
		// Choosing all months clears the policy on voiture right away, but nothing is sent until
		// next() runs.
		rent_policy = "";
		voiture.setPolicy(rent_policy);
		setSelectedDateState(1);
	}
	
	/**
	 * 自定义时间
	 * 函数名称: setCustomRentalDate
	 * @return void
	 */
	private void setCustomRentalDate()
	{
		// Passes the current policy to the calendar under "set_date_value", with date_type telling
		// it the rental-date mode; the result comes back in onActivityResult.
		rent_policy = voiture.getPolicy();
		Bundle data = new Bundle();
		data.putInt("date_type", MarkUtils.DATA_VALUE_SET_RENTAL_DATE);
		data.putString("set_date_value",rent_policy);
		ActivitySkipUtil.skipActivityForResult(this,CalendarActivity.class,MarkUtils.REQUEST_CODE_SET_RENT_CAR_DATE,data);
	}
	
	@Override
	public void onWidgetClick(View view) 
	{
		super.onWidgetClick(view);
		switch (view.getId())
		{
    		case R.id.layout_all_month:
    			setAllRentalDate();
    			break;
    		case R.id.layout_custom_month:
    			setCustomRentalDate();
    			break;
		}
	}
	
	 /**
     * 处理用户登录回调请求
     */
	@Override
	protected void handleLoginRequest(int resultCode, Intent data) 
	{
		super.handleLoginRequest(resultCode, data);
		if (resultCode != RESULT_OK) 
		{
			ActivitySkipUtil.skipMainActivity(this);
		}
	}
	
	/**
	 * 处理其它Activity返回的数据
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled calendar leaves rent_policy, voiture and the icons unchanged.
		if(resultCode==RESULT_OK)
		{
			if(requestCode==MarkUtils.REQUEST_CODE_SET_RENT_CAR_DATE) //自定义的
			{
				if(data!=null)
				{
					rent_policy = data.getExtras().getString("set_date_value");
					voiture.setPolicy(rent_policy);
					// The calendar can return an empty policy, which switches the selection back
					// to all months.
					if(rent_policy==null||rent_policy.isEmpty())
					{
						this.setSelectedDateState(1);
					}
					else
					{
						this.setSelectedDateState(2);
					}
				}
			}
		}
	}
	
	/**
	 * 提交数据
	 * 函数名称: next
	 * @return void
	 */
	@Override
	protected void next()
	{
		// The dialog is created once and reused; it is dismissed by modify_handler on either
		// outcome.
		if(load_dialog==null)
        {
        	load_dialog = new LoadingDialog(this);
        	load_dialog.setDialogTip("正在提交数据...");
        }
        if(!load_dialog.isShowing()) load_dialog.show();
        // Sends the whole voiture, including any policy set by the all-months row or the calendar
        // result.
        JSONObject json = (JSONObject)JSONObject.toJSON(voiture);
		httpDataProvider.modifyVoiture(json, modify_handler);
	}
}
