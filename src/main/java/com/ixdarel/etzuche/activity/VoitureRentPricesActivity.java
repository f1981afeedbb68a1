/*
 * Lets the user set a car's daily rent from the Voiture passed under "VOITURE_INFO". Each edit of
 * the day-price field enables or disables the save button and refreshes a tip with hourly, weekly
 * and monthly figures derived from it. On save the text is parsed as an int, the day, hour and
 * month prices are written onto the shared voiture, and the whole object is sent as JSON through
 * httpDataProvider.modifyVoiture. A successful reply returns the updated voiture as the activity
 * result and closes the screen.
 */
package com.ixdarel.etzuche.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixdarel.etzuche.R;
import com.ixdarel.etzuche.entity.Voiture;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.view.dialog.LoadingDialog;

/**
 * 
 * @ClassName: VoitureRentPricesActivity 
 * @Description: 车辆租赁价格设置
 *
 */
public class VoitureRentPricesActivity extends ETBaseActivity implements TextWatcher
{
    // 建议价格
 	@BindView(id = R.id.tv_advice_prices)
 	private TextView tv_advice_prices = null;
 	// 日租金
 	@BindView(id = R.id.et_day_prices)
 	private EditText et_day_prices = null;
 	// 价格提示信息
 	@BindView(id = R.id.tv_prices_tip)
 	private TextView tv_prices_tip = null;
 	//下一步
 	@BindView(id = R.id.bt_save, click = true)
 	private Button bt_save = null;
 	/**
 	 * Read from the extras in loadDatas, then mutated by modifyVoiture and sent back by
 	 * modify_handler, so all three work on the same instance.
 	 */
 	Voiture voiture;
	private LoadingDialog load_dialog = null;
	/**
	 * Both callbacks dismiss load_dialog, which modifyVoiture creates and shows before it sends
	 * the request.
	 */
	private HttpResponseHandler modify_handler = new HttpResponseHandler()
	{
		@Override
		public void failed(int err, String reason)
		{
			// On failure the screen stays open, and the prices already set on voiture are not
			// rolled back.
			load_dialog.dismiss();
		}

		@Override
		public void complete(JSONObject data)
		{
			load_dialog.dismiss();
			// Reuses the launching intent, so the caller gets its own extras back with
			// "VOITURE_INFO" replaced by the modified voiture.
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
		setContentView(R.layout.activity_voiture_rent_prices);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void loadDatas() 
	{
		Bundle data = this.getIntent().getExtras();
		if(data!=null)
		{
			voiture = (Voiture)data.getSerializable("VOITURE_INFO");
			setTextViewValue(R.id.tv_advice_prices, voiture.getAdviceprice()+"元/天");
			if(voiture.getDayprice()!=null)
			{
			   et_day_prices.setText(voiture.getDayprice()+"");
			   // Moves the cursor to the end of the prefilled number so typing appends to it.
			   et_day_prices.setSelection(et_day_prices.length());
			   // Fills the tip from the stored price directly, so the derived figures show without
			   // the user editing the field.
			   updateTip(voiture.getDayprice()+"");
			}
		}
	}

	@Override
	public void initWidget()
	{
		setActionBarTitle("出租价格");
		et_day_prices.addTextChangedListener(this);
	}

	@Override
	public void handleMsg(Message msg) {}

	
	/**
	 * 修改车辆的租金标准
	 * 函数名称: modifyVoiture
	 * @return void
	 */
	@SuppressLint("NewApi")
	private void modifyVoiture()
	{
		String prices = et_day_prices.getText().toString();
		if(prices==null||prices.isEmpty())
		{
		   toastMessage("请输入价格");
		   return;
		}
        if(load_dialog==null)
        {
        	load_dialog = new LoadingDialog(this);
        	load_dialog.setDialogTip("正在提交数据...");
        }
        // The dialog is shown before parsing, which is why the parse-failure branch below must
        // dismiss it again.
        if(!load_dialog.isShowing()) load_dialog.show();
		Integer day_prices = null;
		try
		{
			// Rejects decimals such as "12.5" and values outside int range, but accepts a leading
			// sign such as "-5".
			day_prices = Integer.parseInt(prices);
		}catch (Exception e)
		{
			load_dialog.dismiss();
			toastMessage("输入的日租价的格式不正确");
			return;
		}
        voiture.setDayprice(day_prices);
        // Integer division truncates: a day price of 300 gives an hour price of 37 (not 37.5) and
        // a month price of 7200.
        voiture.setHourprice(day_prices/8);
        voiture.setMonprice(day_prices*24);
        // fastjson serialises the bean's properties into a JSONObject, so the request carries
        // every field of voiture, not only the prices.
        JSONObject paramObj = (JSONObject)JSONObject.toJSON(voiture);
		httpDataProvider.modifyVoiture(paramObj,modify_handler);
	}
	
	@Override
	public void onWidgetClick(View view) 
	{
		super.onWidgetClick(view);
		switch (view.getId())
		{
    		case R.id.bt_save:
    			modifyVoiture();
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
		// If the login screen returns anything other than RESULT_OK, the user is sent to the main
		// activity.
		if (resultCode != RESULT_OK) 
		{
			ActivitySkipUtil.skipMainActivity(this);
		}
	}

	/**
	 * 
	 * 函数名称: updateTip
	 * 功能描述: 更新提示信息
	 * @return void
	 */
	private void updateTip(String text)
	{
		// Empty text, or text that is not an int (refused on save), leaves the tip unchanged.
		// afterTextChanged handles the empty case itself.
		if(text!=null&&!text.equals(""))
		{
			int money;
			try
			{
				money = Integer.parseInt(text);
			}catch (NumberFormatException e)
			{
				return;
			}
			// These formulas match the ones modifyVoiture saves; for example, 100 gives 12 per
			// hour, 600 per week and 2400 per month.
			int hour = money/8;
	        int week = money*6;
	        int month = money*24;
	       String prices_tip ="时租价格："+hour+"元/时=日租价格/8"+"\n"
	                                        + "周租价格："+week+"元/周=日租价格*6"+"\n"
	                                        + "月租价格："+month+"元/月=日租价格*24";
	       System.out.println("提示信息:"+prices_tip);
	       tv_prices_tip.setText(prices_tip);
		}
	}

	/**
	 * Empty because TextWatcher requires it; all the work happens in afterTextChanged.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) 
	{
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
		
	}

	@Override
	public void afterTextChanged(Editable text) 
	{
		String value = text.toString();
		if(value==null||value.equals(""))
		{
			// Clearing the field disables save and restores the default tip text from resources.
			bt_save.setEnabled(false);
			tv_prices_tip.setText(R.string.prices_set_tip);
		}
		else
    	{
    		bt_save.setEnabled(true);
    		updateTip(value);
    	}
    }

}
