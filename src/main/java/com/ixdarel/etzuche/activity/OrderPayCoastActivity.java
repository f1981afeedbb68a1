/*
 * Shows and pays one of two order deposits, the rental deposit (type 21) or the violation deposit
 * (type 22). loadDatas reads the pay type, order and car from the intent extras and asks the
 * server for the paid and outstanding amounts and the user's bank cards, then fills the screen.
 * Tapping pay posts the entered amount with the selected card, and the returned transaction number
 * starts the UnionPay plugin, whose result comes back through onActivityResult. After a successful
 * payment the order is fetched again and handed back to the caller with RESULT_OK. The card list
 * and selected index are shared by the card dialog, the payment request and the add-card result.
 */
package com.ixdarel.etzuche.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdarel.etzuche.R;
import com.ixdarel.etzuche.entity.OrderInfo;
import com.ixdarel.etzuche.entity.UserBankCard;
import com.ixdarel.etzuche.entity.Voiture;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.message.MessageObject;
import com.ixdarel.etzuche.message.MessageType;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.IntegerFormatInputUtil;
import com.ixdarel.etzuche.view.LoadingDataView;
import com.ixdarel.etzuche.view.dialog.AlertMessageDialog;
import com.ixdarel.etzuche.view.dialog.LoadingDialog;
import com.ixdarel.etzuche.view.dialog.UserBankCardsDialog;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 租车订单金额支付
 */
public class OrderPayCoastActivity extends ETBaseActivity {
	@BindView(id = R.id.tv_order_pay_item01)
	private TextView tv_order_pay_item01;
	@BindView(id = R.id.tv_order_pay_value01)
	private TextView tv_order_pay_value01;
	@BindView(id = R.id.tv_order_pay_item02)
	private TextView tv_order_pay_item02;
	@BindView(id = R.id.tv_order_pay_value02)
	private TextView tv_order_pay_value02;
	@BindView(id = R.id.tv_order_pay_item03)
	private TextView tv_order_pay_item03;
	@BindView(id = R.id.et_order_pay_value03)
	private EditText et_order_pay_value03;
	@BindView(click = true, id = R.id.iv_order_pay_tip01)
	private ImageView iv_order_pay_tip01;
	@BindView(click = true, id = R.id.iv_order_pay_tip02)
	private ImageView iv_order_pay_tip02;
	@BindView(click = true, id = R.id.tv_account_type)
	private TextView tv_account_type;
	@BindView(id = R.id.layout_loading)
	private LoadingDataView layout_loading;
	@BindView(id = R.id.tv_pay_tip)
	private TextView tv_pay_tip;
	@BindView(click = true, id = R.id.bt_pay)
	private Button bt_pay;

	/**
	 * Which deposit this screen pays, 21 for rental and 22 for violation, read from the extras and
	 * passed to payCoasts when the pay button is tapped.
	 */
	private int pay_type;
	private Voiture voiture = null;
	private OrderInfo order = null;
	private LoadingDialog load_dialog = null;
	/**
	 * Cards parsed from the server's bankcardList plus any added through the add-card screen;
	 * created empty in loadContentView, so it is not null by the time data loads.
	 */
	private List<UserBankCard> bankcards;
	/**
	 * Index into bankcards of the card used for payment; starts at the first card and changes only
	 * when the card dialog closes with a card chosen.
	 */
	private int bank_index = 0;
	/**
	 * Mode string passed unchanged to the UnionPay plugin with every transaction number.
	 */
	private String modelCode = "00";
	private UserBankCardsDialog bankcards_dialog = null;
	private IntegerFormatInputUtil pay_mony_util = null;
	/**
	 * Latest broadcast message carrying the renter tag, or null; back() returns it to the caller.
	 */
	private MessageObject new_message = null;

	private AlertMessageDialog alert_message_dialog = null;

	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_order_paycoast);
		open_message_receiver = true;
		bankcards = new ArrayList<>();

	}

	@Override
	public void loadDatas() {
		// Setup, including the request, runs only when extras exist; without them no field is
		// filled and nothing is requested.
		Bundle data = getIntent().getExtras();
		if (data != null) {
			pay_type = data.getInt("支付类型");
			order = (OrderInfo) data.getSerializable("order_info");
			voiture = (Voiture) data.getSerializable("VOITURE_INFO");

			// Request body holds order id and renter uid, plus type "deposit" or "ensure" matching
			// pay_type; any other pay_type sends no type.
			JSONObject obj = new JSONObject();
			obj.put("orderId", order.getOrderId());
			obj.put("uid", order.getRentalUid());
			int state = order.getStatus();

			if (pay_type == 21) {
				setActionBarTitle("租车押金");
				obj.put("type", "deposit");
				tv_order_pay_item01.setText("租车押金");
				tv_order_pay_item02.setText("已支付租车押金");
				tv_order_pay_item03.setText("本次支付租车押金");

				if (state >= 2) {// 已支付，不能再修改支付价格
					setViewVisibility(R.id.layout_pay_item03, false);
					setViewVisibility(R.id.layout_pay_bankcard, false);
					bt_pay.setText("已支付");
					bt_pay.setEnabled(false);
				}
				tv_pay_tip.setText(R.string.order_pay_deposit);
			}
			else if (pay_type == 22) {
				setActionBarTitle("违章押金");
				obj.put("type", "ensure");
				tv_order_pay_item01.setText("违章押金");
				tv_order_pay_item02.setText("已支付违章押金");
				tv_order_pay_item03.setText("本次支付违章押金");

				// The violation deposit counts as paid once order status reaches 4, locking the
				// screen the same way as the rental branch above.
				if(state >= 4){
					setViewVisibility(R.id.layout_pay_item03, false);
					setViewVisibility(R.id.layout_pay_bankcard, false);
					bt_pay.setText("已支付");
					bt_pay.setEnabled(false);
				}
				tv_pay_tip.setText(R.string.order_pay_illeage_deposit);
			}

			// On failure the loading view offers a retry that runs loadDatas again, repeating the
			// extras read and the request.
			httpDataProvider.getOrderPayInfo(obj, new HttpResponseHandler() {

				@Override
				public void failed(int err, String reason) {
					layout_loading.setFailState("点击请重新加载", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							loadDatas();
							layout_loading.setLoadingState("正在加载数据...");

						}
					});
				}

				@Override
				public void complete(JSONObject data) {
					layout_loading.setSuccessState();

					JSONObject obj = data.getJSONObject("entity");
					// Cards are parsed first because showOrderPayInfo reads bankcards to label the
					// selected card.
					getUserBankCards(obj, bankcards);
					showOrderPayInfo(obj);
				}
			});

		}
	}

	/**
	 * @描述: 得到银行卡
	 * @方法名: getUserBankCards
	 * @param paramObj
	 * @param bank_list
	 * @返回值: void
	 */
	private void getUserBankCards(JSONObject paramObj, List<UserBankCard> bank_list) {
		// Appends every entry of bankcardList to the given list, keeping entries already there; a
		// missing object or array adds nothing.
		if (paramObj != null) {
			JSONArray jsonArrays = paramObj.getJSONArray("bankcardList");
			if (jsonArrays != null) {
				int size = jsonArrays.size();
				for (int i = 0; i < size; i++) {
					UserBankCard bank = jsonArrays.getObject(i, UserBankCard.class);
					bank_list.add(bank);
				}
			}
		}
	}

	/**
	 * @描述: 显示当前订单支付信息
	 * @方法名: showOrderPayInfo
	 * @param pay_datas
	 * @返回值: void
	 */
	private void showOrderPayInfo(JSONObject pay_datas) {

		if (pay_datas != null) {
			// amtDone is already paid and amtNeed is still due; the total row shows their sum,
			// e.g. 300 done and 700 due shows 1000元, and the amount field is prefilled with 700.
			int amtDone = pay_datas.getInteger("amtDone");
			int amtNeed = pay_datas.getInteger("amtNeed");

			pay_mony_util = new IntegerFormatInputUtil(et_order_pay_value03, amtNeed);
			tv_order_pay_value01.setText(String.valueOf(amtNeed + amtDone) + "元");
			tv_order_pay_value02.setText(String.valueOf(amtDone) + "元");

			et_order_pay_value03.setText(String.valueOf(amtNeed));
			// Puts the cursor after the prefilled amount.
			et_order_pay_value03.setSelection(et_order_pay_value03.getText().toString().length());

			boolean isFirst = pay_datas.getBooleanValue("isFirst");
			if (!isFirst) {// 如果不可编辑
				et_order_pay_value03.setEnabled(false);
			}

			// Labels the card at bank_index, which is 0 on first load; with no cards the label
			// invites the user to add one.
			if (bankcards.size() > 0) {
				UserBankCard bank = bankcards.get(bank_index);
				if (bank != null) {
					tv_account_type.setText(getBankCardInfo(bank));
				}
			}
			else {
				tv_account_type.setText("点击添加银行卡");
			}
			
			//根据订单状态来显示支出的信息
			int state = order.getStatus();
			// Once the deposit is paid, using the same status thresholds as loadDatas, the paid
			// row shows the full total instead of amtDone.
			if(pay_type == 21){
				if(state >= 2){
					tv_order_pay_value02.setText((String.valueOf(amtNeed + amtDone) + "元"));
				}
			}
			else if(pay_type == 22){
				if(state >= 4){
					tv_order_pay_value02.setText((String.valueOf(amtNeed + amtDone) + "元"));
				}
			}
		}
	}

	/**
	 * @描述: 获得银行卡的信息
	 * @方法名: getBankCardInfo
	 * @param bankcard
	 * @返回值: String
	 */
	private String getBankCardInfo(UserBankCard bankcard) {
		String s = null;
		if (bankcard != null) {
			// Label is the bank name, then 信用卡, then the last four card digits in brackets, e.g. a
			// number ending 1234 gives name信用卡(尾号1234); a null card gives null.
			String bank_info = new StringBuilder(String.valueOf(bankcard.getBankName())).append("信用卡").toString();
			String bank_no = bankcard.getCardNo();
			String end_code = bank_no.substring(bank_no.length() - 4, bank_no.length());
			s = new StringBuilder(bank_info).append("(尾号").append(end_code).append(")").toString();
		}
		return s;
	}

	@Override
	public void initWidget() {

	}

	@Override
	public void handleMsg(Message msg) {

	}

	/**
	 * 支付扣费 doStartUnionPayPlugin
	 */
	private void doStartUnionPayPlugin(String tn, String mode) {
		// Hands the transaction number and mode to the UnionPay plugin; its outcome arrives as the
		// pay_result extra in onActivityResult.
		UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, tn, mode);
	}

	private void showLoadDialog(String tip) {
		// One LoadingDialog is reused; if it is already showing only its tip text changes.
		if (load_dialog == null) {
			load_dialog = new LoadingDialog(this);
		}
		load_dialog.setDialogTip(tip);
		if (!load_dialog.isShowing()) {
			load_dialog.show();
		}
	}

	/**
	 * 支付费用
	 * 
	 * @param type
	 *            支付的费用 21:租车押金 22:违章押金
	 */
	@SuppressLint("NewApi")
	private void payCoasts(int type) {
		// An empty field prompts for an amount, text that is not an integer shows a format error,
		// and with no cards a prompt appears and nothing is sent; otherwise order id, the selected
		// card id and the amount go to the server.
		String coast = et_order_pay_value03.getText().toString();
		if (coast != null && !coast.isEmpty()) {
			int money = 0;
			try {
				money = Integer.parseInt(coast);
			} catch (Exception e) {
				toastMessage("输入支付金额格式错误");
				return;
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("orderId", order.getOrderId());
			if (bankcards.size() == 0) {
				toastMessage("请选择支付的银行 卡");
			}
			else {
				jsonObject.put("bankcardId", bankcards.get(bank_index).getId());
				// Shown before the request so pay_handler can dismiss it on either outcome.
				showLoadDialog("支付中...");
				if (type == 21) {
					// The rental deposit is sent under "deposit" and the violation deposit under
					// "deposit2", each to its own endpoint sharing pay_handler.
					jsonObject.put("deposit", money);
					httpDataProvider.payOrderRentCarDeposit(jsonObject, pay_handler);
				}
				else if (type == 22) {
					jsonObject.put("deposit2", money);
					httpDataProvider.payOrderRentCarIllegalDeposit(jsonObject, pay_handler);
				}
			}
		}
		else {
			toastMessage("请输入支付金额");
		}
	}

	/**
	 * @描述: 选择银行卡
	 * @方法名: selectBankCard
	 * @返回值: void
	 */
	private void selectBankCard() {

		// The dialog and its listeners are built once; later calls only refresh it with the
		// current list and index.
		if (bankcards_dialog == null) {
			bankcards_dialog = new UserBankCardsDialog(this);
			bankcards_dialog.setAddBankCard(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the add-card screen with request code 40 and handle type 1; the new
					// card arrives in onActivityResult.
					bankcards_dialog.dismiss();
					Bundle data = new Bundle();
					data.putInt("bankcard_handle_type", 1);
					ActivitySkipUtil.skipActivityForResult(OrderPayCoastActivity.this, BankCardAddActivity.class, 40,
							data);

				}
			});
			bankcards_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Any dismissal adopts the dialog's current card if it has one, keeping
					// bank_index and the label in step.
					UserBankCard bankcard = bankcards_dialog.getCurrentBankCard();
					if (bankcard != null) {
						bank_index = bankcards_dialog.getCurrentBankCardItem();
						tv_account_type.setText(getBankCardInfo(bankcard));
					}
				}
			});

		}
		if (!bankcards_dialog.isShowing()) {
			bankcards_dialog.setDialogDatas(bankcards, bank_index);
			bankcards_dialog.show();
		}
	}

	private void showAlertMessage(String message) {
		// Built once as an OK-only dialog; later calls only replace the message.
		if (alert_message_dialog == null) {
			alert_message_dialog = new AlertMessageDialog(this);
			alert_message_dialog.setDialogAlertTip("支付提示信息");
			alert_message_dialog.setShowCancelButton(false);
			alert_message_dialog.setOnOkClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					alert_message_dialog.dismiss();
				}
			});
		}
		alert_message_dialog.setDialogAlertContent(message);
		if (!alert_message_dialog.isShowing()) {
			alert_message_dialog.show();
		}
	}

	/**
	 * Shared reply handler for both deposit payments; on success the server's entity.tn starts the
	 * UnionPay plugin with modelCode.
	 */
	private HttpResponseHandler pay_handler = new HttpResponseHandler() {

		@Override
		public void failed(int err, String reason) {
			// load_dialog exists here because payCoasts shows it before sending either payment
			// request.
			load_dialog.dismiss();
			toastMessage("支付失败");
		}

		@Override
		public void complete(JSONObject data) {
			load_dialog.dismiss();
			JSONObject item_datas = data.getJSONObject("entity");
			String tn = item_datas.getString("tn");
			doStartUnionPayPlugin(tn, modelCode);
		}
	};

	/**
	 * 重新获取订单信息
	 * 
	 * @param orderId
	 */
	private void getOrderInfo(String orderId) {
		// Fetches the order again after payment; on success it stores the order, puts it back into
		// the launch intent as order_info, returns RESULT_OK and closes the screen, while on
		// failure the screen stays open.
		JSONObject paramObj = new JSONObject();
		paramObj.put("orderId", orderId);
		showLoadDialog("刷新订单信息...");
		httpDataProvider.getOrderByOrderId(paramObj, new HttpResponseHandler() {

			@Override
			public void failed(int err, String reason) {
				if (load_dialog.isShowing()) {
					load_dialog.dismiss();
				}
				toastMessage("刷新订单失败!");
			}

			@Override
			public void complete(JSONObject data) {
				if (load_dialog.isShowing()) {
					load_dialog.dismiss();
				}
				if (data != null) {
					toastMessage("刷新订单成功!");
					order = data.getObject("entity", OrderInfo.class);
					Intent intent = getIntent();
					Bundle datas = new Bundle();
					datas.putSerializable("order_info", order);
					intent.putExtras(datas);
					setResult(RESULT_OK, intent);
					finish();
				}
				else {
					toastMessage("刷新订单失败!");
				}
			}
		});
	}

	@Override
	public void onWidgetClick(View view) {
		super.onWidgetClick(view);
		// Tip icons show tip text in the alert dialog, the card label opens the card picker, and
		// the pay button pays the deposit given by pay_type.
		switch (view.getId()) {
		case R.id.iv_order_pay_tip01:
			showAlertMessage(getResources().getString(R.string.pay_tip_info01));
			break;
		case R.id.iv_order_pay_tip02:
			showAlertMessage(getResources().getString(R.string.pay_tip_info01));
			break;
		case R.id.tv_account_type:
			selectBankCard();
			break;
		case R.id.bt_pay:
			payCoasts(pay_type);
			break;

		}
	}

	@Override
	protected void handleLoginRequest(int resultCode, Intent intent) {
		// Any login result other than RESULT_OK sends the user to the main activity.
		if (resultCode != RESULT_OK) {
			ActivitySkipUtil.skipMainActivity(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the payment result and the add-card result come as extras, so a null intent is
		// ignored.
		if (data != null) {
			//银联支付回调返回
			String str = data.getExtras().getString("pay_result");
			if (str != null) {
				if (str.equalsIgnoreCase("success")) {
					// 更新order的订单状态
					if (order != null) {
						getOrderInfo(order.getOrderId());
					}
				}
				else {
					String msg = null;
					if (str.equalsIgnoreCase("fail")) {
						msg = "支付失败！";
						toastMessage(msg);
						return;
					}
					else if (str.equalsIgnoreCase("cancel")) {
						msg = "用户取消了支付";
						toastMessage(msg);
						return;
					}
				}
			}
			
			//添加银行卡信息
			if(requestCode == 40 && resultCode == RESULT_OK){//添加银行卡
				UserBankCard bankcard = (UserBankCard) data.getExtras().getSerializable("bankcard_info");
				if (bankcard != null) {
					if (bankcards.size() == 0) {
						tv_account_type.setText(getBankCardInfo(bankcard));
					}
					bankcards.add(bankcard);
				}
			}
		}
	}

	@Override
	protected void handlerBroadcast(Intent intent) {
		super.handlerBroadcast(intent);
		// Only messages tagged MSG_RENTER_TAG are kept; any other broadcast clears the stored one.
		MessageObject message = (MessageObject) intent.getExtras().getSerializable("message");
		if (message != null && message.getMessageTag().equals(MessageType.MSG_RENTER_TAG)) {
			new_message = message;
		}
		else {
			new_message = null;
		}
	}

	@Override
	protected void back() {
		// With a stored message the caller gets RESULT_CANCELED and the message extra; otherwise
		// the screen closes without setting a result.
		if (new_message != null) {
			Bundle data = new Bundle();
			data.putSerializable("message", new_message);
			Intent intent = new Intent();
			intent.putExtras(data);

			setResult(RESULT_CANCELED, intent);
		}
		finish();
	}
}
