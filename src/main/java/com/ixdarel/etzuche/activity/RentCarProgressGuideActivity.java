/*
 * Shows the rental process guide, a static screen that only sets its layout and title.
 */
package com.ixdarel.etzuche.activity;

import android.os.Message;

/**
 * 租赁流程指南
 */
public class RentCarProgressGuideActivity extends ETBaseActivity {

	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_rentcar_progress);
	}

	@Override
	public void loadDatas() {

	}

	@Override
	public void initWidget() {
		setActionBarTitle("租车流程");
	}

	@Override
	public void handleMsg(Message msg) {

	}
}
