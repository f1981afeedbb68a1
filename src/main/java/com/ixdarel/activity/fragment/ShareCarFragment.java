/*
 * Lists the cars the logged-in user shares in a pull-to-refresh list, with a footer row that opens
 * the add-car screen. onStart requests the list for the current user id through the activity's
 * data provider. The shared response_handler then refills the voitures list that the adapter also
 * reads. Pull-to-refresh, refreshDatas, the retry button and activity results all re-run that same
 * request. The handler chooses its failure UI by whether the loading view is still showing;
 * tapping a car opens its share progress screen, and the footer or empty-data button opens the
 * share screen.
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
import com.ixdarel.etzuche.activity.MainActivity;
import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.activity.VoitureShareActivity;
import com.ixdarel.etzuche.activity.VoitureShareProgressActivity;
import com.ixdarel.etzuche.adapter.ShareCarItemAdapter;
import com.ixdarel.etzuche.entity.Voiture;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.MarkUtils;
import com.ixdarel.etzuche.utils.CalendarHelper;
import com.ixdarel.etzuche.view.LoadingDataView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 共享车辆页面
 */
public class ShareCarFragment extends ETBaseFragment implements
		PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener
{
	@BindView(id = R.id.lv_car_list)
	private PullToRefreshListView lv_car_list;
	@BindView(id = R.id.loading_view)
	private LoadingDataView load_view;

	private ShareCarItemAdapter adapter = null;
	/**
	 * The adapter is given this same list instance in loadDatas, and getCarListFromJson refills it
	 * in place, so notifyDataSetChanged is enough to show new data.
	 */
	private ArrayList<Voiture> voitures;

	// 用户ID
	private String uid = null;

	/** 添加车辆视图 */
	private View add_voiture_view = null;

	/** 选中车辆索引 */
	private int selectedIndex = -1;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle)
	{
		View view = inflater.inflate(R.layout.fragment_share_cars, container,
				false);
		return view;
	}

	@Override
	protected void initWidgets(View parentView)
	{
		super.initWidgets(parentView);
		setActionBarTitle("共享车辆");
		setActionBarLeft(false);
		setActionBarRight(true, R.drawable.add);

		add_voiture_view = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_footer_add_voiture, null);
		// The footer becomes the last row of the list, and onItemClick treats any position past
		// the cars as a tap on it.
		lv_car_list.getRefreshableView().addFooterView(add_voiture_view);
	}

	@Override
	protected void loadDatas()
	{
		lv_car_list.setOnRefreshListener(this);
		lv_car_list.setOnItemClickListener(this);
		lv_car_list.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		lv_car_list.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"正在刷新...");
		lv_car_list.getLoadingLayoutProxy(true, false).setReleaseLabel("松开刷新");

		// The list and adapter are created empty here; nothing is fetched until onStart has a user
		// id.
		voitures = new ArrayList<Voiture>();
		adapter = new ShareCarItemAdapter(getActivity(), voitures);
		lv_car_list.getRefreshableView().setAdapter(adapter);
	}

	/**
	 * 获取用户共享的所有车辆
	 */
	private void getShareVoitures(String uid)
	{
		JSONObject paramObj = new JSONObject();
		paramObj.put("mid", uid);
		((ETBaseActivity) getActivity()).getHttpDataProvider()
				.getOwnerVoitures(paramObj, response_handler);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Only a new or changed user id triggers a reload, so returning with the same user keeps
		// the current list. When logged out or without an id, the main activity is switched to the
		// search-cars tab instead.
		if (ETApplication.isLogin())
		{
			// 获取用户ID
			String id = ETApplication.getLoginUserId();
			if (id != null)
			{
				if (uid == null)
				{
					uid = id;
					load_view.setLoadingState("加载数据中...");
					getShareVoitures(uid);
				}
				else
				{
					if (!id.equals(uid))
					{
						uid = id;
						load_view.setLoadingState("加载数据中...");
						getShareVoitures(uid);
					}
				}
			}
			else
			{
				((MainActivity) getActivity())
						.setSelectedTab(R.id.rb_search_cars);
			}
		}
		else
		{
			((MainActivity) getActivity()).setSelectedTab(R.id.rb_search_cars);
		}
	}

	/**
	 * 从JSON中获取车辆
	 * 
	 * @param json
	 */
	private void getCarListFromJson(final JSONObject json,
			ArrayList<Voiture> share_cars)
	{
		// Null input leaves the list untouched. Otherwise the list is cleared first, so a reply
		// without an "entity" array leaves it empty rather than showing old cars.
		if (json == null || share_cars == null)
			return;

		// 清空集合内容
		if (share_cars.size() > 0)
			share_cars.clear();

		JSONArray jsonArray = json.getJSONArray("entity");
		if (jsonArray == null)
			return;

		int size = jsonArray.size();
		for (int i = 0; i < size; i++)
		{
			// Each array element is mapped onto a Voiture by fastjson and appended in server
			// order.
			Voiture obj = jsonArray.getObject(i, Voiture.class);
			share_cars.add(obj);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView)
	{
		// A request goes out only after onStart has stored a user id.
		if (uid != null)
			getShareVoitures(uid);
	}

	/**
	 * 刷新数据
	 */
	public void refreshDatas()
	{
		if (uid != null)
		{
			load_view.setLoadingState("加载数据中...");
			getShareVoitures(uid);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int index,
			long id)
	{
		// Positions are shifted by one before indexing. With three cars, positions 1 to 3 map to
		// voitures 0 to 2, while position 4 (the footer row) fails the size check and goes to
		// next().
		selectedIndex = index - 1;// 标注选中的位置
		if ((index - 1) < voitures.size())
		{
			Voiture voiture = voitures.get(index - 1);
			// 选择车辆
			Bundle data = new Bundle();
			// A null entry in the list makes the tap do nothing.
			if (voiture != null)
			{
				data.putInt("VOITURE_ID", voiture.getCid());
				ActivitySkipUtil.skipActivityForResult(ShareCarFragment.this,
						VoitureShareProgressActivity.class,
						MarkUtils.REQUEST_CODE_MODIFY_SHARE_CAR, data);
			}
		}
		else
		{
			// 添加车辆
			next();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		// Request code 7 matches the launch in onItemClick. The list is reloaded, since the server
		// may have changed the car (its verification) beyond the returned copy.
		case MarkUtils.REQUEST_CODE_MODIFY_SHARE_CAR:// 选择车辆
			// Only RESULT_OK reloads. No loading state is set here, so a failed reload shows a
			// toast if the loading view is already gone.
			if (resultCode == Activity.RESULT_OK)
			{
				// 更新车辆列表
				getShareVoitures(ETApplication.getLoginUserId());
			}
			break;
		case MarkUtils.REQUEST_CODE_SHARE_CAR:// 添加车辆
			if (resultCode == Activity.RESULT_OK)
			{
				// 重新刷新数据
				load_view.setLoadingState("加载数据中...");
				// The id is read fresh from the application rather than taken from uid.
				if (ETApplication.isLogin())
				{
					String id = ETApplication.getLoginUserId();
					getShareVoitures(id);
				}
			}
			break;
		}
	}

	/**
	 * One handler serves every request this fragment makes, and its callbacks update the views
	 * directly.
	 */
	private HttpResponseHandler response_handler = new HttpResponseHandler()
	{

		@Override
		public void failed(int err, String reason)
		{
			lv_car_list.onRefreshComplete();

			// GONE means the list was already showing (pull-to-refresh or a reload after a
			// result), so only a toast appears. VISIBLE means the first load failed, so the
			// loading view becomes a tap-to-retry panel.
			if (load_view.getVisibility() == View.GONE)
			{
				toastMessage("刷新失败");
			}
			else if (load_view.getVisibility() == View.VISIBLE)
			{
				load_view.setFailState("加载数据失败，点击重新加载",
						new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								load_view.setLoadingState("正在加载数据...");
								getShareVoitures(ETApplication.getLoginUserId());
							}
						});
			}

			// Clearing uid when logged out makes the next onStart treat any user as new and
			// reload.
			if (!ETApplication.isLogin())
			{
				uid = null;
			}
		}

		@Override
		public void complete(final JSONObject data)
		{
			load_view.setSuccessState();
			lv_car_list.onRefreshComplete();

			// 更新最后刷新时间
			lv_car_list.getLoadingLayoutProxy(true, false)
					.setLastUpdatedLabel(
							"上次刷新:" + CalendarHelper.getCurrentTime());

			// 更新车辆列表
			getCarListFromJson(data, voitures);
			// With no cars, the empty tip is set as the list's empty view as well.
			if (voitures.size() <= 0)
			{
				// Both branches notify the adapter; the empty case also installs the share-a-car
				// tip.
				adapter.notifyDataSetChanged();
				setEmptyDataTip();
			}
			else
			{
				adapter.notifyDataSetChanged();
			}
		}

	};

	/** 显示无数据提示 */
	private void setEmptyDataTip()
	{
		// getActivity is null once the fragment is detached, and then no tip is built.
		if (getActivity() != null)
		{
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_empty_data, null);
			final TextView tv_tip = (TextView) view
					.findViewById(R.id.tv_empty_tip);
			Button bt_do = (Button) view.findViewById(R.id.bt_do);

			tv_tip.setText("亲，您还没有共享过车辆，点击共享车辆");
			bt_do.setText("共享车辆");
			bt_do.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					next();
				}
			});

			lv_car_list.setEmptyView(view);
		}
	}

	/**
	 * 共享车辆
	 */
	@Override
	protected void next()
	{
		// The REQUEST_CODE_SHARE_CAR result comes back through onActivityResult, which reloads the
		// list with a loading state.
		ActivitySkipUtil.skipActivityForResult(ShareCarFragment.this,
				VoitureShareActivity.class, MarkUtils.REQUEST_CODE_SHARE_CAR,
				null);
	}

	/**
	 * 共享车辆
	 */
	public void shareVoiture()
	{
		// Public wrapper around next() for callers outside this fragment.
		next();
	}
}
