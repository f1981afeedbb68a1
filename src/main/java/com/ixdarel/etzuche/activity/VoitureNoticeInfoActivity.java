/*
 * Edits a car's rental notes, which are four yes/no options shown as checkboxes plus free text,
 * and saves them to the server. loadDatas reads the car from the "VOITURE_INFO" extra, ticks the
 * boxes and fills in the text from its stored values. Each checkbox change recolours its label and
 * reruns checkIsSave to decide whether submit is enabled. A submit click copies the screen state
 * into the same voiture object and sends it, and modify_handler either returns it to the caller or
 * lets the user retry.
 */
package com.ixdarel.etzuche.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ixdarel.etzuche.entity.Voiture;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.view.dialog.LoadingDialog;

/**
 * 设置车辆的租车须知
 */
public class VoitureNoticeInfoActivity extends ETBaseActivity implements CompoundButton.OnCheckedChangeListener {
	private Voiture voiture;

	@BindView(id = R.id.tv_support_to_rent)
	private CheckBox tv_support_to_rent;

	@BindView(id = R.id.tv_make_the_car)
	private CheckBox tv_make_the_car;

	@BindView(id = R.id.tv_car_filled_with_oil)
	private CheckBox tv_car_filled_with_oil;

	@BindView(id = R.id.tv_allow_smoking)
	private CheckBox tv_allow_smoking;

	@BindView(id = R.id.et_text)
	private EditText et_text;

	@BindView(click = true, id = R.id.bt_submit)
	private Button bt_submit;

	private LoadingDialog load_dialog = null;

	/**
	 * Label colours as ARGB ints: SELECT_COLOR marks a checked option and NORMAL_COLOR an
	 * unchecked one.
	 */
	private int SELECT_COLOR = 0xFF33B5E5;
	private int NORMAL_COLOR = 0xFF505050;

	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_voiture_notice_info);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void loadDatas() {
		Bundle data = getIntent().getExtras();

		if (data != null) {
			voiture = (Voiture) data.getSerializable("VOITURE_INFO");

			if (voiture != null) {
				// The flags are Boolean objects, so null counts as unset and leaves the box
				// unchecked. Any true flag or a non-empty notice enables submit.
				if (voiture.getLongrent() != null && voiture.getLongrent()) {
					tv_support_to_rent.setChecked(true);
					tv_support_to_rent.setTextColor(SELECT_COLOR);

					bt_submit.setEnabled(true);
				}

				if (voiture.getFace2face() != null && voiture.getFace2face()) {
					tv_make_the_car.setChecked(true);
					tv_make_the_car.setTextColor(SELECT_COLOR);

					bt_submit.setEnabled(true);
				}

				if (voiture.getSmoking() != null && voiture.getSmoking()) {
					tv_allow_smoking.setChecked(true);
					tv_allow_smoking.setTextColor(SELECT_COLOR);

					bt_submit.setEnabled(true);
				}

				if (voiture.getFulloil() != null && voiture.getFulloil()) {
					tv_car_filled_with_oil.setChecked(true);
					tv_car_filled_with_oil.setTextColor(SELECT_COLOR);

					bt_submit.setEnabled(true);
				}

				String notice = voiture.getNotice();
				if (notice != null && !notice.equals("")) {
					et_text.setText(notice);
					// Moves the cursor to the end of the restored notice.
					et_text.setSelection(et_text.getText().toString().length());

					bt_submit.setEnabled(true);
				}
			}
		}
	}

	/**
	 * Enables submit when any option is checked. With no option checked it disables submit only if
	 * the notice text is empty; if text is present, the button keeps whatever state it already
	 * had.
	 */
	private void checkIsSave() {
		boolean mark;

		mark = tv_allow_smoking.isChecked() || tv_car_filled_with_oil.isChecked() || tv_make_the_car.isChecked() || tv_support_to_rent.isChecked();

		if (mark) {
			bt_submit.setEnabled(true);
		} else {
			String value = et_text.getText().toString();

			if (value == null || value.equals(""))
				bt_submit.setEnabled(false);
		}
	}

	@Override
	public void initWidget() {
		setActionBarTitle("租车须知");

		tv_support_to_rent.setOnCheckedChangeListener(this);
		tv_make_the_car.setOnCheckedChangeListener(this);
		tv_car_filled_with_oil.setOnCheckedChangeListener(this);
		tv_allow_smoking.setOnCheckedChangeListener(this);
	}

	@Override
	public void handleMsg(Message msg) {

	}

	private void modifyVoiture() {
		if (load_dialog == null) {
			load_dialog = new LoadingDialog(this);
			load_dialog.setDialogTip("正在提交数据...");
		}

		if (!load_dialog.isShowing())
			load_dialog.show();

		// Submit stays disabled while the request is in flight, so repeated taps cannot send it
		// twice; failed enables it again.
		bt_submit.setEnabled(false);

		// Every flag is written explicitly, so unchecking a box clears an earlier true value
		// instead of leaving it in place.
		if (tv_support_to_rent.isChecked())
			voiture.setLongrent(true);
		else
			voiture.setLongrent(false);

		if (tv_make_the_car.isChecked())
			voiture.setFace2face(true);
		else
			voiture.setFace2face(false);

		if (tv_allow_smoking.isChecked())
			voiture.setSmoking(true);
		else
			voiture.setSmoking(false);

		if (tv_car_filled_with_oil.isChecked())
			voiture.setFulloil(true);
		else
			voiture.setFulloil(false);

		String notice = et_text.getText().toString();
		// An empty notice is stored as an empty string, which replaces any earlier text.
		if (notice != null && !notice.equals(""))
			voiture.setNotice(notice);
		else
			voiture.setNotice("");

		// The whole car object, not just the fields changed here, is converted to JSON and sent.
		JSONObject json = (JSONObject) JSONObject.toJSON(voiture);

		httpDataProvider.modifyVoiture(json, modify_handler);
	}

	@Override
	protected void handleLoginRequest(int resultCode, Intent intent) {
		super.handleLoginRequest(resultCode, intent);

		// A login attempt that does not return RESULT_OK sends the user to the main screen.
		if (resultCode != RESULT_OK) {
			ActivitySkipUtil.skipMainActivity(this);
		}
	}

	@Override
	public void onWidgetClick(View view) {
		super.onWidgetClick(view);

		switch (view.getId()) {
		case R.id.bt_submit:
			modifyVoiture();
			break;

		default:
			break;
		}
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		// Only the label colour of the toggled box changes here, because the CheckBox keeps its
		// own checked state.
		switch (arg0.getId()) {

		case R.id.tv_support_to_rent:
			if (arg1)
				tv_support_to_rent.setTextColor(SELECT_COLOR);
			else
				tv_support_to_rent.setTextColor(NORMAL_COLOR);
			break;

		case R.id.tv_make_the_car:
			if (arg1)
				tv_make_the_car.setTextColor(SELECT_COLOR);
			else
				tv_make_the_car.setTextColor(NORMAL_COLOR);
			break;

		case R.id.tv_allow_smoking:
			if (arg1)
				tv_allow_smoking.setTextColor(SELECT_COLOR);
			else
				tv_allow_smoking.setTextColor(NORMAL_COLOR);
			break;

		case R.id.tv_car_filled_with_oil:
			if (arg1)
				tv_car_filled_with_oil.setTextColor(SELECT_COLOR);
			else
				tv_car_filled_with_oil.setTextColor(NORMAL_COLOR);
			break;

		default:
			break;
		}
		
		// Runs after every toggle, so unticking the last box while the notice is empty disables
		// submit.
		checkIsSave();
	}

	/**
	 * On success the edited voiture goes back to the caller with RESULT_OK. On failure the
	 * dialog closes and submit is enabled again, so the user can retry.
	 */
	private HttpResponseHandler modify_handler = new HttpResponseHandler() {

		@Override
		public void failed(int err, String reason) {
			load_dialog.dismiss();
			bt_submit.setEnabled(true);
		}

		@Override
		public void complete(JSONObject data) {
			load_dialog.dismiss();

			Intent intent = getIntent();
			Bundle datas = new Bundle();

			datas.putSerializable("VOITURE_INFO", voiture);
			intent.putExtras(datas);

			setResult(RESULT_OK, intent);

			finish();
		}
	};
}
