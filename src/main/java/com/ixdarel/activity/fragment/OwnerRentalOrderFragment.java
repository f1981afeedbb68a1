/*
 * Shows the owner's rental orders of one kind (pending when no type is set, "using" or "finish"
 * otherwise) in a pull-to-refresh list, paging them from the HTTP data provider and marking rows
 * with order messages stored on the device. loadDatas builds the adapter over the shared orders
 * and messages lists and requests the first page. refresh_handler replaces the list, and
 * load_more_handler appends one page, turning pull-up off after a short page. Tapping an order
 * opens the handle screen for a result. The result either makes the host activity switch tabs and
 * reload lists, or replaces the tapped row in place.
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
import com.ixdarel.etzuche.activity.OrderOwnerHandleActivity;
import com.ixdarel.etzuche.activity.OwnerRentalOrderActivity;
import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.adapter.OwnerRentVoitureOrderAdapter;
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
import com.ixdarel.etzuche.view.dialog.OrderMessageDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class OwnerRentalOrderFragment extends ETBaseFragment implements
		PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

	@BindView(id = R.id.lv_owner_order)
	private PullToRefreshListView lv_owner_order;
	@BindView(id = R.id.layout_loading)
	private LoadingDataView layout_loading;

	private OwnerRentVoitureOrderAdapter adapter;
	/**
	 * Orders shown by the adapter; the handlers refill this same list in place so the adapter
	 * keeps a valid reference.
	 */
	private List<OrderInfo> orders = null;

	/**
	 * Scratch list holding one load-more page before it is appended to orders.
	 */
	private List<OrderInfo> load_datas = null;

	/**
	 * Next page to request: reset to 1 on refresh and incremented after each successful response,
	 * so after the first refresh it is 2 and a pull-up asks for page 2.
	 */
	private int pages = 1;
	/**
	 * Sent as the "filter" parameter; null means the pending list.
	 */
	private String ORDER_TYPE = null;

	private View empty_view = null;

	private List<MessageObject> messages = null;

	private MessageObject new_messages = null;

	/**
	 * Row of the order last opened; a returned order replaces the entry at this index.
	 */
	private int selectedIndex = -1;

	private OrderMessageDialog message_dialog = null;
	
	/**
	 * Host activity, used to switch tabs and reload the sibling order lists after an order changes
	 * state.
	 */
	private OwnerRentalOrderActivity parent = null;


	public OwnerRentalOrderFragment() {
		super();
	}

	public OwnerRentalOrderFragment(String type) {
		super();
		this.ORDER_TYPE = type;
		// Kept in the arguments too, so a fragment restored after recreation keeps its type.
		Bundle args = new Bundle();
		args.putString("order_type", type);
		setArguments(args);
	}
	
	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		View view = inflater.inflate(R.layout.fragment_order_owner_rental,
				container, false);
		open_message_receiver = true;
		// The argument overrides the field so a fragment rebuilt through the no-argument
		// constructor keeps its order type.
		if (getArguments() != null)
			ORDER_TYPE = getArguments().getString("order_type");
		parent = (OwnerRentalOrderActivity)getActivity();
		return view;
	}

	/**
	 * Inflates the empty-data layout once and reuses it; does nothing if the fragment is no longer
	 * attached to an activity.
	 */
	private void setEmptyDatasView() {
		if (empty_view == null) {
			if (getActivity() == null)
				return;
			empty_view = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_empty_data, null);
		}
		TextView view = (TextView) empty_view.findViewById(R.id.tv_empty_tip);
		Button bt_do = (Button) empty_view.findViewById(R.id.bt_do);
		if (ORDER_TYPE == null) {
			bt_do.setText("亲，您当前没有待处理的订单");
		} else if (ORDER_TYPE.equals("using")) {
			bt_do.setText("亲，您当前没有待正在进行中的订单");
		} else if (ORDER_TYPE.equals("finish")) {
			bt_do.setText("亲，您当前没有已完成的订单");
		}
		bt_do.setVisibility(View.GONE);
		lv_owner_order.setEmptyView(empty_view);
	}

	@Override
	protected void loadDatas() {
		super.loadDatas();
		messages = new ArrayList<MessageObject>();
		lv_owner_order.setOnRefreshListener(this);
		lv_owner_order.setOnItemClickListener(this);
		// 设置PullRefreshListView的下拉标签与刷新时标签
		lv_owner_order.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		lv_owner_order.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"正在刷新...");
		lv_owner_order.getLoadingLayoutProxy(true, false).setReleaseLabel(
				"松开刷新");

		lv_owner_order.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		lv_owner_order.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载更多...");
		lv_owner_order.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"松开加载更多");

		orders = new ArrayList<OrderInfo>();
		adapter = new OwnerRentVoitureOrderAdapter(this, orders, messages);
		lv_owner_order.setAdapter(adapter);
		// The first request uses the refresh handler, so it always asks for page 1.
		requestDatas(refresh_handler);
	}

	@Override
	protected void initWidgets(View parentView) {
		super.initWidgets(parentView);
	}

	/**
	 * Only the refresh handler resets the page to 1; a load-more request sends whatever page the
	 * last success left in pages.
	 */
	private void requestDatas(HttpResponseHandler dataHandler) {
		JSONObject param = new JSONObject();
		if (ORDER_TYPE != null)
			param.put("filter", ORDER_TYPE);
		// 刷新从第一页开始,加载更多取下一页
		if (dataHandler == refresh_handler)
			pages = 1;
		param.put("pageNo", pages);
		// The host must be an ETBaseActivity, since its data provider performs the request.
		ETBaseActivity parent = (ETBaseActivity) getActivity();
		parent.getHttpDataProvider().getOwnerRentVoitureOrdersType(param,
				dataHandler);
	}

	private HttpResponseHandler refresh_handler = new HttpResponseHandler() {

		@Override
		public void failed(int err, String reason) {
			// With nothing loaded yet, the loading view shows a retry prompt; otherwise the old
			// list stays and only the refresh indicator stops.
			if (orders.size() == 0) {
				layout_loading.setFailState("加载数据失败!点击重新加载",
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								layout_loading.setLoadingState("加载数据中...");
								requestDatas(refresh_handler);
							}
						});
			} else {
				lv_owner_order.onRefreshComplete();
			}
		}

		@Override
		public void complete(JSONObject data) {
			System.out.println("订单数据:" + data.toJSONString());
			layout_loading.setSuccessState();
			lv_owner_order.onRefreshComplete();
			lv_owner_order.getLoadingLayoutProxy().setLastUpdatedLabel(
					"上次更新时间:" + CalendarHelper.getCurrentTimes());
			getOrdersFormJSON(data, orders);
			pages++;
			adapter.notifyDataSetChanged();
			int size = orders.size();
			// Pull-up is enabled only when a full page arrived, because a shorter page means
			// nothing remains to load.
			if (size == MarkUtils.REQUEST_PAGE_SIZE)
				lv_owner_order.setMode(PullToRefreshBase.Mode.BOTH);
			// An empty result shows the empty view; otherwise the stored messages are reloaded so
			// the adapter can mark the new rows.
			if (size == 0)
				setEmptyDatasView();
			else
				refreshDatas();
		}
	};

	private HttpResponseHandler load_more_handler = new HttpResponseHandler() {

		@Override
		public void failed(int err, String reason) {
			toastMessage("加载数据失败");
			lv_owner_order.onRefreshComplete();
		}

		@Override
		public void complete(JSONObject data) {
			lv_owner_order.onRefreshComplete();
			if (load_datas == null)
				load_datas = new ArrayList<OrderInfo>();
			getOrdersFormJSON(data, load_datas);
			int size = load_datas.size();
			for (int i = 0; i < size; i++) {
				orders.add(load_datas.get(i));
			}
			pages++;
			adapter.notifyDataSetChanged();
			// The check uses this page's size, not the total: a page shorter than the page size
			// ends paging and leaves only pull-down.
			if (size < MarkUtils.REQUEST_PAGE_SIZE) {
				toastMessage("数据已加载完了");
				lv_owner_order.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		// The pull-to-refresh list counts its header as position 0, so row 0 of orders is clicked
		// index 1.
		int position = index - 1;
		selectedIndex = position;
		if (position >= 0 && position < orders.size()) {
			OrderInfo order = orders.get(position);
			Bundle datas = new Bundle();
			datas.putSerializable("order_info", order);

			ActivitySkipUtil.skipActivityForResult(this,
					OrderOwnerHandleActivity.class,
					MarkUtils.REQUEST_CODE_OWNER_ORDER_HANDLE, datas);
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		pages = 1;
		requestDatas(refresh_handler);
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		requestDatas(load_more_handler);
	}

	/**
	 * Lets code outside the list click set which row the next activity result replaces.
	 */
	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// 清除未读NOTIFY提醒
		if (MessageType.MSG_NOTIFY_TYPE != null
				&& MessageType.MSG_NOTIFY_TYPE
						.equals(MessageType.MSG_OWNER_TAG))
			ETApplication.getEtApplication().getNotificationManager()
					.cancel(MessageType.MSG_NOTIFY_ID);

		// Order messages are loaded only for the pending and "using" lists.
		if (ORDER_TYPE == null || ORDER_TYPE.equals("using")) {
			// 加载订单消息
			refreshDatas();
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stale messages are pruned when the pending or finished list goes to the background.
		if (ORDER_TYPE == null || ORDER_TYPE.equals("finish"))
			handlerOldOrder(orders, messages);
	}

	/**
	 * Fills the shared messages list from the database for the logged-in user. It hands that list
	 * to the adapter only when both messages and orders are non-empty. The DAO is closed whether
	 * or not a user is logged in.
	 */
	private void refreshDatas() {
		MessageDao message_dao = new MessageDao();
		// 加载订单消息
		if (ETApplication.isLogin() && ETApplication.getLoginUserId() != null) {
			message_dao.findMessageByTag(MessageType.MSG_OWNER_TAG,
					ETApplication.getLoginUserId(), messages);
			if (messages.size() > 0 && orders.size() > 0)
				adapter.setOrderMessages(messages);
		}
		message_dao.closeDB();
	}
	
	/**
	 * 将待处理订单消息中，并不存在于待处理订单中,以及处理状态为已取消、已完成、未评价以及无需赔付的消息删除
	 * 
	 * @param order_list
	 *            待处理订单集合
	 * @param msg_list
	 *            消息集合
	 */
	private void handlerOldOrder(List<OrderInfo> order_list,
			List<MessageObject> msg_list) {
		// Deletes a message from the database when no listed order has the message's id. It is
		// also deleted when the matching order's status is one of 9, 7, 8, 6 or 21. The in-memory
		// list is not changed, only the stored rows.
		if (msg_list == null || order_list == null)
			return;
		MessageDao msg_dao = new MessageDao();
		int size = msg_list.size();
		int order_size = order_list.size();
		MessageObject msg = null;
		OrderInfo order_info = null;
		int status = -1;
		for (int i = 0; i < size; i++) {
			msg = msg_list.get(i);
			boolean ishas = false;
			for (int j = 0; j < order_size; j++) {
				order_info = order_list.get(j);
				if (order_info.getOrderId().equals(msg.getMessageId())) {
					Integer order_status = order_info.getStatus();
					// A missing status becomes -1, which keeps the message.
					status = order_status != null ? order_status : -1;
					if (status == 9 || status == 7 || status == 8
							|| status == 6 || status == 21) {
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
	 * Clears the target and refills it from the "entity" array. A missing array leaves the target
	 * empty, while a null json leaves it untouched.
	 */
	private void getOrdersFormJSON(JSONObject json, List<OrderInfo> order_datas) {
		if (json == null || order_datas == null)
			return;
		if (order_datas.size() > 0)
			order_datas.clear();
		JSONArray jsonArray = json.getJSONArray("entity");
		if (jsonArray == null)
			return;
		int size = jsonArray.size();
		for (int i = 0; i < size; i++) {
			OrderInfo value = jsonArray.getObject(i, OrderInfo.class);
			order_datas.add(value);
		}
	}

	/**
	 * 显示自定义消息对话Dialog
	 */
	private void showMessageDialog(String text) {
		// The dialog is built once; its button reloads the list from page 1 behind a loading
		// state.
		if (message_dialog == null) {
			message_dialog = new OrderMessageDialog(getActivity());
			message_dialog.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					layout_loading.setLoadingState("正在加载数据...");
					message_dialog.dismiss();
					requestDatas(refresh_handler);
				}
			});
		}
		
		message_dialog.setMessageText(text);
		// An already visible dialog just gets the new text instead of being shown again.
		if (!message_dialog.isShowing())
			message_dialog.show();
	}

	/**
	 * Reloads from page 1; the host activity calls this when another tab changes this list's
	 * orders.
	 */
	public void refreshOrders() {
		layout_loading.setLoadingState("正在加载数据...");
		requestDatas(refresh_handler);
	}

	@Override
	protected void handlerBroadcast(Intent intent) {
		super.handlerBroadcast(intent);
		new_messages = (MessageObject) intent.getExtras().getSerializable(
				"message");
		// Only the pending and "using" lists react, and only to owner-tagged messages.
		if ((ORDER_TYPE == null || ORDER_TYPE.equals("using"))
				&& new_messages.getMessageTag()
						.equals(MessageType.MSG_OWNER_TAG)) {
			showMessageDialog(new_messages.getMessageText());
			// 取消通知栏消息
			ETApplication.getEtApplication().getNotificationManager()
					.cancel(MessageType.MSG_NOTIFY_ID);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without extras returns here, so the message check at the end is skipped too.
		if (data == null || data.getExtras() == null)
			return;
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == MarkUtils.REQUEST_CODE_OWNER_ORDER_HANDLE) {// 处理订单
				OrderInfo order = (OrderInfo) data.getExtras()
						.getSerializable("order_info");
				if (order != null) {
					// Status 5 on the pending list makes the host activity reload the pending and
					// "using" lists and switch to tab 1. Status 8 on the "using" list makes it
					// reload the "using" and finished lists and switch to tab 2.
					if (Integer.valueOf(5).equals(order.getStatus()) && ORDER_TYPE == null) {
						parent.refreshPendingOrders();
						parent.setCurrentItem(1);
						parent.refreshUsingOrders();
					}else if(Integer.valueOf(8).equals(order.getStatus()) && "using".equals(ORDER_TYPE)){
						parent.setCurrentItem(2);
						parent.refreshUsingOrders();
						parent.refreshFinishedOrders();
					}else{
						// Any other status replaces the row at selectedIndex, which must still
						// point into orders.
						orders.set(selectedIndex, order);
						adapter.notifyDataSetChanged();
					}
				}
			} else if (requestCode == MarkUtils.REQUEST_CODE_ORDER_USER_JUDGE) {// 查看处理订单
				OrderInfo order = (OrderInfo) data.getExtras()
						.getSerializable("order_info");
				if (order != null) {
					orders.set(selectedIndex, order);
					adapter.notifyDataSetChanged();
				}
			}
		}

		// A message carried back in the result is shown whatever the result code was.
		new_messages = (MessageObject) data.getExtras().getSerializable(
				"message");
		if (new_messages != null) {
			showMessageDialog(new_messages.getMessageText());
			// 取消通知栏消息
			ETApplication.getEtApplication().getNotificationManager()
					.cancel(MessageType.MSG_NOTIFY_ID);
		}
	}

}
