/*
 * Lets the user edit a car's daily mileage limit, shows weekly and monthly figures derived from it
 * while they type, and saves it to the server. loadDatas reads the car from the "VOITURE_INFO"
 * extra. The text watcher keeps the save button and the tip in step with the field. A save click
 * runs modifyVoiture, whose response handler closes the loading dialog and, on success, hands the
 * changed car back to the caller with RESULT_OK.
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
import com.ixdarel.etzuche.entity.Voiture;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.view.dialog.LoadingDialog;

/**
 * 车辆里程设置界面：输入日限里程，提示周限、月限里程，并提交保存。
 */
public class VoitureMileageSettingActivity extends ETBaseActivity implements TextWatcher
{
	@BindView(id = R.id.et_day_mileage)
	private EditText et_day_mileage;

	@BindView(click = true, id = R.id.bt_save)
	private Button bt_save;

	@BindView(id = R.id.tv_mileage_tip)
	private TextView tv_mileage_tip;

	@BindView(id = R.id.tv_mileage_advice_value)
	private TextView tv_mileage_advice_value;

	private Voiture voiture = null;

	private LoadingDialog load_dialog = null;

	@Override
	public void loadContentView()
	{
		setContentView(R.layout.activity_voiture_rent_mileage_setting);
	}

	@Override
	public void loadDatas()
	{
		Bundle data = getIntent().getExtras();
		if (data != null)
		{
			voiture = (Voiture) data.getSerializable("VOITURE_INFO");

			if(voiture.getDaylimitkm() != null)
			{
				et_day_mileage.setText(""+voiture.getDaylimitkm());
				// Puts the cursor after the prefilled digits so that typing appends to them.
				et_day_mileage.setSelection(et_day_mileage.length());

				updateTip(""+voiture.getDaylimitkm());
			}
		}
	}

	@SuppressLint("NewApi")
	private void modifyVoiture()
	{
		String mileages = et_day_mileage.getText().toString();

		if (mileages == null || mileages.isEmpty()) {
			toastMessage("请输入里程数");
			return;
		}

		Integer day_mileages;
		try {
			// parseInt rejects decimals, stray characters and values beyond int range, so any of
			// these shows a format toast and nothing is sent.
			day_mileages = Integer.parseInt(mileages);
		} catch (Exception e) {
			toastMessage("输入的天里程限制的格式不正确");
			return;
		}
		
		voiture.setDaylimitkm(day_mileages);
		// The month and hour limits are derived from the daily value: 100 gives a month limit of
		// 2400 and an hour limit of 600.
		voiture.setMonlimitkm(day_mileages * 24);
		voiture.setHourlimitkm(day_mileages * 6);

		// The whole car object, carrying the new limits, is converted to JSON and passed as the
		// request parameters.
		JSONObject paramObj = (JSONObject) JSONObject.toJSON(voiture);

		// The dialog is created once and reused across save attempts, and the isShowing check
		// stops it being shown twice.
		if (load_dialog == null) {
			load_dialog = new LoadingDialog(this);
			load_dialog.setDialogTip("正在提交数据...");
		}

		if (!load_dialog.isShowing())
			load_dialog.show();

		httpDataProvider.modifyVoiture(paramObj, modify_handler);
	}

	/**
	 * On failure only the dialog closes, so the user stays on this screen and voiture still holds
	 * the edited limits.
	 */
	private HttpResponseHandler modify_handler = new HttpResponseHandler() {

		@Override
		public void failed(int err, String reason)
		{
			load_dialog.dismiss();
		}

		@Override
		public void complete(JSONObject data) {
			load_dialog.dismiss();

			// The result goes back in the intent that started this screen, under the same key it
			// was read from.
			Intent intent = getIntent();
			Bundle datas = new Bundle();

			datas.putSerializable("VOITURE_INFO", voiture);
			intent.putExtras(datas);

			setResult(RESULT_OK, intent);

			finish();
		}
	};
	
	/**
	 * Empty text, or text that is not an int (refused on save), leaves the tip as it is. For
	 * example, 100 shows a weekly limit of 600 km and a monthly limit of 2400 km.
	 */
	private void updateTip(String value)
	{
		if (value == null || value.equals(""))
			return;
		
		int mileage;
		try {
			mileage = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return;
		}
		int week = mileage * 6;
		int month = mileage * 24;
		
		String tip = "周限里程：" + week + "km/周=限制里程*6" + "\n" + "月限里程：" + month + "km/月=限制里程*24";
		tv_mileage_tip.setText(tip);
	}

	@Override
	public void initWidget()
	{
		setActionBarTitle("里程设置");

		et_day_mileage.addTextChangedListener(this);

	}

	@Override
	public void handleMsg(Message msg) {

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

		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) 
	{
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		String value = s.toString();
		
		// Empty text disables save and restores the default tip string. Any non-empty text enables
		// save even if it will not parse, and modifyVoiture then rejects it.
		if (value == null || value.equals(""))
		{
			bt_save.setEnabled(false);
			tv_mileage_tip.setText(R.string.mileage_set_tip);
		}
		else
		{
			bt_save.setEnabled(true);
			updateTip(value);
		}
	}

	@Override
	protected void handleLoginRequest(int resultCode, Intent intent)
	{
		super.handleLoginRequest(resultCode, intent);

		// When the login flow ends without RESULT_OK, the user is sent to the main screen.
		if (resultCode != RESULT_OK)
		{
			ActivitySkipUtil.skipMainActivity(this);
		}
	}
}
