/*
 * Base class for the app's screens that fixes the creation order. onCreate adds the screen to the
 * stack manager, calls loadContentView, binds annotated fields, wires the action bar and creates
 * the HttpDataProvider, and only then calls loadDatas and initWidget. Subclasses can therefore use
 * bound views and httpDataProvider in those two steps, but not in loadContentView. Action-bar
 * clicks go to back and next, and other clicks routed through onClick go to onWidgetClick.
 * Messages on the shared handler reach handleMsg. An optional receiver for the two message actions
 * is registered between onStart and onStop, and onDestroy drops pending handler work and releases
 * the provider.
 */
package com.ixdarel.etzuche.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarel.etzuche.htturi.HttpDataProvider;
import com.ixdarel.etzuche.message.MessageType;
import com.ixdarel.etzuche.uiutil.ActivityStackManager;
import com.ixdarel.etzuche.uiutil.AnnotateUtil;
import com.ixdarel.etzuche.uiutil.InterfaceActivity;
import com.ixdarel.etzuche.uiutil.MarkUtils;

public abstract class ETBaseActivity extends FragmentActivity implements InterfaceActivity,View.OnClickListener {

	/**
	 * Created with no looper argument, so it runs on the thread that builds the activity;
	 * postTaskDelayed and sendHandlerMessage both feed it, and every message ends up in the
	 * subclass's handleMsg.
	 */
	protected Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handleMsg(msg);
		}
		
	};
	
	private BroadcastReceiver message_receiver = null;
	/**
	 * onCreate reads this after initWidget, so a subclass must set it by then (in a field
	 * initializer, loadDatas or initWidget) for the filter to be built.
	 */
	protected boolean open_message_receiver = false;
	private IntentFilter filter = null;
	
	protected HttpDataProvider httpDataProvider = null;
	
	private ImageView iv_actionbar_left;
	private TextView tv_actionbar_title;
	private FrameLayout layout_actionbar_right;
	
	protected void handlerBroadcast(Intent intent){
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityStackManager.create().addActivity(this);
		super.onCreate(savedInstanceState);
		loadContentView();
		AnnotateUtil.initBindView(this);
		initActionBar();
		httpDataProvider = new HttpDataProvider(this);
		loadDatas();
		initWidget();
		// The filter is built only here, so the receiver can't be used unless the flag was set
		// during creation; onStart registers it each time the screen becomes visible.
		if(open_message_receiver){
			createBroadcoast();
			filter = new IntentFilter();
	        filter.setPriority(1000);
	        filter.addAction(MessageType.MSG_RENTER);
	        filter.addAction(MessageType.MSG_OWNER);
		}
	}
	
	
	
	private void createBroadcoast(){
		if(message_receiver==null){
			message_receiver = new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context context, Intent intent) {
					handlerBroadcast(intent);
				}
			};
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(open_message_receiver){
			if(message_receiver==null){
				createBroadcoast();
			}
			// Registered on every start and unregistered on every stop, which keeps the
			// registrations balanced across repeated visibility changes.
			registerReceiver(message_receiver, filter);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(open_message_receiver){
			if(message_receiver!= null)unregisterReceiver(message_receiver);
		}
	}

	/**
	 * 
	 * 功能:向Handler中投递一个方法
	 * 参数:r Runnable,投递的方法
	 * 参数:delayMillis long, 延迟的时间
	 * 结果:void
	 */
	public void postTaskDelayed(Runnable r,long delayMillis){
		handler.postDelayed(r, delayMillis);
	}
	
	/**
	 * 
	 * 功能:初始化标题,左边为返回按钮,右边可读配置图或者按钮
	 * 参数:void
	 * 结果:void
	 */
	protected void initActionBar(){
		// Looks up views in the layout set by loadContentView; addClickView silently skips ids the
		// layout doesn't contain.
		iv_actionbar_left = (ImageView) findViewById(R.id.iv_actionbar_left);
		tv_actionbar_title = (TextView) findViewById(R.id.tv_actionbar_title);
		layout_actionbar_right = (FrameLayout) findViewById(R.id.layout_actionbar_right);
		addClickView(R.id.layout_actionbar_left);
		addClickView(R.id.layout_actionbar_right);
	}
	
	/**
	 * 
	 * 设置左边图标样式
	 * @params isShow : 是否显示，false时，等同于隐藏
	 * @params res : 图标样式
	 */
	public void setActionBarLeft(boolean isShow, int res) {
		if (isShow) {
			iv_actionbar_left.setVisibility(View.VISIBLE);
			iv_actionbar_left.setImageResource(res);
		} else {
			iv_actionbar_left.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置标题内容右边为TextView
	 */
	public void setActionBarRight(boolean isShow, int res, String name) {
		if (isShow) {
			layout_actionbar_right.setVisibility(View.VISIBLE);
			// The right container holds a text view at child 0 and an image view at child 1; each
			// overload shows its own child without hiding the other.
			TextView tv_actionbar_right = (TextView) layout_actionbar_right.getChildAt(0);
			tv_actionbar_right.setVisibility(View.VISIBLE);
			tv_actionbar_right.setText(name);
			tv_actionbar_right.setBackgroundResource(res);
		} else {
			layout_actionbar_right.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置标题内容右边为ImageView
	 * 设置右边按钮样式
	 * @params isShow : 是否显示，false时，等同于隐藏
	 * @params res : 按钮样式
	 */
	public void setActionBarRight(boolean isShow, int res) {
		if (isShow) {
			layout_actionbar_right.setVisibility(View.VISIBLE);
			ImageView iv_actionbar_right = (ImageView) layout_actionbar_right.getChildAt(1);
			iv_actionbar_right.setVisibility(View.VISIBLE);
			iv_actionbar_right.setImageResource(res);
		} else {
			layout_actionbar_right.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置标题内容中部text
	 * @param name
	 */
	public void setActionBarTitle(String name) {
		tv_actionbar_title.setText(name);
	}

	@Override
	protected void onDestroy() {
		// Removes this screen from the stack manager, drops the handler's pending tasks and
		// messages, and releases the provider it created in onCreate.
		super.onDestroy();
		ActivityStackManager.create().finishActivity(this);
		handler.removeCallbacksAndMessages(null);
		httpDataProvider.destroyHttpDataProvider();
		System.out.println("释放Activity");
	}

	protected void back(){
		finish();
	}
	
	protected void next(){}

	/**
	 * 
	 * 功能:得到Activity中的HttpDataProvider对象
	 * 参数:void
	 * 结果:返回一个HttpDtaProvider对象,ETBaseActivity有HttpDataProvider对象的生成的释放的工作
	 */
	public HttpDataProvider getHttpDataProvider() {
		return httpDataProvider;
	}
	
	/**
	 * 
	 * 功能:设置文本的内容
	 * 参数:res int,View的id资源
	 * 参数:value String 需要设置的文本值
	 * 结果:void
	 */
	public void setTextViewValue(int res,String value){
		TextView tv = (TextView)findViewById(res);
		if(tv!=null){
			tv.setText(value);
		}
	}
	
	/**
	 * 
	 * 功能:获取文本框内的文本内容
	 * 参数:res int 文本框View的ID
	 * 结果:返回该文本框TextView中的文本内容
	 */
	public String getTextViewText(int res){
		TextView tv = (TextView)findViewById(res);
		// Returns null when the id isn't in the current layout.
		return (tv!=null?tv.getText().toString():null);
	}
	
	/**
	 * 
	 * 功能:设置View对象enable值
	 * 参数:res int 文本框View的ID
	 * 参数:isenabled,enabled的值
	 * 结果:void
	 */
	public void setViewEnable(int res,boolean isenabled){
		View view = findViewById(res);
		if(view!=null){
			view.setEnabled(isenabled);
		}
	}
	
	/**
	 * 功能:设置View的背静为图片资源
	 * 参数:res,View的资源Id
	 * 参数:image,背静图片资源的id
	 * 结果:void
	 */
	public void setViewBackground(int res,int image){
		View view = findViewById(res);
		if(view!=null){
			// Also forces the view visible, so a view hidden earlier shows up once it gets a
			// background.
			view.setVisibility(View.VISIBLE);
			view.setBackgroundResource(image);
		}
	}
	
	/**
	 * 
	 * 功能:在界面上显示一个Toast
	 * 参数:message ,String类型,需要显示的信息
	 * 结果:void
	 */
	protected void toastMessage(String message){
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 功能:处理登陆请求
	 * 参数:resultCode:是否登录成功请求
	 * 结果:void 
	**/
	protected void handleLoginRequest(int resultCode, Intent data) {
		
	}

	/**
	 * 
	 * 功能:统一处理点击事件回调函数
	 * 参数:View
	 * 结果:void
	 */
	@Override
	public void onClick(View view) {
		// The two action-bar areas are handled here; every other id falls through to
		// onWidgetClick, which subclasses override and may chain to with super.
		switch (view.getId()) {
		case R.id.layout_actionbar_left:
			back();
			break;
		case R.id.layout_actionbar_right:
			next();
			break;
		default:
			onWidgetClick(view);
			break;
			
		}
	}
	
	@Override
	public void onWidgetClick(View view) {}
	
	@Override
	public void onBackPressed() {
		// The system back key goes through back(), so a subclass that overrides back() changes
		// both the action-bar arrow and the hardware key.
		back();
	}
	
	/**
	 * 
	 * 功能:给View添加点击事件的监听器
	 * 参数:res int ,View的id
	 * 结果:void
	 */
	public void addClickView(int res){
		View view = findViewById(res);
		if(view!=null){
			view.setOnClickListener(this);
		}
	}
	
	/**
	 * 
	 * 功能:向Handler中发送消息,通知界面该如何更新
	 * 参数:msg Message 待发送的消息对象
	 * 结果:void
	 */
	protected void sendHandlerMessage(Message msg){
		handler.sendMessage(msg);
	}
	
	/**
	 * 
	 * 功能:设置View对象隐藏或者显示的操作
	 * 参数:res int View对象的ID,isShow boolean 是否显示,true:自动显示VISIBLE,false:自动隐藏GONE
	 * 结果:void
	 */
	public void setViewVisibility(int res,boolean isShow){
		View view = findViewById(res);
		if(view!=null){
			if(isShow){
				view.setVisibility(View.VISIBLE);
			}else{
				view.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for the login request code reaches handleLoginRequest, whatever its
		// resultCode; others are ignored here.
		if(requestCode == MarkUtils.REQUEST_CODE_USER_LOGIN){//登录请求
			handleLoginRequest(resultCode,data);
		}
	}
	
}
