/*
 * Shows the car insurance purchase screen from its layout with a title only; no data is loaded and
 * no messages are handled.
 */
package com.ixdarel.etzuche.activity;

import android.os.Message;

import com.ixdarel.etzuche.R;

/**
 * 车险购买界面
 */
public class VoitureInsuranceBuyActivity extends ETBaseActivity {

	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_voiture_insurance_buy);

	}

	@Override
	public void loadDatas() {
		
	}

	@Override
	public void initWidget() {
		setActionBarTitle("车险购买");

	}

	@Override
	public void handleMsg(Message msg) {
		
	}
}
