/*
 * Shows the financing car purchase form and, when a user is logged in, pre-fills its name and
 * phone fields from the stored user info.
 */
package com.ixdarel.etzuche.activity;

import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ixdarel.app.ETApplication;
import com.ixdarel.etzuche.uiutil.BindView;

public class FinancingBuyCarActivity extends ETBaseActivity {
	
	@BindView(id=R.id.et_user_name)
	private EditText et_user_name;//用户名
	
	@BindView(id=R.id.et_user_phone)
	private EditText et_user_phone;//用户手机号码

	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_financing_buycar);
	}

	@Override
	public void loadDatas() {
		// Runs in loadDatas, after views are bound. A missing or empty "phone" or "userName"
		// leaves that field untouched, and a filled field gets its cursor at the end.
		if(ETApplication.isLogin()){
			JSONObject userinfo = ETApplication.getUserInfo();
			if(userinfo!=null && !userinfo.isEmpty()){
				String phone = userinfo.getString("phone");
				if(phone!=null && !TextUtils.isEmpty(phone)){
					et_user_phone.setText(phone);
					et_user_phone.setSelection(phone.length());
				}
				String user_name = userinfo.getString("userName");
				if(user_name!=null && !TextUtils.isEmpty(user_name)){
					et_user_name.setText(user_name);
					et_user_name.setSelection(user_name.length());
				}
			}
		}
	}
	
	@Override
	public void initWidget() {
		setActionBarTitle("融资购车");
	}

	@Override
	public void handleMsg(Message msg) {
		
	}

}
