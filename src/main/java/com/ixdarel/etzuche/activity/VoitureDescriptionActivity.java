/*
 * Edits the car's description. It reads a Voiture from the "VOITURE_INFO" extra and pre-fills the
 * editor with its brief. The save button stays enabled only while the text is non-empty. Saving
 * copies the text into the brief and sends the whole object as JSON through modifyVoiture. On
 * success, the screen returns the updated Voiture under the same key with RESULT_OK. The loading
 * dialog is created on the first submit and dismissed by the response handler.
 */
package com.ixdarel.etzuche.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ixdarel.etzuche.R;
import com.ixdarel.etzuche.entity.Voiture;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.view.dialog.LoadingDialog;

/**
 * 车辆描述界面
 */
public class VoitureDescriptionActivity extends ETBaseActivity implements
		TextWatcher {

	@BindView(id = R.id.et_text)
	private EditText et_text;
	@BindView(id = R.id.bt_submit, click = true)
	private Button bt_submit;

	private Voiture voiture;
	private LoadingDialog load_dialog = null;
	/**
	 * Both outcomes dismiss the dialog. Success puts the updated Voiture back into the launching
	 * intent, returns it as the result and finishes.
	 */
	private HttpResponseHandler modify_handler = new HttpResponseHandler() {

		@Override
		public void failed(int err, String reason) {

			load_dialog.dismiss();
		}

		@Override
		public void complete(JSONObject data) {
			load_dialog.dismiss();
			
			Intent intent=getIntent();
			
			Bundle datas=new Bundle();
			datas.putSerializable("VOITURE_INFO", voiture);
			intent.putExtras(datas);
			setResult(Activity.RESULT_OK, intent);
			
			finish();
		}
	};

	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_submit_text);

	}

	@Override
	public void loadDatas() {
		Bundle datas = getIntent().getExtras();
		if (datas != null) {
			voiture = (Voiture) datas.getSerializable("VOITURE_INFO");

		}
	}

	@Override
	public void initWidget() {
		setActionBarTitle("车辆描述");

		// The button starts disabled and is enabled here only if there is already a non-empty
		// brief.
		bt_submit.setEnabled(false);
		bt_submit.setText("保存");

		et_text.setHint("详细的把您的车辆描述一下，可以让租客更加青睐您的车辆哦(最多输入150个字)");
		et_text.addTextChangedListener(this);

		if (voiture != null && voiture.getBrief() != null
				&& !voiture.getBrief().equals("")) {
			et_text.setText(voiture.getBrief());
			// Places the cursor after the pre-filled text.
			et_text.setSelection(et_text.getText().toString().length());
			bt_submit.setEnabled(true);
		}

	}

	@Override
	public void handleMsg(Message msg) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Reads the whole field, not just the change, so clearing the text disables saving again.
		String value = et_text.getText().toString();
		if (value != null && !value.equals("")) {
			bt_submit.setEnabled(true);
		} else {
			bt_submit.setEnabled(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * The dialog is built once and reused; it is shown only if not already visible. The button is
	 * disabled before the request so that the same edit is not sent twice.
	 */
	private void modifyVoiture() {
		if (load_dialog == null) {
			load_dialog = new LoadingDialog(VoitureDescriptionActivity.this);
			load_dialog.setDialogTip("正在提交数据...");
		}
		if (!load_dialog.isShowing()) {
			load_dialog.show();
		}

		String brief = et_text.getText().toString();
		voiture.setBrief(brief);
		// fastjson converts the bean into a map-like JSONObject, so the whole Voiture, with the
		// new brief, is what gets sent.
		JSONObject json = (JSONObject) JSONObject.toJSON(voiture);
		bt_submit.setEnabled(false);
		httpDataProvider.modifyVoiture(json, modify_handler);
	}

	/** 登陆请求的回调 */
	@Override
	protected void handleLoginRequest(int resultCode, Intent data) {
		super.handleLoginRequest(resultCode, data);
		// Leaving the login flow without success sends the user to the main screen.
		if (resultCode != Activity.RESULT_OK) {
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
}
