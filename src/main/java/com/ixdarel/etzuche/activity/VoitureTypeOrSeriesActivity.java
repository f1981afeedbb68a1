/*
 * Sets a layout holding a list view bound through BindView; loading, widget setup and message
 * handling are empty, so nothing fills the list.
 */
package com.ixdarel.etzuche.activity;

import android.os.Message;
import android.widget.ListView;

import com.ixdarel.etzuche.uiutil.BindView;

public class VoitureTypeOrSeriesActivity extends ETBaseActivity{

	@BindView(id = R.id.listview)
	private ListView listview;
	
	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_voiture_item_list);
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

}
