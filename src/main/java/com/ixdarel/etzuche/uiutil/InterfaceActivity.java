/*
 * Declares the hooks a screen implements: setting its content view, loading data, initialising
 * widgets, handling widget clicks and handling an android.os.Message.
 */
package com.ixdarel.etzuche.uiutil;

import android.os.Message;
import android.view.View;

/**
 * 界面操作接口
 *
 */
public interface InterfaceActivity {
	
	public void loadContentView();
	
	public void loadDatas();
	
	public void initWidget();
	
	public void onWidgetClick(View v);
	
	public void handleMsg(Message message);
	
}
