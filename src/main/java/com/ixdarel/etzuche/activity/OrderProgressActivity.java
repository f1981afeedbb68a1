/*
 * Shows the progress of one rental order as a column of steps, with the car's details on top and
 * each reached step opening its own screen. The order, and sometimes the car, arrive in the intent
 * extras; a missing car is fetched by its id. Only once the car is known does
 * orderBusinessDispatcher run, which may open a payment screen on its own. Results from step
 * screens and pushed renter messages replace the order field and redraw the steps. back() hands
 * the changed order and any message for another order back to the caller.
 */
package com.ixdarel.etzuche.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixdarel.app.ETApplication;
import com.ixdarel.etzuche.appdata.MessageDao;
import com.ixdarel.etzuche.entity.OrderInfo;
import com.ixdarel.etzuche.entity.Voiture;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.htturi.HttpUri;
import com.ixdarel.etzuche.message.MessageObject;
import com.ixdarel.etzuche.message.MessageType;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.MarkUtils;
import com.ixdarel.etzuche.uiutil.TextViewStringUtil;
import com.ixdarel.etzuche.view.LoadingDataView;
import com.ixdarel.etzuche.view.dialog.LoadingDialog;
import com.ixdarel.etzuche.view.dialog.OrderMessageDialog;

/**
 * 订单流程界面
 */
public class OrderProgressActivity extends ETBaseActivity {

	/**
	 * Text colours for step rows: a finished step gets FONT_COLOR1 on its state text and
	 * FONT_COLOR3 on its label, while a pending step gets FONT_COLOR2 on its state text and
	 * FONT_COLOR1 on its label.
	 */
	private final int FONT_COLOR1 = 0xFF377AAE;
	private final int FONT_COLOR2 = 0xFF93C6EF;
	private final int FONT_COLOR3 = 0xFF505050;

	@BindView(id = R.id.iv_order_progress_car_icon)
	private ImageView iv_order_progress_car_icon;
	@BindView(id = R.id.bt_link_carhoster)
	private Button bt_link_carhoster;
	@BindView(id = R.id.layout_loading)
	private LoadingDataView layout_loading;
	/**
	 * Set only after a step screen returns RESULT_OK; back() returns the order to the caller only
	 * when this is true.
	 */
	private boolean isChanged = false;
	/** monitor the handlered new message **/
	private MessageObject new_message = null;
	/**
	 * Created on first use by showOrderMessage and reused, so repeated messages update one dialog
	 * rather than stacking new ones.
	 */
	private OrderMessageDialog message_dialog = null;
	/**
	 * Created on first use by showLoadingDialog; both callbacks in refreshOrder dismiss it, so it
	 * is never null there.
	 */
	private LoadingDialog load_dialog = null;
	private Voiture voiture = null;
	/** the order is be seleted **/
	private OrderInfo order = null;

	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_order_progress);
		open_message_receiver = true;
	}

	@Override
	public void loadDatas() {
		// The step list is drawn from the order before the car is known, so it is visible while
		// the car loads; without extras nothing is drawn.
		Bundle data = getIntent().getExtras();
		if (data != null) {
			voiture = (Voiture) data.getSerializable("VOITURE_INFO");
			order = (OrderInfo) data.getSerializable("order_info");
			setOrderProgressState(order);
			if (voiture != null) {
				showVoitureInfo(voiture);
				orderBusinessDispatcher(order);
			} else {
				// 加载车辆信息
				layout_loading.setLoadingState("正在加载数据...");
				// The dispatcher is deferred until getVoitureInfo succeeds, so the deposit screen
				// it may open always gets the car in VOITURE_INFO.
				Integer cid = order.getCid();
				getVoitureInfo(cid);
			}

		}
	}

	/**
	 * get voiture info
	 * 
	 * @param cid
	 */
	private void getVoitureInfo(Integer cid) {
		// Failure and a response without an "entity" both leave a retry prompt on the loading
		// view; the retry re-reads the id from the order field, which holds the same cid passed in
		// here.
		httpDataProvider.getVoitureInfoByVid(cid, new HttpResponseHandler() {
			@Override
			public void failed(int err, String reason) {
				layout_loading.setFailState("加载数据失败!,点击重新加载",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								getVoitureInfo(order.getCid());
								layout_loading.setLoadingState("正在加载数据...");
							}
						});
			}

			@Override
			public void complete(JSONObject data) {
				layout_loading.setSuccessState();
				voiture = data.getObject("entity", Voiture.class);
				if (voiture != null) {
					showVoitureInfo(voiture);
					orderBusinessDispatcher(order);
				} else {
					layout_loading.setFailState("加载数据失败!,点击重新加载",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									getVoitureInfo(order.getCid());
									layout_loading.setLoadingState("正在加载数据...");
								}
							});
				}
			}
		});
	}

	@Override
	public void initWidget() {
		setActionBarTitle("订单流程");
	}

	@Override
	public void handleMsg(Message msg) {
	}

	/**
	 * show the message of order
	 * 
	 * @param text
	 */
	private void showOrderMessage(String text) {
		// if dialog is null,init one
		if (message_dialog == null) {
			// The dialog's button both closes it and refetches the order, so a pushed status
			// change turns into a fresh redraw.
			message_dialog = new OrderMessageDialog(this);
			message_dialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					message_dialog.dismiss();
					refreshOrder(order.getOrderId());
				}
			});
		}
		// The text is replaced even while the dialog is showing, so only the newest message is
		// visible.
		message_dialog.setMessageText(text);
		if (!message_dialog.isShowing()) {
			message_dialog.show();
		}
	}

	/**
	 * query order by order id.
	 * 
	 * @param order_id
	 */
	private void refreshOrder(String order_id) {
		// The loading dialog must be shown before the request because both callbacks dismiss it
		// unconditionally.
		JSONObject paramObj = new JSONObject();
		paramObj.put("orderId", order_id);
		showLoadingDialog();
		httpDataProvider.getOrderByOrderId(paramObj,
				new HttpResponseHandler() {

					@Override
					public void failed(int err, String reason) {
						load_dialog.dismiss();
						toastMessage("更新订单失败!");
					}

					@Override
					public void complete(JSONObject data) {
						load_dialog.dismiss();
						toastMessage("更新订单成功!");
						// The refetched order covers any pending message, so nothing is handed
						// back to the caller for it.
						new_message = null;
						order = data.getObject("entity", OrderInfo.class);
						// if the order was rejected by the car hoster,delete
						// the order message from database
						if (order.getStatus() == 7) {
							setOrderProgressState(order);
							// delete the order message
							deleteHandlerMessage(order.getOrderId());
						} else {
							setOrderProgressState(order);
							orderBusinessDispatcher(order);
						}
					}
				});
	}

	/**
	 * delete the message id
	 * 
	 * @param orderid
	 */
	private void deleteHandlerMessage(String orderid) {
		// Stored messages are keyed by order id, matching how getNewMessage compares message ids
		// with the order id; each call opens and closes its own DAO.
		MessageDao message_dao = new MessageDao();
		message_dao.deleteMessageByMsgId(orderid);
		message_dao.closeDB();
	}

	/**
	 * show the infomations of voiture
	 * 
	 * @param info
	 */
	@SuppressLint("NewApi")
	private void showVoitureInfo(Voiture info) {
		String url = info.getPhoto1();
		// A photo path without "://" is treated as relative and prefixed with the host, e.g.
		// "/img/a.jpg" becomes host URL + "/img/a.jpg"; null, empty and absolute URLs pass
		// unchanged and default_car is the placeholder.
		if (url != null && !url.isEmpty()) {
			if (!url.contains("://")) {
				url = HttpUri.getHostUrl() + url;
			}
		}

		httpDataProvider.loadImages(R.drawable.default_car, url,
				iv_order_progress_car_icon);
		if (info.getCc() != null) {
			// cc holds tenths of a litre: 16 gives 1.6, so the line reads brand, "1.6L", gearbox;
			// when cc is null the whole line keeps the layout's text.
			float output = info.getCc() / 10f;
			String car_info = info.getBrand() + " " + output + "L" + " "
					+ info.getGearbox();
			setTextViewValue(R.id.tv_order_porgress_car_info, car_info);
		}
		setTextViewValue(R.id.tv_order_progress_car_platelicence,
				info.getPlate());
		setTextViewValue(R.id.tv_order_progress_car_day_prices,
				info.getDayprice() + "元/天");
		TextViewStringUtil.setTextViewFormatString(
				(TextView) findViewById(R.id.tv_order_progress_car_day_prices),
				"元/天", 0.6f, getResources().getColor(R.color.red));
		setTextViewValue(R.id.tv_order_progress_car_year, info.getYear() + "");

	}

	/**
	 * choice order process to execute the business
	 * 
	 * @param order_info
	 */
	private void orderBusinessDispatcher(OrderInfo order_info) {
		// Reads the order field, not its parameter; every caller passes that field, so they agree.
		// Status 1 opens the deposit payment (type 21, with the car), status 3 the penalty payment
		// (type 22); any other status does nothing.
		int status = order.getStatus();
		Bundle data = new Bundle();
		data.putSerializable("order_info", order);
		if (status == 1) {
			// 支付定金
			data.putSerializable("VOITURE_INFO", voiture);
			// Payment type 21 and 22 are the same values the deposit and penalty rows send from
			// onWidgetClick.
			data.putInt("支付类型", 21);
			ActivitySkipUtil.skipActivityForResult(this,
					OrderPayCoastActivity.class, MarkUtils.REQUEST_CODE_ORDER_PAY_RENT_CAR_DEPOSIT, data);
		} else if (status == 3) {
			// 缴纳违约金
			data.putInt("支付类型", 22);
			ActivitySkipUtil.skipActivityForResult(this,
					OrderPayCoastActivity.class, MarkUtils.REQUEST_CODE_ORDER_PAY_ILLEGAL_DEPOSIT, data);
		}

	}

	/**
	 * config the ways of order operation
	 * 
	 * @param order_info
	 */
	private void setOrderProgressState(OrderInfo order_info) {
		int order_state = order_info.getStatus();
		// Every step background is reset to white before any case below claims the highlight.
		setCurrentProgressItem(-1);
		System.out.println("是否已评价:" + order_info.getRentalJudged());
		// later states fall through to mark the earlier steps as well
		switch (order_state) {
		// Status 7 returns before the fall-through chain, so only deposit and owner rows are drawn
		// and nothing is highlighted.
		case 7:
			// show the deposit is finished
			addClickView(R.id.layout_order_pay_deposit);
			addClickView(R.id.layout_order_submit_state);
			setTextViewValue(R.id.tv_order_zhifu_state, "完成", FONT_COLOR1);
			setTextViewValue(R.id.tv_order_zhifu, FONT_COLOR3);
			// show the order is rejected by the car hoster
			setTextViewValue(R.id.tv_order_owner_state, "已被车主拒绝",
					FONT_COLOR2);
			setTextViewValue(R.id.tv_order_owner, FONT_COLOR1);
			return;
		case 8:
		case 21:
			addClickView(R.id.layout_order_finish);
			// show the state of judging
			addClickView(R.id.layout_order_judge);

			// The null check comes first because comparing a null Integer with 1 would throw on
			// unboxing.
			if (order_info.getRentalJudged() != null
					&& order_info.getRentalJudged() == 1) {
				setTextViewValue(R.id.tv_order_pingjia_state, "完成", FONT_COLOR1);
				setTextViewValue(R.id.tv_order_pingjia, FONT_COLOR3);
			} else {
				setTextViewValue(R.id.tv_order_pingjia_state, "未完成", FONT_COLOR2);
				setTextViewValue(R.id.tv_order_pingjia, FONT_COLOR1);
				// set the orde progress
				setCurrentProgressItem(R.id.layout_order_judge);
			}
		// Statuses 8 and 21 reach here with the return step already done; status 5 shows the
		// renter's return confirmation and makes that row the highlighted, clickable step.
		case 5:
			// show the state of return voiture
			if (order_state != 8 && order_state != 21) {
				if (order_state == 5) {
					setTextViewValue(R.id.tv_order_return_car_state, "租客确认还车", FONT_COLOR2);
					setTextViewValue(R.id.tv_order_return_car, FONT_COLOR1);
					addClickView(R.id.layout_order_return_car);
					setCurrentProgressItem(R.id.layout_order_return_car);
				}
			} else {
				setTextViewValue(R.id.tv_order_return_car_state, "完成", FONT_COLOR1);
				setTextViewValue(R.id.tv_order_return_car, FONT_COLOR3);
			}
		// At status 4 the handover row is highlighted but not made clickable; it becomes clickable
		// only at status 5, and for 8 and 21 it is shown done without a click target.
		case 4:
			// show the state of taking the voiture
			if (order_state != 8 && order_state != 21) {
				if (order_state == 5) {
					setTextViewValue(R.id.tv_order_jiaoche_state, "完成", FONT_COLOR1);
					setTextViewValue(R.id.tv_order_jiaoche, FONT_COLOR3);
					addClickView(R.id.layout_order_jiaoche);
				} else if (order_state == 4) {
					// show the state of voiture is waitting for haoster
					setTextViewValue(R.id.tv_order_jiaoche_state, "等待车主交车", FONT_COLOR2);
					setTextViewValue(R.id.tv_order_jiaoche, FONT_COLOR2);
					setCurrentProgressItem(R.id.layout_order_jiaoche);
				}
			} else {
				setTextViewValue(R.id.tv_order_jiaoche_state, "完成", FONT_COLOR1);
				setTextViewValue(R.id.tv_order_jiaoche, FONT_COLOR3);
			}
		case 3:
			// show the state of weiyuejin
			addClickView(R.id.layout_order_pay_weiyuejin);
			if (order_state > 3) {
				setTextViewValue(R.id.tv_order_weiyuejin_state, "完成", FONT_COLOR1);
				setTextViewValue(R.id.tv_order_weiyuejin, FONT_COLOR3);
			} else {
				setTextViewValue(R.id.tv_order_weiyuejin_state, "未完成", FONT_COLOR2);
				setTextViewValue(R.id.tv_order_weiyuejin, FONT_COLOR1);
				setCurrentProgressItem(R.id.layout_order_pay_weiyuejin);
			}
		case 2:
			// cell the car hoster
			if (order_state != 8 && order_state != 21) {
				bt_link_carhoster.setEnabled(true);
				addClickView(R.id.bt_link_carhoster);
			}
			// show the state of car hoster confirming
			if (order_state > 2) {
				setTextViewValue(R.id.tv_order_owner_state, "完成", FONT_COLOR1);
				setTextViewValue(R.id.tv_order_owner, FONT_COLOR3);
			} else {
				setTextViewValue(R.id.tv_order_owner_state, "未完成", FONT_COLOR2);
				setTextViewValue(R.id.tv_order_owner, FONT_COLOR1);
				setCurrentProgressItem(R.id.layout_order_carhoster_ok);
			}
		case 1:
			// show the state of deposit
			addClickView(R.id.layout_order_pay_deposit);
			addClickView(R.id.layout_order_submit_state);
			if (order_state > 1) {
				setTextViewValue(R.id.tv_order_zhifu_state, "完成", FONT_COLOR1);
				setTextViewValue(R.id.tv_order_zhifu, FONT_COLOR3);
			} else {
				setTextViewValue(R.id.tv_order_zhifu_state, "未完成", FONT_COLOR2);
				setTextViewValue(R.id.tv_order_zhifu, FONT_COLOR1);
				setCurrentProgressItem(R.id.layout_order_pay_deposit);
			}
			break;
		default:
			return;
		}
	}

	/**
	 * Ids missing from the current layout are ignored instead of throwing.
	 */
	public void setTextViewValue(int res, String text, int color) {
		TextView tv = (TextView) findViewById(res);
		if (tv != null) {
			tv.setText(text);
			tv.setTextColor(color);
		}
	}

	public void setTextViewValue(int res, int color) {
		TextView tv = (TextView) findViewById(res);
		if (tv != null) {
			tv.setTextColor(color);
		}
	}

	/**
	 * phone to car hoster
	 */
	private void gotoConnectCarHoster() {
		// ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ order.getOwnerPhone()));
		startActivity(intent);
	}

	/**
	 * show the load dialog
	 */
	private void showLoadingDialog() {
		if (load_dialog == null) {
			load_dialog = new LoadingDialog(this);
			load_dialog.setDialogTip("正在提交数据...");
		}
		if (!load_dialog.isShowing()) {
			load_dialog.show();
		}
	}

	/**
	 * handle the click
	 */
	@Override
	public void onWidgetClick(View view) {
		// Each branch passes the current order field, so a step screen always sees the latest
		// redraw's data.
		super.onWidgetClick(view);
		switch (view.getId()) {
		// REQUEST_CODE_ORDER_INFO is not among the codes onActivityResult handles, so this
		// screen's result only reaches getNewMessage.
		case R.id.layout_order_submit_state:
			Bundle data = new Bundle();
			data.putSerializable("order_info", order);
			ActivitySkipUtil.skipActivityForResult(this,
					OrderRenterInfoActivity.class, MarkUtils.REQUEST_CODE_ORDER_INFO, data);
			break;
		case R.id.layout_order_pay_deposit:// 租金支付
			Bundle data2 = new Bundle();
			data2.putSerializable("order_info", order);
			data2.putInt("支付类型", 21);
			ActivitySkipUtil.skipActivityForResult(this,
					OrderPayCoastActivity.class, MarkUtils.REQUEST_CODE_ORDER_PAY_RENT_CAR_DEPOSIT, data2);
			break;
		case R.id.bt_link_carhoster:// 联系车主
			gotoConnectCarHoster();
			break;
		case R.id.layout_order_pay_weiyuejin:// 支付违约金
			Bundle data3 = new Bundle();
			data3.putSerializable("order_info", order);
			data3.putInt("支付类型", 22);
			ActivitySkipUtil.skipActivityForResult(this,
					OrderPayCoastActivity.class, MarkUtils.REQUEST_CODE_ORDER_PAY_ILLEGAL_DEPOSIT, data3);
			break;
		case R.id.layout_order_jiaoche:// 提车界面
			Bundle data4 = new Bundle();
			data4.putSerializable("order_info", order);
			ActivitySkipUtil.skipActivityForResult(this,
					OrderRenterTakeVoitureActivity.class, MarkUtils.REQUEST_CODE_ORDER_RENTER_CONFIRM_TAKE_CAR, data4);
			break;
		// 还车界面
		case R.id.layout_order_return_car:
			Bundle data5 = new Bundle();
			data5.putSerializable("order_info", order);
			ActivitySkipUtil.skipActivityForResult(this,
					OrderRenterReturnVoitureActivity.class, MarkUtils.REQUEST_CODE_ORDER_RENTER_READY_RETURN_CAR, data5);
			break;
		case R.id.layout_order_judge:
			Bundle data6 = new Bundle();
			data6.putSerializable("order_info", order);
			data6.putInt("user_type", MarkUtils.DATA_VALUE_USER_TYPE_RENTER);
			ActivitySkipUtil.skipActivityForResult(this, UserJudgeActivity.class, MarkUtils.REQUEST_CODE_ORDER_USER_JUDGE, data6);
			break;
		case R.id.layout_order_finish:
			Bundle data7 = new Bundle();
			data7.putString("order_id", order.getOrderId());
			// Only the order id is sent, and the return-car request code is reused, so this result
			// follows the same redraw path as the return screen.
			ActivitySkipUtil.skipActivityForResult(this,
					OrderFinishedActivity.class, MarkUtils.REQUEST_CODE_ORDER_RENTER_READY_RETURN_CAR, data7);
			break;
		}
	}

	/**
	 * highlight the current progress item
	 * 
	 * @param res
	 */
	private void setCurrentProgressItem(int res) {
		// Each call clears all seven step rows first, so a later call replaces any earlier
		// highlight.
		setViewBackground(R.id.layout_order_submit_state, R.color.white);
		setViewBackground(R.id.layout_order_pay_deposit, R.color.white);
		setViewBackground(R.id.layout_order_carhoster_ok, R.color.white);
		setViewBackground(R.id.layout_order_pay_weiyuejin, R.color.white);
		setViewBackground(R.id.layout_order_jiaoche, R.color.white);
		setViewBackground(R.id.layout_order_return_car, R.color.white);
		setViewBackground(R.id.layout_order_judge, R.color.white);
		setViewBackground(res, R.color.gray);
	}

	@Override
	protected void handleLoginRequest(int resultCode, Intent intent) {
		// Any result other than RESULT_OK leaves for the main screen; on success the car is
		// reloaded, which also reruns the dispatcher.
		if (resultCode != RESULT_OK) {
			ActivitySkipUtil.skipMainActivity(OrderProgressActivity.this);
		} else {
			if (order != null) {
				layout_loading.setLoadingState("加载数据中...");
				getVoitureInfo(order.getCid());
			}
		}
	}

	/**
	 * handle the activtyResult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// For the five listed codes an OK result carries the updated order; it is redrawn and its
		// stored message removed, but the dispatcher is not rerun, so no payment screen reopens by
		// itself.
		super.onActivityResult(requestCode, resultCode, intent);		
		switch (requestCode) {
		case MarkUtils.REQUEST_CODE_ORDER_PAY_RENT_CAR_DEPOSIT:// 支付租金
		case MarkUtils.REQUEST_CODE_ORDER_PAY_ILLEGAL_DEPOSIT:// 缴纳违约金
		case MarkUtils.REQUEST_CODE_ORDER_RENTER_READY_RETURN_CAR:// 还车
		case MarkUtils.REQUEST_CODE_ORDER_RENTER_CONFIRM_TAKE_CAR:// 提车
		case MarkUtils.REQUEST_CODE_ORDER_USER_JUDGE://评价车主
			if (resultCode == RESULT_OK) {
				order = (OrderInfo)intent.getExtras().getSerializable("order_info");
				System.out.println("是否已评价："+order.getRentalJudged());
				setOrderProgressState(order);
				isChanged = true;
				deleteHandlerMessage(order.getOrderId());
			}
			break;
		}
		//获取接收到的信息。
		getNewMessage(intent);
	}
	/**
	 * getNewMessage;
	 * @param intent
	 */
	private void getNewMessage(Intent intent){
		// A message for this order is shown at once and its notification cancelled; a message for
		// another order is kept for back() to return.
		if(intent != null){
			MessageObject message = (MessageObject)intent.getExtras().getSerializable("message");
			if(message != null){
				//if handled new message 
				if(message.getMessageId().equals(order.getOrderId())){				
					showOrderMessage(message.getMessageText());
					//delete order message
					ETApplication.getEtApplication().getNotificationManager().cancel(MessageType.MSG_NOTIFY_ID);
				}else{
					new_message = message;
				}
			}
		}
	}

	/**
	 * Handler message;
	 */
	@Override
	protected void handlerBroadcast(Intent intent) {
		super.handlerBroadcast(intent);
		// Every broadcast overwrites the pending message; renter-tagged messages are kept even
		// when shown, unless refreshOrder later clears them, while any other tag clears it.
		new_message = (MessageObject) intent.getExtras().getSerializable("message");
		System.out.println("订单ID:"+order.getOrderId());
		if (new_message != null && new_message.getMessageTag().equals(MessageType.MSG_RENTER_TAG)) {
			if(order.getOrderId().equals(new_message.getMessageId())){				
				showOrderMessage(new_message.getMessageText());
				//delete order message
				ETApplication.getEtApplication().getNotificationManager().cancel(MessageType.MSG_NOTIFY_ID);
			}
		} else {
			new_message = null;
		}
	}

	/**
	 * return the data to the caller
	 */
	@Override
	protected void back() {
		// The result is always RESULT_OK; both "order_info" and "message" are optional, so the
		// caller must check each one.
		Bundle data = new Bundle();
		if (isChanged) {
			data.putSerializable("order_info", order);
		}
		if (new_message != null) {
			data.putSerializable("message", new_message);
		}
		Intent intent = new Intent();
		intent.putExtras(data);
		setResult(RESULT_OK, intent);
		finish();
	}
}
