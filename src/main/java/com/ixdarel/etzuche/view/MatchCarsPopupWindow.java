/*
 * A full-screen popup, hosted by a fragment, that requests the cars matching an order's car id and
 * time span and lists them. loadCars sends the request through the host activity's data provider.
 * Its callback refills the cars list in place, and the adapter reads that same list. The callback
 * then shows the list, or an empty or failed state in the loading panel. Tapping a car opens its
 * detail screen for a result, and the back button finishes the host activity.
 */
package com.ixdarel.etzuche.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdarel.etzuche.activity.ETBaseActivity;
import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.activity.VoitureInfoActivity;
import com.ixdarel.etzuche.adapter.SearchCarsAdapter;
import com.ixdarel.etzuche.entity.OrderInfo;
import com.ixdarel.etzuche.entity.Voiture;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.MarkUtils;

import java.util.ArrayList;

public class MatchCarsPopupWindow extends PopupWindow implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Fragment fragment = null;
	private ListView carsListView;
	private Button btBackIndex;
	private LoadingDataView loadView = null;
	private SearchCarsAdapter adapter;
	private ArrayList<Voiture> cars;
	private OrderInfo order = null;

	public MatchCarsPopupWindow(Fragment fragment) {
		this.fragment = fragment;
		LayoutInflater inflater = (LayoutInflater) fragment.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_recommend_cars, null);
		carsListView = (ListView) view.findViewById(R.id.lv_cars);
		btBackIndex = (Button) view.findViewById(R.id.bt_go_index);
		btBackIndex.setOnClickListener(this);
		loadView = (LoadingDataView) view
				.findViewById(R.id.pop_layout_loading);

		cars = new ArrayList<Voiture>();

		adapter = new SearchCarsAdapter(fragment.getActivity(), cars);

		carsListView.setAdapter(adapter);
		carsListView.setOnItemClickListener(this);

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		setFocusable(false);
		setOutsideTouchable(true);
		// Alpha 0xB0 is 176 of 255, so the backdrop is roughly 69% opaque black.
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		setBackgroundDrawable(dw);
	}

	public void loadCars(final OrderInfo orderInfo) {
		this.order = orderInfo;
		// The loading look is set only when the panel is hidden. If a failure or empty message is
		// already showing, it stays until the response arrives.
		if (loadView.getVisibility() != View.VISIBLE) {
			loadView.setLoadingState("加载数据中...");
			carsListView.setVisibility(View.GONE);
		}
		JSONObject json = new JSONObject();
		json.put("cid", orderInfo.getCid());
		json.put("startTime", orderInfo.getStartTime());
		json.put("endTime", orderInfo.getEndTime());
		ETBaseActivity parent = (ETBaseActivity) fragment.getActivity();
		parent.getHttpDataProvider().getMatchCars(json,
				new HttpResponseHandler() {
					@Override
					public void failed(int code, String message) {
						loadView.setFailState("加载数据失败", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadCars(orderInfo);
								loadView.setLoadingState("加载数据...");
							}
						});
					}

					@Override
					public void complete(JSONObject data) {
						loadView.setSuccessState();

						System.out.println("推荐列表:" + data.toJSONString());
						// This refills the same list instance the adapter was built with, so
						// notifyDataSetChanged is enough to show the new rows.
						getCarDatasFormJson(data, cars);
						if (cars.size() <= 0) {
							carsListView.setVisibility(View.GONE);
							loadView.setEmptyResultState("暂无推荐的车辆");
						} else {
							carsListView.setVisibility(View.VISIBLE);
							adapter.notifyDataSetChanged();
						}
					}
				});
		
	}

	/**
	 * Clears the target list, then appends each element of the "entity" array, mapped to Voiture
	 * by fastjson. A null json or list returns before clearing and leaves the list as it was. A
	 * missing array leaves the list empty.
	 */
	private void getCarDatasFormJson(JSONObject json,
			ArrayList<Voiture> voiture_lists) {
		if (json == null || voiture_lists == null)
			return;
		if (voiture_lists.size() > 0) {
			voiture_lists.clear();
		}
		JSONArray jsonArray = json.getJSONArray("entity");
		if (jsonArray == null)
			return;
		for (int i = 0; i < jsonArray.size(); i++) {
			Voiture object = jsonArray.getObject(i, Voiture.class);
			voiture_lists.add(object);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_go_index: // 返回首页
			// Marks the host activity's result as OK and finishes it before dismissing the popup.
			Activity parent = fragment.getActivity();
			parent.setResult(Activity.RESULT_OK);
			parent.finish();
			dismiss();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes cars directly. No header views are added here, so rows line up with
		// list entries.
		Voiture voiture = cars.get(position);

		Bundle data = new Bundle();
		data.putInt("VOITURE_ID", voiture.getCid());
		// The order passed on is the one from the latest loadCars call.
		data.putSerializable("order_info", order);
		ActivitySkipUtil.skipActivityForResult(fragment,
				VoitureInfoActivity.class,
				MarkUtils.REQUEST_CODE_APPLY_RENT_MATCH_CAR, data);
	}
}
