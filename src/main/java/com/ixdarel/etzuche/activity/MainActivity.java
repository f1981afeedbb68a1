/*
 * Hosts the app's four tabs as fragments in one container and switches between them with hide/show
 * transactions driven by the radio-button menu. The share-car and user-center tabs need a login:
 * without one, onWidgetClick remembers the wanted tab in selected_tab and opens the login screen.
 * onActivityResult then selects that tab on RESULT_OK, or falls back to search cars. On load the
 * screen asks the server for update info and shows an AppUpdateDialog when the server version
 * exceeds the installed versionCode. A red-dot counter shows unread messages: onStart reads the
 * count from MessageDao, handlerBroadcast adds one per received message, and onNewIntent routes
 * push-notification taps to order screens by notifyId.
 */
package com.ixdarel.etzuche.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdarel.activity.fragment.MoreFragment;
import com.ixdarel.activity.fragment.SearchCarsFragment;
import com.ixdarel.activity.fragment.ShareCarFragment;
import com.ixdarel.activity.fragment.UserCenterFragment;
import com.ixdarel.app.ETApplication;
import com.ixdarel.etzuche.appdata.MessageDao;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.message.MessageObject;
import com.ixdarel.etzuche.message.MessageType;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.MarkUtils;
import com.ixdarel.etzuche.view.dialog.AppUpdateDialog;

import java.util.ArrayList;
import java.util.List;

/**程序的主界面,用户可以进行租车和共享操作**/
public class MainActivity extends ETBaseActivity {
	
	@BindView(id=R.id.rg_menus)
	private RadioGroup rg_menus;//主容器
	
	@BindView(id=R.id.rb_search_cars,click=true)
	private RadioButton rb_search_cars;//查询车辆Menu
	
	@BindView(id=R.id.rb_share_car,click=true)
	private RadioButton rb_share_car;//共享我的车辆
	
	@BindView(id=R.id.rb_user_center,click=true)
	private RadioButton rb_user_center;//用户中心
	
	@BindView(id=R.id.rb_more,click=true)
	private RadioButton rb_more;//更多
	
	//用户消息订阅
	@BindView(id=R.id.tv_user_message_tip)
	private TextView tv_user_message_tip;
	
	private FragmentManager fragment_manager;//Fragment管理
	
	private SearchCarsFragment fragment_search_cars;//查询车辆
	
	private ShareCarFragment fragment_share_car;//共享车辆
	
	private UserCenterFragment fragment_user_center;//用户中心
	
	private MoreFragment fragment_more;//更多
	
	private int selected_tab;//选择未登录时跳转到登录页面等未登录成功后选择的Table;
	
	private AppUpdateDialog app_update_dialog = null;//App更新对话框
	
	private List<MessageObject> messages = null;
	
	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_main);
		open_message_receiver = true;		
	}

	@Override
	public void loadDatas() {
		// The update check runs on every load; a failure only shows a toast and leaves the tabs
		// usable.
		httpDataProvider.checkAppUpdate(new HttpResponseHandler() {
			
			@Override
			public void failed(int err, String reason) {
				MainActivity.this.toastMessage("检查更新失败");
			}
			
			@Override
			public void complete(JSONObject data) {
				MainActivity.this.adjustUpdate(data);
			}
		});
	}
	
	/**APP更新判断**/
	@SuppressWarnings({ "static-access", "resource" })
	private void adjustUpdate(JSONObject data){
		if(data != null){
			// The reply's "entity" carries the version, the download URL and a "comments" array of
			// release notes.
			JSONObject json = data.getJSONObject("entity");
			Float version = json.getFloat("version");
			String download_url = json.getString("url");
			JSONArray jsonArray = json.getJSONArray("comments");
			StringBuilder strbuffer = null;
			if(jsonArray != null){
				strbuffer = new StringBuilder();
				int size = jsonArray.size();
				for(int index=0;index<size;index++){
					// The notes become numbered lines; for example ["a","b"] gives "1.a\n2.b\n".
					strbuffer.append((index+1)+"."+jsonArray.getString(index)+"\n");
				}
			}if(version != null && download_url != null && strbuffer != null){
				PackageInfo package_info = ETApplication
						.getEtApplication().getPackageInfo();
				// The int versionCode is widened to float for the comparison; with versionCode 12,
				// server versions 12.5 and 13 both show the dialog, while 12.0 does not.
				if(package_info.versionCode<version){
					app_update_dialog = new AppUpdateDialog(this);
					app_update_dialog.setAppUpdateInfo(strbuffer.toString());
					app_update_dialog.setAppDownLoadUrl(download_url);
					app_update_dialog.show();
				}
			}
		}
	}

	@Override
	public void initWidget() {
		fragment_manager = this.getSupportFragmentManager();
		// After a recreation the manager has restored the tabs; they are taken back here, so none
		// is added twice.
		fragment_search_cars = (SearchCarsFragment) fragment_manager.findFragmentByTag("search_cars");
		fragment_share_car = (ShareCarFragment) fragment_manager.findFragmentByTag("share_car");
		fragment_user_center = (UserCenterFragment) fragment_manager.findFragmentByTag("user_center");
		fragment_more = (MoreFragment) fragment_manager.findFragmentByTag("more");
		//默认显示查询车辆
		this.setSelectedTab(R.id.rb_search_cars);
		// The list starts empty when the widgets are set up.
		messages = new ArrayList<MessageObject>();
	}

	@Override
	public void handleMsg(Message msg) {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 用户消息订阅小红点信息设置
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// The badge shows the stored count for the logged-in user; a count of 0, or no login,
		// hides it.
		if(ETApplication.isLogin()){
			MessageDao message_dao = new MessageDao();
			int message_count = message_dao.getUserMessageCount(ETApplication.getLoginUserId());
			if(message_count > 0){
				tv_user_message_tip.setVisibility(View.VISIBLE);
				tv_user_message_tip.setText(message_count+"");
			}else{
				tv_user_message_tip.setVisibility(View.GONE);
				tv_user_message_tip.setText("");
			}
			// The DAO is closed right after the one count query made on each start.
			message_dao.closeDB();
		}else{
			tv_user_message_tip.setVisibility(View.GONE);
		}
	}
	
	@SuppressWarnings("deprecation")
	public void setSelectedTab(int selected){
		// The requested tab is added with its tag on first use, which lets initWidget find it
		// after recreation, or is shown if it already exists; the other tabs are hidden.
		// commitAllowingStateLoss lets this run from onActivityResult or onNewIntent without the
		// exception a plain commit throws after the state is saved.
		FragmentTransaction transaction = fragment_manager.beginTransaction();
		hideFragments(transaction);
		// rb_user_center is cleared here and checked again at the end only when the user center is
		// the tab selected.
		rb_user_center.setChecked(false);
		switch(selected){
		case R.id.rb_search_cars://查询车辆
			if(fragment_search_cars == null){
				fragment_search_cars = new SearchCarsFragment();
				transaction.add(R.id.fragment_container, fragment_search_cars, "search_cars");
			}else{
				transaction.show(fragment_search_cars);
			}
			break;
		case R.id.rb_share_car://共享我的车辆
			if(fragment_share_car == null){
				fragment_share_car = new ShareCarFragment();
				transaction.add(R.id.fragment_container,fragment_share_car, "share_car");
			}else{
				transaction.show(fragment_share_car);
			}
			break;
		case R.id.rb_user_center://用户中心
			if(fragment_user_center == null){
				fragment_user_center = new UserCenterFragment();
				transaction.add(R.id.fragment_container, fragment_user_center, "user_center");
			}else{
				transaction.show(fragment_user_center);
			}
			break;
		case R.id.rb_more://更多
			if(fragment_more == null){
				fragment_more = new MoreFragment();
				transaction.add(R.id.fragment_container, fragment_more, "more");
			}else{
				transaction.show(fragment_more);
			}
			break;
		}
		transaction.commitAllowingStateLoss();
		// The radio group is checked after the commit, so the menu matches the fragment just shown
		// even when the change came from code rather than a tap.
		rg_menus.check(selected);
		if(selected == R.id.rb_user_center){
			rb_user_center.setChecked(true);
		}
	}
	
	/**
	 * 同一时刻,只显示一个Fragment,其余的隐藏
	 * @param transaction
	 */
	@SuppressWarnings("deprecation")
	private void hideFragments(FragmentTransaction transaction){
		if(fragment_search_cars != null){
			transaction.hide(fragment_search_cars);
		}if(fragment_share_car != null){
			transaction.hide(fragment_share_car);
		}if(fragment_user_center != null){
			transaction.hide(fragment_user_center);
		}if(fragment_more != null){
			transaction.hide(fragment_more);
		}
	}
	
	/**
	 * 检查用户登录
	 * @param tab
	 */
	private void checkLogin(int tab){
		// When the user is logged out, the tab stays unchanged until the login result arrives in
		// onActivityResult.
		if(ETApplication.isLogin()){//已经登录
			this.setSelectedTab(tab);
		}else{
			ActivitySkipUtil.requestLoginActivity(MainActivity.this, null);
		}
	}
	
	/**
	 * 监听消息透传通知设置
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Notification taps are acted on only when the user is logged in; the JPush extra JSON
		// supplies notifyId.
		if(ETApplication.isLogin()){
			if(intent != null){
				Bundle data = intent.getExtras();
				if(data != null){
					String message = data.getString(JPushInterface.EXTRA_EXTRA);
					System.out.println("通知内容:" + message);
					JSONObject jsonMsg = JSON.parseObject(message);
					if(jsonMsg != null){
						int notifyId = jsonMsg.getIntValue("notifyId");
						// The user center is selected first, whatever the notifyId; a notifyId
						// with no case gets no further action.
						this.setSelectedTab(R.id.rb_user_center);
						switch(notifyId){
						case MessageType.NOTIFY_PAY_DEPOSIT:
						case MessageType.NOTIFY_PAY_ILLEGAL_DEPOSIT:
						case MessageType.NOTIFY_RENTER_BACKREADY:
							// Deposit, illegal-deposit and renter-back-ready notices open the
							// owner rental orders; pick-up, accept and refuse notices open the
							// renter orders for a result.
							ActivitySkipUtil.skipActivity(MainActivity.this,
									OwnerRentalOrderActivity.class);
							break;
						case MessageType.NOTIFY_OWNER_PICKREADY:
						case MessageType.NOTIFY_OWNER_ACCEPT_ORDER:
						case MessageType.NOTIFY_OWNER_REFUSE_ORDER:
							ActivitySkipUtil.skipActivityForResult(MainActivity.this,
									RenterTravelOrderActivity.class,MarkUtils.REQUEST_CODE_RENTER_ORDER_HANDLE,null);
							break;
						}
					}
				}
			}
		}
	}
	
	@Override
	public void onWidgetClick(View view) {
		super.onWidgetClick(view);
		switch(view.getId()){
		case R.id.rb_search_cars:
			this.setSelectedTab(R.id.rb_search_cars);
			break;
		case R.id.rb_share_car:
			// The wanted tab is saved before checkLogin so onActivityResult can select it after a
			// successful login.
			selected_tab = R.id.rb_share_car;
			this.checkLogin(R.id.rb_share_car);
			break;
		case R.id.rb_user_center://用户中心
			selected_tab = R.id.rb_user_center;
			checkLogin(R.id.rb_user_center);
			break;
		case R.id.rb_more:
			this.setSelectedTab(R.id.rb_more);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		boolean isRefresh = false;
		switch(requestCode){
		case MarkUtils.REQUEST_CODE_USER_LOGIN:
			// A failed or cancelled login returns to search cars rather than leaving the locked
			// tab half-selected.
			if(resultCode == RESULT_OK){
				this.setSelectedTab(selected_tab);
			}else{
				this.setSelectedTab(R.id.rb_search_cars);
			}
			break;
		case MarkUtils.REQUEST_CODE_RENTER_ORDER_HANDLE:
			if(resultCode == RESULT_OK){//订单行程创建成功之后,跳转到查询车辆页面
				this.setSelectedTab(R.id.rb_search_cars);
			}
			break;
		case MarkUtils.REQUEST_CODE_USER_AUTHENTICATION:
			// The share-car fragment is refreshed only when the result asks for it and the
			// fragment already exists.
			if(resultCode == RESULT_OK && intent != null){
				this.setSelectedTab(R.id.rb_share_car);
				isRefresh = intent.getBooleanExtra("refresh_mark", false);
				if(isRefresh && fragment_share_car != null){
					fragment_share_car.refreshDatas();
				}
			}
			break;
		}
	}
	
	/**
	 * 接受到新消息之后,要求能够显示接受新消息的数量
	 */
	@Override
	protected void handlerBroadcast(Intent intent) {
		super.handlerBroadcast(intent);
		// The badge count lives in the TextView text: a hidden badge becomes "1", and a shown one
		// is parsed and increased, so "3" becomes "4".
		MessageObject msg = (MessageObject) intent.getExtras().getSerializable("message");
		if(tv_user_message_tip.getVisibility() == View.GONE){
			tv_user_message_tip.setVisibility(View.VISIBLE);
			tv_user_message_tip.setText("1");
		}else{
			try{
				int count = Integer.parseInt(tv_user_message_tip.getText().toString());
				count = count + 1;
				tv_user_message_tip.setText(""+count);
			}catch(Exception e){
				// Text that doesn't parse as a number ends handling here, before the toast.
				return;
			}
		}
		this.toastMessage("接收到的消息:"+msg.getMessageText());
	}
	
	/**
	 * Time of the last back press that showed the exit toast; 0 means no press yet.
	 */
	private long exitTime = 0;
	
	@Override
	public void onBackPressed() {
		// A second press within 4000 ms finishes the screen. For example, presses at t and t+3000
		// exit, but a press at t+5000 shows the toast again and restarts the window.
		if (exitTime == 0 || (System.currentTimeMillis() - exitTime) > 4000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
        } else {
			finish();
        }
	}
}
