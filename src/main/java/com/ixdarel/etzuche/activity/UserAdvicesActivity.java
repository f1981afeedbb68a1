/*
 * Collects free-text feedback and posts it through httpDataProvider.userAdvice as a JSON object
 * with a single "content" field. The submit button is enabled only while the text box has text,
 * and a loading dialog covers the request. A successful reply closes the activity, while a failure
 * keeps the text for another try.
 */
package com.ixdarel.etzuche.activity;

import android.annotation.SuppressLint;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.view.dialog.LoadingDialog;

/**
 *
 * 描述：用户意见反馈界面
 */
public class UserAdvicesActivity extends ETBaseActivity implements TextWatcher {

	@BindView(id = R.id.et_text)
	private EditText et_text;

	@BindView(id = R.id.bt_submit, click = true)
	private Button bt_submit;

	private LoadingDialog load_dialog = null;

	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_submit_text);
	}

	@Override
	public void loadDatas() {

	}

	@Override
	public void initWidget() {
		setActionBarTitle("意见反馈");

		et_text.addTextChangedListener(this);
		et_text.setHint("请输入您对我们的意见，能够让我们更好地为您服务");
		bt_submit.setText("提交");
		// Starts disabled because the box starts empty; afterTextChanged toggles it on every edit.
		bt_submit.setEnabled(false);
	}

	@Override
	public void handleMsg(Message msg) {

	}

	/********************************* 文本框输入事件**********************************************/
	@Override
	public void afterTextChanged(Editable e) {
		String value = e.toString();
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
	public void onTextChanged(CharSequence s, int start, int before,
            int count) {

	}

	/********************************* 提交数据 ***********************************************/
	private void showLoadDialog() {
		// The dialog is created once and reused, and the isShowing check keeps a second tap from
		// showing it twice.
		if (load_dialog == null) {
			load_dialog = new LoadingDialog(this);
			load_dialog.setDialogTip("提交数据，请稍等...");
		}
		if (!load_dialog.isShowing()) {
			load_dialog.show();
		}
	}

	@SuppressLint("NewApi")
	private void submitAdvice() {
		String value = et_text.getText().toString();
		// Checked again even though the button is disabled for empty text. Text made only of
		// spaces passes this check and is sent.
		if (value != null && !value.isEmpty()) {
			JSONObject param = new JSONObject();
			param.put("content", value);
			showLoadDialog();
			httpDataProvider.userAdvice(param, new HttpResponseHandler() {
				@Override
				public void failed(int error_code, String reason) {
					load_dialog.dismiss();
					toastMessage("提交意见失败!");
				}

				@Override
				public void complete(JSONObject result) {
					load_dialog.dismiss();
					toastMessage("提交意见成功，我们会尽快处理");
					finish();
				}
			});
		} else {
			toastMessage("请输入意见内容");
		}
	}

	/************************************* 响应控件点击事件 *****************************************/
	@Override
	public void onWidgetClick(View view) {
		super.onWidgetClick(view);
		switch (view.getId()) {
		case R.id.bt_submit:
			submitAdvice();
			break;

		default:
			break;
		}
	}
}
