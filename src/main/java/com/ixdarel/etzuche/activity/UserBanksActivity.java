/*
 * Inflates the bank card layout and binds its list, tip text and add-bank row; loadDatas and
 * initWidget do no work, so the screen shows what the layout defines.
 */
package com.ixdarel.etzuche.activity;

import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdarel.etzuche.uiutil.BindView;

/**
 * 我的银行卡
 */
public class UserBanksActivity extends ETBaseActivity {

	@BindView(id=R.id.lv_bank_list)
	private ListView lv_bank_list;
	@BindView(id=R.id.tv_show_tip)
	private TextView tv_show_tip;
	
	/**
	 * click=true marks this row for click handling, unlike the two display bindings above, and its
	 * id is the case matched in onWidgetClick.
	 */
	@BindView( click=true, id=R.id.layout_add_bank)
	private LinearLayout layout_add_bank;
	
	@Override
	public void loadContentView() {
		this.setContentView(R.layout.activity_banks);
	}

	@Override
	public void loadDatas() {
	}

	@Override
	public void initWidget() {
	}

	@Override
	public void handleMsg(Message msg) {
	}

	@Override
	public void onWidgetClick(View v) {
		super.onWidgetClick(v);
		switch (v.getId()) {
		case R.id.layout_add_bank:{
			
		}break;
		default:
			break;
		}
	}
}
