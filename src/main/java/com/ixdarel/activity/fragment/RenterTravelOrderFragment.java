/*
 * Shows one tab of the renter's order list, chosen by ORDER_TYPE (null, "using" or "finish"), and
 * fetches pages of orders through the hosting activity's HTTP provider. refresh_handler replaces
 * the list starting from page 1, while load_more appends the next page, and both advance the
 * shared pages counter after each success. Stored renter messages are read into messages and
 * handed to the adapter. onPause deletes stored messages whose order is gone or in certain
 * statuses. Taps open either a car-matching popup or the progress screen, and their results update
 * rows or move the parent activity to another tab.
 */
package com.ixdarel.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdarel.app.ETApplication;
import com.ixdarel.etzuche.activity.ETBaseActivity;
import com.ixdarel.etzuche.activity.OrderProgressActivity;
import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.activity.RenterTravelOrderActivity;
import com.ixdarel.etzuche.adapter.RenterTravelOrderAdapter;
import com.ixdarel.etzuche.appdata.MessageDao;
import com.ixdarel.etzuche.entity.OrderInfo;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.message.MessageObject;
import com.ixdarel.etzuche.message.MessageType;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.MarkUtils;
import com.ixdarel.etzuche.utils.CalendarHelper;
import com.ixdarel.etzuche.view.LoadingDataView;
import com.ixdarel.etzuche.view.MatchCarsPopupWindow;
import com.ixdarel.etzuche.view.dialog.LoadingDialog;
import com.ixdarel.etzuche.view.dialog.OrderMessageDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单表
 */
public class RenterTravelOrderFragment extends ETBaseFragment implements
		PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
	/** 订单类型 */
	private String ORDER_TYPE = null;
	/**
	 * Next page number to request: refresh forces 1, and each successful response adds one, so
	 * after the first page loads it is 2.
	 */
	private int pages = 1;// 分页
	private List<OrderInfo> orders = null;
	/**
	 * Scratch list reused for each load-more page; getOrdersFormJSON clears it before filling.
	 */
	private List<OrderInfo> load_datas = null;
	private RenterTravelOrderAdapter adapter = null;
	private View empty_view = null;
	/**
	 * Shared by reference with the adapter; filled from MessageDao in refreshDatas.
	 */
	private List<MessageObject> messages = null;
	private OrderMessageDialog message_dialog = null;
	private MessageObject new_message = null;
	private LoadingDialog loadDialog = null;
	private MatchCarsPopupWindow matchCarsPopupWindow = null;
	@BindView(id = R.id.lv_renter_order)
	private PullToRefreshListView lv_renter_order = null;
	@BindView(id = R.id.layout_loading)
	private LoadingDataView layout_loading = null;
	/**
	 * Position of the last tapped order, used by onActivityResult for judge and match-car results;
	 * -1 until a row is tapped.
	 */
	private int selectedIndex = -1;
	private RenterTravelOrderActivity parent = null;

	public RenterTravelOrderFragment() {

	}

	public RenterTravelOrderFragment(String type) {
		this.ORDER_TYPE = type;
		// Kept in the arguments too, which a fragment restored after a recreation gets back.
		Bundle args = new Bundle();
		args.putString("ORDER_TYPE", type);
		setArguments(args);
	}

	/**
	 * Builds the empty-list view at most once, and only while the fragment is attached to an
	 * activity.
	 */
	private void setEmptyView() {
		if (empty_view == null && RenterTravelOrderFragment.this != null
				&& RenterTravelOrderFragment.this.getActivity() != null) {
			empty_view = LayoutInflater.from(
					RenterTravelOrderFragment.this.getActivity()).inflate(
					R.layout.layout_empty_data, null);
			TextView tv = (TextView) empty_view
					.findViewById(R.id.tv_empty_tip);
			Button bt = (Button) empty_view.findViewById(R.id.bt_do);
			// The null type is the default tab: with nothing in it, the parent is switched to tab
			// 1 and the button is hidden; only the "using" tab keeps a button, which finishes the
			// parent with RESULT_OK.
			if (ORDER_TYPE == null) {
				tv.setText("亲，您当前还没有待处理的订单");
				parent.setCurrentItem(1);
				bt.setVisibility(View.GONE);
			} else if (ORDER_TYPE.equals("using")) {
				tv.setText("亲，您当前还没有进行中的订单");
			} else if (ORDER_TYPE.equals("finish")) {
				tv.setText("亲，您当前还没有完成的订单");
				bt.setVisibility(View.GONE);
			}
			bt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					parent.setResult(Activity.RESULT_OK);
					parent.finish();
				}
			});
			lv_renter_order.setEmptyView(empty_view);
		}
	}

	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		View view = inflater.inflate(R.layout.fragment_order_renter_travel,
				container, false);
		System.out.println("实例化Fragment");
		// The argument overrides the field so a recreated fragment, built with the no-argument
		// constructor, still gets its filter.
		if (getArguments() != null) {
			ORDER_TYPE = getArguments().getString("ORDER_TYPE");
		}
		open_message_receiver = true;
		matchCarsPopupWindow = new MatchCarsPopupWindow(RenterTravelOrderFragment.this);
		// The hosting activity must be a RenterTravelOrderActivity or this cast throws.
		parent = (RenterTravelOrderActivity) getActivity();
		return view;
	}

	@Override
	protected void loadDatas() {
		super.loadDatas();
		messages = new ArrayList<MessageObject>();
		lv_renter_order.setOnRefreshListener(this);
		lv_renter_order.setOnItemClickListener(this);
		// (true, false) sets the pull-down header labels; (false, true) below sets the pull-up
		// footer labels.
		lv_renter_order.getLoadingLayoutProxy(true, false).setPullLabel(
				"下拉刷新");
		lv_renter_order.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"正在刷新...");
		lv_renter_order.getLoadingLayoutProxy(true, false).setReleaseLabel(
				"松开刷新");
		lv_renter_order.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载");
		lv_renter_order.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载更多...");
		lv_renter_order.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"松开加载更多");
		orders = new ArrayList<OrderInfo>();

		// The adapter receives the same list instances, so later clear/add on orders plus
		// notifyDataSetChanged updates the rows.
		adapter = new RenterTravelOrderAdapter(RenterTravelOrderFragment.this,
				orders, messages);
		lv_renter_order.setAdapter(adapter);
		requestDatas(pages, refresh_handler);
	}

	/**
	 * Sends {"filter": ORDER_TYPE, "pageNo": page}, omitting filter for the null type. The handler
	 * is compared by identity: with refresh_handler both page and pages become 1, so after two
	 * loaded pages (pages = 3) load_more asks for page 3 but a refresh asks for page 1.
	 */
	private void requestDatas(int page, HttpResponseHandler dataHandler) {
		JSONObject json = new JSONObject();
		if (ORDER_TYPE != null) {
			json.put("filter", ORDER_TYPE);
		}
		// 刷新从第一页开始,加载更多取下一页
		if (dataHandler == refresh_handler)
			pages = page = 1;
		json.put("pageNo", page);
		ETBaseActivity parent = (ETBaseActivity) RenterTravelOrderFragment.this
				.getActivity();
		parent.getHttpDataProvider().getRenterTravelOrdersType(json,
				dataHandler);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The notification is cancelled only when the last one posted carried the renter tag.
		if (MessageType.MSG_NOTIFY_TYPE != null
				&& MessageType.MSG_NOTIFY_TYPE
						.equals(MessageType.MSG_RENTER_TAG)) {
			ETApplication.getEtApplication().getNotificationManager()
					.cancel(MessageType.MSG_NOTIFY_ID);
		}
		refreshDatas();
	}

	@Override
	public void onPause() {
		super.onPause();
		handlerOldOrder(orders, messages);
	}

	/**
	 * Reads stored renter messages for the logged-in user into messages, passes them to the
	 * adapter only when both messages and orders are non-empty, and always closes the database
	 * afterwards.
	 */
	private void refreshDatas() {
		MessageDao message_dao = new MessageDao();
		if (ETApplication.isLogin() && ETApplication.getLoginUserId() != null) {
			message_dao.findMessageByTag(MessageType.MSG_RENTER_TAG,
					ETApplication.getLoginUserId(), messages);
			if (messages.size() > 0 && orders.size() > 0) {
				adapter.setOrderMessages(messages);
			}
		}
		message_dao.closeDB();
	}
	
	/**
	 * Shows the loading state and reloads from page 1, because refresh_handler resets the page
	 * regardless of pages.
	 */
	public void refreshOrders()
	{
		layout_loading.setLoadingState("加载数据中...");
		requestDatas(pages, refresh_handler);
	}

	private HttpResponseHandler refresh_handler = new HttpResponseHandler() {

		@Override
		public void failed(int err, String reason) {
			// With no rows yet, the failure view offers a retry; otherwise the existing rows stay
			// and only a toast appears.
			if (orders.size() == 0) {
				layout_loading.setFailState("加载数据失败!,点击重新加载",
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								requestDatas(pages, refresh_handler);
								layout_loading.setLoadingState("正在加载数据...");
							}
						});
			} else {
				RenterTravelOrderFragment.this.toastMessage("刷新失败!");
			}
			lv_renter_order.onRefreshComplete();
		}

		@Override
		public void complete(JSONObject data) {
			System.out.println("加载的订单数据:" + data.toJSONString());
			layout_loading.setSuccessState();
			lv_renter_order.onRefreshComplete();
			lv_renter_order.getLoadingLayoutProxy().setLastUpdatedLabel(
					"上次更新时间:" + CalendarHelper.getCurrentTimes());
			// Replaces the list's contents, so a refresh after several appended pages leaves just
			// page 1; pages then becomes 2.
			getOrdersFormJSON(data, orders);
			pages++;
			adapter.notifyDataSetChanged();
			int size = orders.size();
			// Pull-up is enabled only when the first page came back exactly full; a shorter page
			// means there is nothing more to load.
			if (size == MarkUtils.REQUEST_PAGE_SIZE) {
				lv_renter_order.setMode(PullToRefreshBase.Mode.BOTH);
			}
			// An empty result installs the empty view; otherwise stored messages are re-read to
			// match the new orders.
			if (size == 0) {
				setEmptyView();
			} else {
				refreshDatas();
			}
		}
	};
	private HttpResponseHandler load_more = new HttpResponseHandler() {

		@Override
		public void failed(int err, String reason) {
			lv_renter_order.onRefreshComplete();
			RenterTravelOrderFragment.this.toastMessage("加载数据失败");
		}

		@Override
		public void complete(JSONObject data) {
			lv_renter_order.onRefreshComplete();
			if (load_datas == null) {
				load_datas = new ArrayList<OrderInfo>();
			}
			System.out.println("加载的订单数据:" + data.toJSONString());
			getOrdersFormJSON(data, load_datas);
			// A page shorter than REQUEST_PAGE_SIZE, including an empty one, is treated as the
			// last: a toast appears and pull-up is switched off.
			int size = load_datas.size();
			for (int i = 0; i < size; i++) {
				orders.add(load_datas.get(i));
			}
			adapter.notifyDataSetChanged();
			pages++;
			if (size < MarkUtils.REQUEST_PAGE_SIZE) {
				RenterTravelOrderFragment.this.toastMessage("数据已加载完了");
				lv_renter_order.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			}
		}
	};

	/**
	 * For each stored message, looks for an order whose id equals the message id. It deletes the
	 * stored message when that order has status 9, 7, 13, 8, 6 or 21, or when no order matches.
	 * Only the database copy is deleted; msg_list itself is left unchanged.
	 */
	private void handlerOldOrder(List<OrderInfo> order_list,
			List<MessageObject> msg_list) {
		if (msg_list == null || order_list == null) {
			return;
		}
		MessageDao msg_dao = new MessageDao();
		int size = msg_list.size();
		int order_size = order_list.size();
		for (int i = 0; i < size; i++) {// 取出新的消息
			MessageObject msg = msg_list.get(i);
			boolean ishas = false;
			for (int j = 0; j < order_size; j++) {
				OrderInfo order_info = order_list.get(j);
				int status = order_info.getStatus();
				if (order_info.getOrderId().equals(msg.getMessageId())) {
					if (status == 9 || status == 7 || status == 13
							|| status == 8 || status == 6 || status == 21) {
						msg_dao.deleteMessageByMsgId(msg.getMessageId());
					}
					ishas = true;
				}
			}
			if (!ishas) {
				msg_dao.deleteMessageByMsgId(msg.getMessageId());
			}
		}
		msg_dao.closeDB();
	}

	/**
	 * The dialog is created once; its button reloads from page 1. Later calls only replace the
	 * text and show it if it is hidden.
	 */
	private void showMessageDialog(String text) {
		if (message_dialog == null) {
			message_dialog = new OrderMessageDialog(
					RenterTravelOrderFragment.this.getActivity());
			message_dialog.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					layout_loading.setLoadingState("加载数据中,请稍等...");
					message_dialog.dismiss();
					requestDatas(pages, refresh_handler);
				}
			});
		}
		message_dialog.setMessageText(text);
		if (!message_dialog.isShowing()) {
			message_dialog.show();
		}
	}

	/**
	 * Clears the target list, then converts each element of the "entity" array to an OrderInfo. A
	 * missing array leaves the list empty, and null arguments leave it untouched.
	 */
	private void getOrdersFormJSON(JSONObject json,
			List<OrderInfo> order_datas) {
		if (json == null || order_datas == null) {
			return;
		}
		if (order_datas.size() > 0) {
			order_datas.clear();
		}
		JSONArray jsonArray = json.getJSONArray("entity");
		if (jsonArray != null) {
			int size = jsonArray.size();
			for (int i = 0; i < size; i++) {
				OrderInfo value = jsonArray.getObject(i, OrderInfo.class);
				order_datas.add(value);
			}
		}
	}


	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Row positions are offset by one, so position 0 maps to -1 and is ignored, and position 1
		// is orders[0].
		int index = arg2-1;
		selectedIndex = index;
		if (index < 0 || index >= orders.size()) {
			return;
		}
		OrderInfo order = orders.get(index);
		// 等待匹配车辆
		if (order.getStatus() == 7||order.getStatus()==62) {
			matchCarsPopupWindow.showAsDropDown(arg1, 0, 2);
			matchCarsPopupWindow.loadCars(order);
			return;
		}
		Bundle data = new Bundle();
		// list_index comes back in the result so onActivityResult can replace this exact row.
		data.putInt("list_index", index);
		data.putSerializable("order_info", order);
		ActivitySkipUtil.skipActivityForResult(this,
				OrderProgressActivity.class,
				MarkUtils.REQUEST_CODE_RENTER_ORDER_HANDLE, data);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		pages = 1;
		requestDatas(pages, refresh_handler);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Uses the current pages value, which is the page after the last one loaded.
		requestDatas(pages, load_more);
	}

	@Override
	protected void handlerBroadcast(Intent intent) {
		super.handlerBroadcast(intent);
		// Only the default and "using" tabs react. A renter-tagged message is shown in the dialog,
		// and its notification is cancelled.
		if (ORDER_TYPE == null || ORDER_TYPE.equals("using")) {
			new_message = (MessageObject) intent.getExtras().getSerializable(
					"message");
			if (new_message.getMessageTag().equals(
					MessageType.MSG_RENTER_TAG)) {
				showMessageDialog(new_message.getMessageText());
				ETApplication.getEtApplication().getNotificationManager()
						.cancel(MessageType.MSG_NOTIFY_ID);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without extras is ignored entirely, including the message check at the end.
		if (data == null || data.getExtras() == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case MarkUtils.REQUEST_CODE_RENTER_ORDER_HANDLE:
				Bundle bundle = data.getExtras();
				if (bundle == null) {
					this.toastMessage("返回的订单数据为空!");
				} else {
					OrderInfo order = (OrderInfo) data.getExtras()
							.getSerializable("order_info");
					if (order != null) {
						// Status 5 on the default tab moves the parent to tab 1 and refreshes the
						// pending and using lists. Status 8 on the using tab moves it to tab 2 and
						// refreshes the using and finished lists. Any other status replaces the
						// row at list_index in place.
						if (order.getStatus() == 5 && ORDER_TYPE == null) {
							parent.setCurrentItem(1);
							parent.refreshPendingOrders();
							parent.refreshUsingOrders();
						}else if (order.getStatus() == 8 && "using".equals(ORDER_TYPE)) {
							parent.setCurrentItem(2);
							parent.refreshUsingOrders();
							parent.refreshFinishedOrders(); 
						} else {
							int index = data.getExtras().getInt("list_index",
									-1);
							if (index >= 0) {
								orders.set(index, order);
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			case MarkUtils.REQUEST_CODE_ORDER_USER_JUDGE:
				OrderInfo orderInfo = (OrderInfo) data.getExtras().getSerializable("order_info");
				if (orderInfo != null) {
					// Relies on selectedIndex from the last tap to find the row to replace.
					orders.set(selectedIndex, orderInfo);
					adapter.notifyDataSetChanged();
				}
				break;
			case MarkUtils.REQUEST_CODE_APPLY_RENT_MATCH_CAR:
				// The progress screen opened here gets no list_index, so its result reads -1 and
				// updates no row unless it takes the status-5 or status-8 branch.
				matchCarsPopupWindow.dismiss();
				OrderInfo order = (OrderInfo) data.getExtras().getSerializable(
						"order_info");
				if (order != null) {
					orders.set(selectedIndex, order);
					adapter.notifyDataSetChanged();
					Bundle datas = new Bundle();
					datas.putSerializable("order_info", order);
					ActivitySkipUtil.skipActivityForResult(this,
							OrderProgressActivity.class, MarkUtils.REQUEST_CODE_RENTER_ORDER_HANDLE,
							datas);
				}
				break;
			}
		}
		// Runs for every result code: any "message" extra is shown in the dialog, and the
		// notification is cancelled.
		new_message = (MessageObject) data.getExtras().getSerializable(
				"message");
		if (new_message != null) {
			showMessageDialog(new_message.getMessageText());
			ETApplication.getEtApplication().getNotificationManager()
					.cancel(MessageType.MSG_NOTIFY_ID);
		}
	}
}
