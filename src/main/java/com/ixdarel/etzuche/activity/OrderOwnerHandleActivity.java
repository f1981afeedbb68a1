package com.ixdarel.etzuche.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdarel.app.ETApplication;
import com.ixdarel.etzuche.appdata.MessageDao;
import com.ixdarel.etzuche.entity.OrderInfo;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.message.MessageObject;
import com.ixdarel.etzuche.message.MessageType;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.MarkUtils;
import com.ixdarel.etzuche.uiutil.TextViewStringUtil;
import com.ixdarel.etzuche.utils.CalendarHelper;
import com.ixdarel.etzuche.utils.FloatNumberUtil;
import com.ixdarel.etzuche.view.dialog.LoadingDialog;
import com.ixdarel.etzuche.view.dialog.OrderMessageDialog;
import com.ixdarel.etzuche.view.dialog.OrderTipDialog;
import com.ixdarel.etzuche.view.dialog.ShowOilEpitopeDialog;
import com.ixdarel.etzuche.view.dialog.UploadTakeCarInfoDialog;

/** 订单处理界面 */
public class OrderOwnerHandleActivity extends ETBaseActivity {

	@BindView(id = R.id.bt_order_ok, click = true)
	private Button bt_order_ok;

	@BindView(id = R.id.bt_order_cancel, click = true)
	private Button bt_order_cancel;

	@BindView(id = R.id.iv_after_oil_epitope, click = true)
	private ImageView iv_after_oil_epitope;
	
	@BindView(id = R.id.tv_order_tip)
	private TextView tv_order_tip;
	
	/** 订单信息 */
	private OrderInfo order;

	/** 车主消息 */
	private MessageObject message = null;

	/** 提示对话框 */
	private OrderMessageDialog message_dialog = null;

	/** 订单状态是否改变 */
	private boolean isChanged = false;

	/** 加载对话框 */
	private LoadingDialog load_dialog = null;

	/** 接收订单成功提示窗口，拒绝订单成功提示窗口 */
	private OrderTipDialog order_tip_dialog = null;

	/** 显示油位表对话框 */
	
	private ShowOilEpitopeDialog show_oilepitope_dialog=null;
	
	/** 用于上传照片，修改用车信息(油号，里程)*/
	private UploadTakeCarInfoDialog uploadTakeCarInfoDialog = null;
	
	/** 油位表照片 */
	private Bitmap oilEpitope=null;
	
	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_order_handle_voiture);
		open_message_receiver=true;
	}

	@Override
	public void loadDatas() {
		Bundle data = getIntent().getExtras();
		if (data != null) {
			order = (OrderInfo) data.getSerializable("order_info");
			// 订单不为空
			if (order != null) {
				showOrderInfo(order);
			}
		}
	}

	@Override
	public void initWidget() {

		setActionBarTitle("订单详情");
		// 隐藏车管家保险信息
		setViewVisibility(R.id.layout_order_baoxian, false);
		setTextViewValue(R.id.tv_order_money_tip_info, "总计费用(不包含油费)");
		// 设置总计费用 总费用(不包含油费)字体
		TextViewStringUtil.setTextViewFormatString(
				((TextView) findViewById(R.id.tv_order_money_tip_info)),
				"(不包含油费)", 0.6f, getResources().getColor(R.color.base_text_color));
	}

	@Override
	public void handleMsg(Message msg) {

	}

	/**
	 * 显示订单信息
	 * 
	 * @param order
	 *            订单
	 */
	private void showOrderInfo(OrderInfo order) {

		// 需要显示的信息：开始时间，结束时间，使用时间，油号，里程。还有订单处理信息
		String start_time = CalendarHelper.getDateStringFromSeconds(order
				.getStartTime().intValue());
		String end_time = CalendarHelper.getDateStringFromSeconds(order
				.getEndTime().intValue());
		setTextViewValue(R.id.tv_order_start_time, start_time);
		setTextViewValue(R.id.tv_order_end_time, end_time);
		// The five entries are shown in order as years, months, days, hours and minutes. For
		// example, a gap of one day and two hours shows "0年0月1天2时0分".
		int[] times = CalendarHelper.getDifferentDateValue(start_time, end_time);
		setTextViewValue(R.id.tv_order_use_time,
				times[0] + "年" + times[1] + "月" + times[2]
						+ "天" + times[3] + "时"
						+ times[4] + "分");

		// A null lease cost shows "0.0元". Otherwise the value is formatted to two decimals.
		if (order.getLeaseCosts() == null) {
			setTextViewValue(R.id.tv_order_zujin, "0.0元");
		} else {
			setTextViewValue(
					R.id.tv_order_zujin,
					FloatNumberUtil
							.floatNumberOperationString(order.getLeaseCosts()
									.floatValue(), 2) + "元");
		}

		// 显示取车方式
		showOrderExchangeWay(order);
		// 显示订单状态
		showOrderHandlerInfo(order);
	}

	/**
	 * 显示订单处理信息 
	 * @param order_info 订单
	 */
	private void showOrderHandlerInfo(OrderInfo order_info) {
		int state = order_info.getStatus();
		switch (state) {
		// 待接收
		case 2:
			setTextViewValue(R.id.tv_handler_order_tip, "请问您是否接收此订单?");
			tv_order_tip.setText("新的订单请求");
			break;

		case 3:
			// 已接收
			setViewVisibility(R.id.layout_order_handle_info, false);
			tv_order_tip.setText("已接收该订单");
			break;
		case 4:
			// 待交车
			//显示上传取车信息对话框
			showTakeCarInfoDialog(order_info.getType());
			setViewVisibility(R.id.layout_order_handle_info, false);
			tv_order_tip.setText("租客已支付违章押金，等待车主确认交车");
			
			break;
		// Statuses 8 and 21 are both shown as completed.
		case 8:
		case 21:
			// 已完成
			setViewVisibility(R.id.layout_order_handle_info, false);
			tv_order_tip.setText("交易完成");
			setViewVisibility(R.id.layout_order_judge_result, true);
			setTextViewValue(R.id.tv_judge_title, "租客评价");
			// The renter's review is fetched only when rentalJudged is 1. Null or any other value
			// shows the prompt instead.
			if (order.getRentalJudged() != null
					&& order.getRentalJudged().intValue() == 1) {
				setTextViewValue(R.id.tv_order_judge_context, "获取评价信息中...");
				getOrderJudgeByRenter(order);
			} else {
				setTextViewValue(R.id.tv_order_judge_context, "租客暂无评价,去评价");
			}
			break;
		case 5:
			// 用车中
			setViewVisibility(R.id.layout_order_handle_info, false);
			tv_order_tip.setText("租客用车中");
			break;
		case 6:
			// 已取消
			setViewVisibility(R.id.layout_order_handle_info, false);
			tv_order_tip.setText("订单已被取消");
			break;
		case 7:
			// 拒绝接收
			setViewVisibility(R.id.layout_order_handle_info, false);
			tv_order_tip.setText("订单已被拒绝接收");
			break;

		default:
			break;
		}
	}

	/**
	 * 获取租客评价信息
	 * @param orderInfo 用车订单
	 */
	private void getOrderJudgeByRenter(OrderInfo orderInfo) {
		JSONObject paramObj = new JSONObject();
		paramObj.put("orderId", orderInfo.getOrderId());
		paramObj.put("rentalUid", orderInfo.getRentalUid());
		paramObj.put("type", 0);// 获取租客对车主评价

		httpDataProvider.getOrderJudges(paramObj, new HttpResponseHandler() {

			@Override
			public void failed(int err, String reason) {
				setTextViewValue(R.id.tv_order_judge_context, "后台接口访问错误，获取评价信息失败!");
			}

			@Override
			public void complete(JSONObject data) {
				System.out.println("租客评价内容:"+data);
				setTextViewValue(R.id.tv_order_judge_context, "获取租客评价成功");
				if (data != null) {
					JSONArray jsonArray = data.getJSONArray("entity");
					// Only the first entry's content is shown. A missing or empty array counts as
					// a failure.
					if (jsonArray != null && jsonArray.size() > 0) {
						String content = jsonArray.getJSONObject(0).getString(
								"content");
						setTextViewValue(R.id.tv_order_judge_context, content);
					} else {
						setTextViewValue(R.id.tv_order_judge_context,
								"后台接口访问错误，获取评价信息失败!");
					}
				} else {
					setTextViewValue(R.id.tv_order_judge_context,
							"后台接口访问错误，获取评价信息失败!");
				}
			}

		});
	}

	/**
	 * 显示订单取车方式
	 * 
	 * @param orderInfo
	 *            车辆租赁信息
	 */
	private void showOrderExchangeWay(OrderInfo orderInfo) {
		int type = orderInfo.getType();
		// 显示油号信息
		if (type == 1) {
			// 满油交车
			setTextViewValue(R.id.tv_order_youhao, "满油交车");
		} else if (type == 2) {
			// 按里程计算
			if (orderInfo.getOilCost() != null) {
				setTextViewValue(
						R.id.tv_order_youhao,
						"按里程计算(付油费):"
								+ FloatNumberUtil
										.floatNumberOperationString(orderInfo
												.getOilCost().floatValue(), 2)
								+ "元");
			} else {
				setTextViewValue(R.id.tv_order_youhao, "按里程计算(付油费)");
			}
		} else if (type == 3) {
			// 原油位表
			setTextViewValue(R.id.tv_order_youhao, "原油位表");
		}

		// 显示租车费用
		setTextViewValue(R.id.tv_order_zuche_money, orderInfo.getLeaseCosts()
				+ "元");

		// 显示车辆用车信息
		if (type > 1) {
			// Types 2 and 3 show the usage block only when the status is 5, 8 or at least 10.
			// Otherwise the method returns early and nothing below runs. Type 1 passes through,
			// but neither branch below applies to it.
			if (order.getStatus().intValue() >= 10 || order.getStatus().intValue()==8||order.getStatus().intValue()==5) {// 订单已处理完成或者用车中
				setViewVisibility(R.id.layout_voiture_info, true);

			} else {// 隐藏车辆用车信息
				return;
			}
		}

		// 显示车辆用车信息
		if (type == 2) {
			// 显示油号信息 ，隐藏油位表信息
			setViewVisibility(R.id.layout_oil_meter, false);
			setTextViewValue(R.id.tv_oil, orderInfo.getOil());
			if (order.getBeforeTraveled() != null) {
				setTextViewValue(R.id.tv_mileage_before,
						orderInfo.getBeforeTraveled() + "公里");
			}
			// With no return mileage, the after-mileage row and its divider are hidden.
			if (order.getAfterTraveled() == null) {
				// 隐藏还车里程
				setViewVisibility(R.id.line_mileage, false);
				setViewVisibility(R.id.layout_mileage_after, false);
			} else {
				setTextViewValue(R.id.tv_mileage_after,
						orderInfo.getAfterTraveled() + "公里");
			}
		} else if (type == 3) {
			// 显示油位表信息，隐藏里程信息，油号信息
			setViewVisibility(R.id.layout_mileage_before, false);
			setViewVisibility(R.id.line_mileage, false);
			setViewVisibility(R.id.layout_mileage_after, false);
			setViewVisibility(R.id.layout_oil, false);
			setViewVisibility(R.id.line_oil, false);

			setTextViewValue(R.id.tv_oil_meter, "点击查看");
			// Registers the field for clicks so that taps reach the tv_oil_meter case in
			// onWidgetClick.
			addClickView(R.id.tv_oil_meter);
		}
	}

	/**
	 * 上传交车信息
	 * @param type 交车方式 1:满油交车  2:按里程计算 3:原油位表
	 */
	private void showTakeCarInfoDialog(int type){
		uploadTakeCarInfoDialog=new UploadTakeCarInfoDialog(this);
		uploadTakeCarInfoDialog.setExchangeCarWay(type);
		uploadTakeCarInfoDialog.setOnOkClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The type is read from the dialog at click time, so it may differ from the one
				// the dialog was opened with.
				int type=uploadTakeCarInfoDialog.getExchageCarWay();
				ownerFinishPickCar(type);
			}
		});
		
		uploadTakeCarInfoDialog.show();	
	}
	
	/**
	 * 显示加载提示框
	 */
	private void showLoadingDialog() {
		// One loading dialog is created and reused. It is shown only if not already visible, so
		// back-to-back requests do not stack it.
		if (load_dialog == null) {
			load_dialog = new LoadingDialog(this);
			load_dialog.setDialogTip("正在提交数据...");
		}
		if (!load_dialog.isShowing()) {
			load_dialog.show();
		}
	}

	/**
	 * 显示订单操作结果提示框
	 */
	private void showOrderTipDialog(String title, String titletext,
			String messagetitle, String message, View.OnClickListener onclick) {
		// A tip dialog is built only when none exists, so a second call while one is alive is
		// ignored. The click handlers null the field so that a later call can create a fresh
		// dialog.
		if (order_tip_dialog == null) {
			order_tip_dialog = new OrderTipDialog(this);
			order_tip_dialog.setTipTitle(title);
			order_tip_dialog.setTitleTip(titletext);
			order_tip_dialog.setMessageTitle(messagetitle);
			order_tip_dialog.setMessageText(message);
			order_tip_dialog.setOnClickListener(onclick);
			order_tip_dialog.show();
		}
	}

	/**
	 * 接单
	 */
	private void ownerAcceptOrder() {
		JSONObject paramObj = new JSONObject();
		paramObj.put("orderId", order.getOrderId());
		paramObj.put("ownerUid", order.getOwnerUid());

		showLoadingDialog();

		httpDataProvider.ownerAcceptOrder(paramObj,
				new HttpResponseHandler() {

					@Override
					public void failed(int err, String reason) {
						load_dialog.dismiss();
						toastMessage("接收订单失败");
					}

					@Override
					public void complete(JSONObject data) {
						load_dialog.dismiss();
						toastMessage("接收订单成功");

						// Drops the stored owner message for this order once it has been handled,
						// so it is not offered again.
						deleteHandlerMessage(order.getOrderId());
						isChanged = true;
						order.setStatus(3);
						// 隐藏下单操作信息
						setViewVisibility(R.id.layout_order_handle_info, false);
						tv_order_tip.setText("您已接收订单，等待租客确认");
						
						String title = "接收成功";
						String title_tip = "对方已成功接受您的准许，并将于"
								+ CalendarHelper
										.getDateStringFromSeconds(order
												.getStartTime().intValue()) + "在您指定的地点取车";
						String message = "联系租客";
						String message_tip = "您也可以联系租客修改地点，时间";
						showOrderTipDialog(title, title_tip, message,
								message_tip, new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										switch (arg0.getId()) {
										case R.id.layout_message:
											// 关闭
											order_tip_dialog.dismiss();
											order_tip_dialog.cancel();
											// Cleared so the next showOrderTipDialog call is not
											// skipped.
											order_tip_dialog = null;
											Intent intent = new Intent(
													Intent.ACTION_DIAL, Uri
															.parse("tel:"
																	+ order.getRentalPhone()));
											startActivity(intent);
											break;

										default:
											break;
										}
									}
								});
					}
				});
	}

	/**
	 * 拒绝接收 订单
	 */
	private void refuseOrder() {
		JSONObject paramObj = new JSONObject();
		paramObj.put("orderId", order.getOrderId());
		paramObj.put("ownerUid", order.getOwnerUid());

		showLoadingDialog();
		httpDataProvider.ownerRefuseOrder(paramObj,
				new HttpResponseHandler() {

					@Override
					public void failed(int err, String reason) {
						load_dialog.dismiss();
						toastMessage("拒绝订单失败!");
					}

					@Override
					public void complete(JSONObject data) {
						toastMessage("拒绝订单成功");
						load_dialog.dismiss();
						deleteHandlerMessage(order.getOrderId());
						setViewVisibility(R.id.layout_order_handle_info, false);
						tv_order_tip.setText("您已拒绝接收订单");	
						
						// 提示交易取消成功
						String title = "取消成功";
						String title_tip = "您已拒绝了对方的租车请求";
						String message = "车辆信息";
						String message_tip = "如果是因为时间问题，请您及时修改您的车辆信息";
						isChanged = true;
						order.setStatus(7);
						showOrderTipDialog(title, title_tip, message,
								message_tip, new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										switch (arg0.getId()) {
										case R.id.layout_message:
											// 关闭
											order_tip_dialog.dismiss();
											order_tip_dialog.cancel();
											order_tip_dialog = null;
											// 跳转到车辆分享管理界面

											Bundle data = new Bundle();
											data.putInt(
													"VOITURE_ID",
													order.getCid());
											ActivitySkipUtil.skipActivity(
													OrderOwnerHandleActivity.this,
													VoitureShareProgressActivity.class,
													data);

											// Hands the updated order, now with status 7, back to
											// the caller before leaving. The share-progress screen
											// has already been started.
											Intent intent = getIntent();
											Bundle bundle = new Bundle();
											bundle.putSerializable("order_info",
													order);
											intent.putExtras(bundle);
											setResult(RESULT_OK, intent);
											finish();
										default:
											break;
										}
									}
								});
					}
				});
	}

	/**
	 * 车主交车
	 * @param type 交车方式 1:满油交车  2:按里程计算 3:原油位表
	 */
	private void ownerFinishPickCar(int type) {
		// The order takes the type chosen in the dialog before dispatch. Values other than 1 to 3
		// do nothing.
		order.setType(type);
		if (type == 1) {
			// 满油交车
			allOilPickCar();
		} else if (type == 2) {
			// 按里程计算
			mileagePickCar();
		} else if (type == 3) {
			// 原油位交车
			oilEpitopePickCar();
		}
	}

	/**
	 * 满油交车
	 */
	private void allOilPickCar() {
		JSONObject paramObj = new JSONObject();
		paramObj.put("orderId", order.getOrderId());
		paramObj.put("type", order.getType());

		showLoadingDialog();
		httpDataProvider.ownderPickReady(paramObj, new HttpResponseHandler() {

			@Override
			public void failed(int err, String reason) {
				load_dialog.dismiss();
			}

			@Override
			public void complete(JSONObject data) {
				load_dialog.dismiss();
				toastMessage("交车成功!");
				deleteHandlerMessage(order.getOrderId());
				// 隐藏确认信息
				setViewVisibility(R.id.layout_order_owner_take_car, false);
				setTextViewValue(R.id.tv_order_youhao, "满油交车");
				setTextViewValue(R.id.tv_order_tip, "已确认交车，用车中");

				isChanged = true;
				order.setStatus(5);
				// The upload dialog is closed only on success. On failure it stays open so the
				// owner can try again.
				uploadTakeCarInfoDialog.dismiss();
			}
		});

	}

	/**
	 * 按里程计算
	 */
	private void mileagePickCar() {
		JSONObject paramObj = new JSONObject();
		final String mileage=uploadTakeCarInfoDialog.getMileages();
		final String oil=uploadTakeCarInfoDialog.getOilNumber();
		// Both fields are required. The fuel grade is checked first, so its prompt shows before
		// the mileage prompt.
		if(oil!=null&&!TextUtils.isEmpty(oil)){
			if(mileage!=null&&!TextUtils.isEmpty(mileage)){
				paramObj.put("orderId", order.getOrderId());
				paramObj.put("ownerUid", order.getOwnerUid());
				paramObj.put("type", order.getType());
				paramObj.put("beforeTraveled", mileage);
				paramObj.put("oil", oil);
				showLoadingDialog();
				httpDataProvider.ownderPickReady(paramObj,
						new HttpResponseHandler() {

							@Override
							public void failed(int err, String reason) {
								load_dialog.dismiss();
							}

							@Override
							public void complete(JSONObject data) {
								load_dialog.dismiss();
								toastMessage("交车成功");
								deleteHandlerMessage(order.getOrderId());
								// 发送交车请求成功
								setViewVisibility(R.id.layout_order_owner_take_car,
										false);
								tv_order_tip.setText("已确认交车，用车中");

								// 更新订单信息
								order.setStatus(5);
								order.setOil(oil);
								order.setBeforeTraveled(Integer.parseInt(mileage));
								isChanged = true;
								setTextViewValue(R.id.tv_order_youhao,
										"按里程结算(付油费)");
								// 显示订单里程，油号等信息
								setViewVisibility(R.id.layout_voiture_info, true);
								// 隐藏油位表信息，显示里程，油号信息

								setViewVisibility(R.id.layout_oil_meter, false);
								setViewVisibility(R.id.line_mileage, false);
								setViewVisibility(R.id.layout_mileage_after, false);

								setTextViewValue(R.id.tv_oil, order.getOil());
								if (order.getBeforeTraveled() != null) {
									setTextViewValue(R.id.tv_mileage_before,
											order.getBeforeTraveled() + "公里");
								}
								uploadTakeCarInfoDialog.dismiss();
							}
						});
			}else {
				toastMessage("请输入车辆当前里程");
			}
		}
		else {
			toastMessage("请选择车辆油号");
		}
	}

	/**
	 * 原油位交车
	 */
	private void oilEpitopePickCar(){
		// oilEpitope is filled only by the result handled in onActivityResult. Until then it is
		// null and uploadImage asks for a photo.
		uploadImage(oilEpitope);
	}
	
	/**
	 * 上传油位表副图片
	 * @param bitmap 油位表副图片
	 */
	@SuppressLint("NewApi")
	private void uploadImage(Bitmap bitmap){
		if (bitmap!=null) {
			showLoadingDialog();
			httpDataProvider.uploadImage(bitmap, new HttpResponseHandler() {

				@Override
				public void failed(int err, String reason) {
					load_dialog.dismiss();
					toastMessage("上传油位表失败");
				}

				@Override
				public void complete(JSONObject data) {
					// Every path that does not go on to uploadOilEpitope dismisses the loading
					// dialog here.
					if (data!=null){
						String image_path=data.getString("path");
						if (image_path!=null&&!TextUtils.isEmpty(image_path)) {
							uploadOilEpitope(image_path);
						}
						else {
							load_dialog.dismiss();
							toastMessage("上传油位表失败");
						}
					}
					else {
						load_dialog.dismiss();
						toastMessage("上传油位表失败");
					}
				}
			});
		}else {
			toastMessage("请上传油位表图片");
		}
	}
	
	/**
	 * 原油位表交车
	 * @param image_url 油位表图片地址
	 */
	private void uploadOilEpitope(final String image_url) {
		JSONObject paramObj = new JSONObject();
		paramObj.put("beforeOilGauge", image_url);
		paramObj.put("orderId", order.getOrderId());
		paramObj.put("ownerUid", order.getOwnerUid());
		paramObj.put("type", order.getType());

		// No new loading dialog is shown here. The one opened in uploadImage stays up across both
		// requests and is dismissed in either callback below.
		httpDataProvider.ownderPickReady(paramObj, new HttpResponseHandler() {

			@Override
			public void failed(int err, String reason) {
				load_dialog.dismiss();
				toastMessage("确认交车失败");
			}

			@Override
			public void complete(JSONObject data) {
				load_dialog.dismiss();
				toastMessage("确认交车成功");
				deleteHandlerMessage(order.getOrderId());
				// 发送交车请求成功
				tv_order_tip.setText("已确认交车，用车中");
				// 更新订单信息
				order.setStatus(5);
				order.setBeforeOilGauge(image_url);
				isChanged = true;

				setTextViewValue(R.id.tv_order_youhao, "原油位表");
				// 显示车辆用车信息
				setViewVisibility(R.id.layout_voiture_info, true);
				// 隐藏里程，油号信息，显示油位表信息
				setViewVisibility(R.id.layout_mileage_before, false);
				setViewVisibility(R.id.line_mileage, false);
				setViewVisibility(R.id.layout_mileage_after, false);
				setViewVisibility(R.id.layout_oil, false);
				setViewVisibility(R.id.line_oil, false);

				setTextViewValue(R.id.tv_oil_meter, "点击查看");
				addClickView(R.id.tv_oil_meter);
				uploadTakeCarInfoDialog.dismiss();
			}
		});
	}

	/**
	 * 显示油位表对话框
	 */
	private void showOilEpitope() {
		// The dialog is reused, but both gauge images are set from the current order each time it
		// opens.
		if (show_oilepitope_dialog==null) {
			show_oilepitope_dialog=new ShowOilEpitopeDialog(this);
		}
		if (!show_oilepitope_dialog.isShowing()) {
			show_oilepitope_dialog.setAfterOilMeter(order.getAfterOilGauge());
			show_oilepitope_dialog.setBeforeOilMeter(order.getBeforeOilGauge());
			show_oilepitope_dialog.show();
		}
	}
	
	/**
	 * 显示提示信息
	 * 
	 * @param text
	 *            提示内容
	 */
	private void showMessageDialog(String text) {
		if (message_dialog == null) {
			message_dialog = new OrderMessageDialog(this);
			message_dialog.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 更新订单
					message_dialog.dismiss();
					// Confirming the message reloads the order from the server and redraws the
					// screen.
					refreshOrder(order.getOrderId());
				}
			});
		}

		// The text is updated even if the dialog is already visible, so the newest message
		// replaces the earlier one.
		message_dialog.setMessageText(text);
		if (!message_dialog.isShowing()) {
			message_dialog.show();
		}
	}

	/**
	 * 刷新订单
	 */
	private void refreshOrder(String order_id) {
		JSONObject paramObj = new JSONObject();
		paramObj.put("orderId", order_id);

		showLoadingDialog();
		httpDataProvider.getOrderByOrderId(paramObj,
				new HttpResponseHandler() {

					@Override
					public void failed(int err, String reason) {
						load_dialog.dismiss();
						toastMessage("更新订单数据失败!");
					}

					@Override
					public void complete(JSONObject data) {
						load_dialog.dismiss();
						toastMessage("更新订单数据成功!");
						// The refresh has already handled the pushed message, so it is cleared and
						// back() will not hand it to the caller.
						message = null;
						order = data.getObject("entity", OrderInfo.class);
						showOrderInfo(order);
						// 订单被拒绝，删除这条消息
						if (order.getStatus().intValue() == 7) {
							deleteHandlerMessage(order.getOrderId());
						}
					}
				});
	}

	/**
	 * 处理接收到的广播
	 * 
	 * @param intent
	 *            事件
	 */
	@Override
	protected void handlerBroadcast(Intent intent) {
		super.handlerBroadcast(intent);
		// Every broadcast replaces the stored message. Messages without the owner tag reset it to
		// null, so only owner messages survive to back().
		message = (MessageObject) intent.getExtras()
				.getSerializable("message");
		
		// 判断是否是车主消息
		if (message.getMessageTag().equals(MessageType.MSG_OWNER_TAG)) {
			// 判断是否为当前订单消息
			if (message.getMessageId().equals(order.getOrderId())) {
				
				// 显示消息对话框
				showMessageDialog(message.getMessageText());
				// 取消通知，但是在界面存活时候收到才有用
				ETApplication.getEtApplication().getNotificationManager()
						.cancel(MessageType.MSG_NOTIFY_ID);
			}
		} else {
			message = null;
		}
	}

	/**
	 * 按返回键，更新订单信息,状态信息
	 */
	@Override
	protected void back() {
		Bundle data = new Bundle();
		Intent intent = getIntent();
		// Extras are added only when something happened: the order when its status changed here,
		// and the message when an owner message for this order is still pending. The caller can
		// treat a missing extra as "no change".
		if (isChanged) {
			data.putSerializable("order_info", order);
		}

		if (message != null) {
			data.putSerializable("message", message);
		}
		intent.putExtras(data);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * 删除订单消息
	 * @param orderid 订单编号
	 */
	private void deleteHandlerMessage(String orderid){
		// Opens and closes the database on every call.
		MessageDao message_dao=new MessageDao();
		message_dao.deleteMessageByMsgId(orderid);
		message_dao.closeDB();
	}
	
	@Override
	public void onWidgetClick(View view) {
		// The status is read before the base handler runs. Accept and refuse act only while it is
		// 2, so once a request succeeds and sets 3 or 7, more taps on the two buttons do nothing.
		int state = order.getStatus();
		super.onWidgetClick(view);
		switch (view.getId()) {

		// 显示油位表
		case R.id.tv_oil_meter:
			showOilEpitope();
			break;
		case R.id.bt_order_cancel:
			// 待接收订单，进行拒绝接受
			if (state == 2) {
				refuseOrder();
			}
			break;
		case R.id.bt_order_ok:
			// 待接收订单，进行接收订单
			if (state == 2) {
				ownerAcceptOrder();
			}
			break;
		}

	}

	/**
	 * 处理登录结果
	 * 
	 * @param resultCode
	 *            返回码
	 * @param intent
	 *            事件
	 */
	@Override
	protected void handleLoginRequest(int resultCode, Intent intent) {
		// Any login result other than OK sends the user to the main screen.
		if (resultCode != RESULT_OK) {
			ActivitySkipUtil.skipMainActivity(this);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode==RESULT_OK) {
			// For request code 23 the image is taken from the dialog, not from the returned
			// intent.
			if (requestCode==MarkUtils.REQUEST_CODE_TAKE_PHOTO) {
				oilEpitope=uploadTakeCarInfoDialog.getOilEpitopeImage();
				if (oilEpitope!=null) {
					uploadTakeCarInfoDialog.setOilEpitopeImage(oilEpitope);
				}else {
					toastMessage("获取油位表失败!");
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isRecycled check keeps the bitmap from being recycled twice.
		if (oilEpitope!=null&&!oilEpitope.isRecycled()) {
			oilEpitope.recycle();
			oilEpitope=null;
		}
	}
}
