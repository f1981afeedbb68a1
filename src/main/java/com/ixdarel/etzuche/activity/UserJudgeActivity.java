/*
 * Lets a renter or an owner rate a finished order with a text comment and three checkboxes, where
 * the first two boxes exclude the third. loadDatas reads the order and the user type from the
 * intent extras. For a renter whose order is already marked judged, it fetches the stored rating
 * and shows it read-only; otherwise it only sets an input hint. The submit button sends the text
 * and the checkbox flags to the renter or owner endpoint, chosen by user type. On success it marks
 * the order judged, puts it back into the starting intent and finishes with RESULT_OK.
 */
package com.ixdarel.etzuche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdarel.etzuche.R;
import com.ixdarel.etzuche.entity.OrderInfo;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.message.MessageObject;
import com.ixdarel.etzuche.message.MessageType;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.MarkUtils;
import com.ixdarel.etzuche.view.LoadingDataView;
import com.ixdarel.etzuche.view.dialog.LoadingDialog;

/**
 * 用户对车和车主的评价Activity
 * description：处理订单结束后，用户和车主之间相互评价
 */
public class UserJudgeActivity extends ETBaseActivity implements CompoundButton.OnCheckedChangeListener{
	@BindView(id = R.id.et_text)
	private EditText judgeInfo;
	@BindView(id = R.id.rb_judge1)
	private CheckBox judge01;
	@BindView(id = R.id.rb_judge2)
	private CheckBox judge02;
	@BindView(id = R.id.rb_judge3)
	private CheckBox judge03;
	@BindView(id = R.id.loadView)
	private LoadingDataView loadView;
	/**
	 * Taps on this button reach onWidgetClick, which starts the submission.
	 */
	@BindView(id = R.id.bt_submit,click = true)
	private Button btSubmit;
	/**
	 * Filled from the "order_info" extra in loadDatas; every request and the result intent read
	 * its ids and judged flags.
	 */
	private OrderInfo order = null;
	/**
	 * Compared with the MarkUtils owner and renter constants to pick the title, the hint and the
	 * submit endpoint. On submit, any value other than renter goes to the owner endpoint.
	 */
	private int user_type;
	/**
	 * Created lazily by showLoadDialog and dismissed by both submit callbacks.
	 */
	private LoadingDialog loadDialog = null;

	private MessageObject message = null;
	
	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_user_judge);
		
		open_message_receiver = true;
	}

	@Override
	public void loadDatas() {
		// Without extras, order stays null and user_type stays 0, so neither a hint nor a fetch
		// happens.
		Bundle datas = getIntent().getExtras();
		if(datas != null){
			order = (OrderInfo)datas.getSerializable("order_info");
			user_type = datas.getInt("user_type");
			showJudgeInfo(user_type);
		}
	}

	@Override
	public void initWidget() {
		judge01.setOnCheckedChangeListener(this);
		judge02.setOnCheckedChangeListener(this);
		judge03.setOnCheckedChangeListener(this);
		// A type matching neither constant keeps the default title.
		if(user_type == MarkUtils.DATA_VALUE_USER_TYPE_OWNER)
			setActionBarTitle("车主评价");
		else if(user_type == MarkUtils.DATA_VALUE_USER_TYPE_RENTER)
			setActionBarTitle("租客评价");
	}

	@Override
	public void handleMsg(Message msg) {
		
	}

	/**
	 * Reuses one dialog and only replaces its tip text; show is called only when it is hidden, so
	 * repeated calls don't stack dialogs.
	 */
	private void showLoadDialog(String text){
    	if(loadDialog == null){
    		loadDialog = new LoadingDialog(this);
    	}
    	loadDialog.setDialogTip(text);
		if(!loadDialog.isShowing())
			loadDialog.show();
    }
	
	/**
	 * @param identify 身份标示
	 * 展示评价信息
	 */
	private void showJudgeInfo(int identify){
		// Only a renter whose order has rentalJudged == 1 loads the existing rating; null or any
		// other value shows the entry hint. Owners always get the hint and never a fetch.
		if(identify == MarkUtils.DATA_VALUE_USER_TYPE_RENTER){
			if(order.getRentalJudged() != null && order.getRentalJudged() == 1){
				loadView.setLoadingState("加载数据中...");
				getJudgeInfo(order.getOrderId());
			}else{
				judgeInfo.setHint("用车结束了，来给您旅程，给您的车、车主做个简单的评价吧");
			}
		}else if(identify == MarkUtils.DATA_VALUE_USER_TYPE_OWNER){
			judgeInfo.setHint("租车完成了，您对租客的评价怎么样了，简单说下吧");
		}
	}
	
	/**
	 * @param orderId 订单id
	 * 获取评价内容
	 */
	private void getJudgeInfo(final String orderId){
		JSONObject paramObj = new JSONObject();
		paramObj.put("orderId", orderId);
		paramObj.put("rentalUid", order.getRentalUid());
		paramObj.put("type", 0);
		httpDataProvider.getOrderJudges(paramObj, new HttpResponseHandler() {
			
			@Override
			public void failed(int err, String reason) {
				// The retry click puts the view back into the loading state and repeats the same
				// request for the same orderId.
				loadView.setFailState("访问后台接口错误，加载数据失败，点击重试!", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadView.setLoadingState("加载数据中...");
						getJudgeInfo(orderId);
					}
				});
			}
			
			@Override
			public void complete(JSONObject data) {
				// Success is set first; the empty-data branch below then replaces it with the fail
				// state.
				loadView.setSuccessState();
				System.out.println("订单信息:" + data);
				if(data == null || data.isEmpty()){
					loadView.setFailState("访问后台接口错误，加载数据失败，点击重试!", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadView.setLoadingState("加载数据中...");
							getJudgeInfo(orderId);
						}
					});
					return;
				}
				// Only the first element of "entity" is shown.
				JSONArray jsonArray = data.getJSONArray("entity");
				
				if(jsonArray != null && !jsonArray.isEmpty()){
					if(jsonArray.size() > 0){
						String content = jsonArray.getJSONObject(0).getString("content");
						int bad = jsonArray.getJSONObject(0).getIntValue("bad");
						int flower = jsonArray.getJSONObject(0).getIntValue("flower");
						int zambia = jsonArray.getJSONObject(0).getIntValue("zambia");
						// bad == 1 checks only the third box and ignores the other flags, matching
						// the exclusion in onCheckedChanged. For example, bad 0, flower 1, zambia
						// 1 checks the first two boxes.
						if(bad == 1){
							judge03.setChecked(true);
						}else{
							if(flower == 1){
								judge02.setChecked(true);
							}
							if(zambia == 1){
								judge01.setChecked(true);
							}
						}
						// Present content is shown with the cursor at its end, and editing is
						// disabled. Null content leaves the field editable, although the boxes and
						// the button are still locked below.
						if(content != null){
							judgeInfo.setText(content);
							judgeInfo.setSelection(content.length());
							judgeInfo.setEnabled(false);
						}
						// setClickable(false) keeps the checks set above but stops taps; disabling
						// submit prevents a second rating.
						judge01.setClickable(false);
						judge02.setClickable(false);
						judge03.setClickable(false);
						btSubmit.setText("已评价");
						btSubmit.setEnabled(false);
					}
				}else{
					// A missing or empty "entity" array is treated like a failed request.
					loadView.setFailState("访问后台接口错误，加载数据失败，点击重试!", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadView.setLoadingState("加载数据中...");
							getJudgeInfo(orderId);
						}
					});
				}
			}
		});
	}
	
	/**
	 * @param identify 身份标识
	 * 提交评价信息
	 */
	private void submitJudgeInfo(int identify){
		// Empty text stops before any request, so checkboxes alone can't be submitted.
		String judgeContent = judgeInfo.getText().toString();
		if(judgeContent == null || TextUtils.isEmpty(judgeContent)){
			toastMessage("亲，请输入评价内容");
			return;
		}
		JSONObject paramObj = new JSONObject();
		paramObj.put("orderId", order.getOrderId());
		paramObj.put("cid", order.getCid());
		paramObj.put("content", judgeContent);
		paramObj.put("rentalUid", order.getRentalUid());
		paramObj.put("ownerUid", order.getOwnerUid());
		System.out.println("租客id：" + order.getRentalUid());
		// Each box becomes a 0/1 flag: first is zambia, second is flower, third is bad.
		if(judge01.isChecked()){
			paramObj.put("zambia", 1);
		}else{
			paramObj.put("zambia", 0);
		}
		
		if(judge02.isChecked()){
			paramObj.put("flower", 1);
		}else{
			paramObj.put("flower", 0);
		}
		
		if(judge03.isChecked()){
			paramObj.put("bad", 1);
		}else{
			paramObj.put("bad", 0);
		}
		
		showLoadDialog("正在提交评价...");
		// Renter goes to addRenterJudge and sets rentalJudged; every other type goes to
		// addOwnerJudge and sets ownerJudged.
		if(identify == MarkUtils.DATA_VALUE_USER_TYPE_RENTER){
			httpDataProvider.addRenterJudge(paramObj, new HttpResponseHandler() {
				
				@Override
				public void failed(int err, String reason) {
					loadDialog.dismiss();
					toastMessage("访问后台接口错误，提交评价失败");
				}
				
				@Override
				public void complete(JSONObject data) {
					loadDialog.dismiss();
					toastMessage("提交评价成功");
					order.setRentalJudged(1);
					// The updated order is written back into the launching intent, so the caller
					// receives the judged flag with RESULT_OK.
					Intent intent = getIntent();
					System.out.println("是否已评价:" + order.getRentalJudged());
					Bundle datas = new Bundle();
					datas.putSerializable("order_info", order);
					intent.putExtras(datas);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		}else{
			httpDataProvider.addOwnerJudge(paramObj, new HttpResponseHandler() {
				
				@Override
				public void failed(int err, String reason) {
					loadDialog.dismiss();
					toastMessage("访问后台接口错误，提交评价失败");
				}
				
				@Override
				public void complete(JSONObject data) {
					loadDialog.dismiss();
					toastMessage("提交评价成功");
					order.setOwnerJudged(1);
					Intent intent = getIntent();
					Bundle datas = new Bundle();
					datas.putSerializable("order_info", order);
					intent.putExtras(datas);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Keeps the first two boxes exclusive with the third: checking box 1 or 2 clears box 3,
		// and checking box 3 clears both others. The setChecked(false) calls re-enter this method
		// with isChecked false, which does nothing.
		switch (buttonView.getId()) {
			case R.id.rb_judge1:
				if(isChecked){
					judge03.setChecked(false);
				}
				break;
			case R.id.rb_judge2:
				if(isChecked){
					judge03.setChecked(false);
				}
				break;
			case R.id.rb_judge3:
				if(isChecked){
					judge01.setChecked(false);
					judge02.setChecked(false);
				}
				break;
		}
	}

	@Override
	public void onWidgetClick(View view) {
		super.onWidgetClick(view);
		// Only bt_submit is handled here; other clicks go only to the base class.
		switch (view.getId()) {
			case R.id.bt_submit:
				submitJudgeInfo(user_type);
				break;
		}
	}
	
	@Override
	protected void handlerBroadcast(Intent intent) {
		super.handlerBroadcast(intent);
		// Keeps the broadcast message only when its tag equals MSG_OWNER_TAG; otherwise the field
		// is reset to null.
		message = (MessageObject) intent.getExtras().getSerializable("message");
		if (!message.getMessageTag().equals(MessageType.MSG_OWNER_TAG))
			message = null;
	}
	
	
}
