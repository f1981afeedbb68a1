/*
 * Shows the about page and, when the site row is tapped, opens WebViewActivity with a fixed title
 * and web_url in the bundle.
 */
package com.ixdarel.etzuche.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;

/**
 * 关于我们
 * 
 */
public class AboutUsActivity extends ETBaseActivity {
	private final String web_url = "http://www.carrental.example";
	
	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_about_us);
	}

	/**
	 * Nothing to load; the page content comes from the layout alone.
	 */
	@Override
	public void loadDatas() {
	}

	@Override
	public void initWidget() {
		setActionBarTitle("关于我们");
		
		addClickView(R.id.layout_appsite);
	}

	@Override
	public void handleMsg(Message msg) {
	}
	
	@Override
	public void onWidgetClick(View view) {
		super.onWidgetClick(view);
		switch(view.getId()) {
		case R.id.layout_appsite:
			// 跳转到官网
			Bundle data = new Bundle();
			data.putString("web_title", "示例公司官网");
			data.putString("web_url", web_url);
			ActivitySkipUtil.skipActivity(AboutUsActivity.this, WebViewActivity.class, data);
			break;
		}
	}
}
