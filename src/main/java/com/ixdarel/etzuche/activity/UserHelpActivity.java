/*
 * Shows a help menu whose three entries each open another screen. One entry opens the
 * rent-progress guide. The other two open a web view, passing a title and a help page URL in a
 * Bundle under web_title and web_url.
 */
package com.ixdarel.etzuche.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;

/**
 * 用户帮助页面
 */
public class UserHelpActivity extends ETBaseActivity {

	private final String renter_help_url = "http://www.rental.example/help/?page=tenant-item";
	private final String owner_help_url = "http://www.rental.example/help/?page=owner-item";

	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_user_helpe);
	}

	@Override
	public void loadDatas() {

	}

	@Override
	public void initWidget() {
		setActionBarTitle("用户帮助");
		// Registered ids are routed to onWidgetClick.
		addClickView(R.id.tv_rent_progress);
		addClickView(R.id.tv_renter);
		addClickView(R.id.tv_owner);
	}

	@Override
	public void handleMsg(Message msg) {

	}

	@Override
	public void onWidgetClick(View view) {
		super.onWidgetClick(view);
		// Stays null for the guide entry, which is opened without extras.
		Bundle data = null;

		switch (view.getId()) {
		case R.id.tv_rent_progress:
			ActivitySkipUtil.skipActivity(this, RentCarProgressGuideActivity.class);
			break;

		case R.id.tv_renter:
			data = new Bundle();
			data.putString("web_title", "我是租客");
			data.putString("web_url", renter_help_url);
			ActivitySkipUtil.skipActivity(this, WebViewActivity.class, data);
			break;

		case R.id.tv_owner:
			data = new Bundle();
			data.putString("web_title", "我是车主");
			data.putString("web_url", owner_help_url);
			ActivitySkipUtil.skipActivity(this, WebViewActivity.class, data);
			break;

		// Ids other than the three registered ones are ignored.
		default:
			break;
		}
	}

}
