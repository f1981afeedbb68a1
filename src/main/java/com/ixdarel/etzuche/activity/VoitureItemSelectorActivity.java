/*
 * One list screen reused for several car attributes, chosen by the "voiture_item_type" extra.
 * Series and styles are fetched over HTTP by the passed bean's id. Gearbox, displacement and
 * mileage options come from string-array resources, and years are the current year and the nine
 * before it. In series mode, a tap on a series with a non-zero id records it in voiture_brands and
 * opens another instance of this screen in style mode; that result adds the style, and the
 * combined JSON is returned as "json_string". In other modes a tap returns the tapped item under
 * "voiture_item" at once.
 */
package com.ixdarel.etzuche.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdarel.etzuche.R;
import com.ixdarel.etzuche.adapter.VoitureTextItemAdapter;
import com.ixdarel.etzuche.entity.Voiture;
import com.ixdarel.etzuche.entity.VoitureInfoItemBean;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.MarkUtils;
import com.ixdarel.etzuche.view.LoadingDataView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 车辆信息选项列表界面
 */
public class VoitureItemSelectorActivity extends ETBaseActivity implements
		AdapterView.OnItemClickListener {

	@BindView(id = R.id.listview)
	private ListView list_view;
	@BindView(id = R.id.layout_loading)
	private LoadingDataView layout_loading;
	private List<VoitureInfoItemBean> datas;
	private VoitureTextItemAdapter adapter;
	private VoitureInfoItemBean bean;
	/**
	 * Created only in series mode; it collects the chosen "series" and then "style" for the
	 * result.
	 */
	private JSONObject voiture_brands;
	// 用于区分显示数据的类型
	private int select_type;

	private Voiture voiture;

	/**
	 * Fills the list from the "cars" array and shows an empty-state message when that array gave
	 * no rows.
	 */
	private HttpResponseHandler style_handler = new HttpResponseHandler() {

		@Override
		public void failed(int err, String reason) {
			layout_loading.setFailState("加载失败", null);
		}

		@Override
		public void complete(JSONObject data) {
			System.out.println(data.toJSONString());

			datas = new ArrayList<VoitureInfoItemBean>();
			// 车型
			getDatasFromJson(data, "cars", datas);

			adapter = new VoitureTextItemAdapter(
					VoitureItemSelectorActivity.this, datas);
			list_view.setAdapter(adapter);
			if (datas.size() == 0) {
				layout_loading.setEmptyResultState("抱歉，系统暂无该车辆信息");
			} else {
				layout_loading.setSuccessState();
			}
		}
	};

	/**
	 * Fills the list from the "carset" array; unlike the style handler it has no empty-state
	 * message.
	 */
	private HttpResponseHandler series_handler = new HttpResponseHandler() {

		@Override
		public void failed(int err, String reason) {
			layout_loading.setFailState("加载失败", null);
		}

		@Override
		public void complete(JSONObject data) {
			layout_loading.setSuccessState();
			System.out.println("车系:" + data.toJSONString());

			datas = new ArrayList<VoitureInfoItemBean>();
			// 车系
			getDatasFromJson(data, "carset", datas);
			adapter = new VoitureTextItemAdapter(
					VoitureItemSelectorActivity.this, datas);
			list_view.setAdapter(adapter);
		}
	};

	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_voiture_item_list);

	}

	@Override
	public void loadDatas() {

		Bundle data = getIntent().getExtras();
		if (data != null) {
			// Bundle.getInt gives 0 when the key is absent; getDatasByType then falls to its
			// default case unless 0 is one of the mode constants.
			select_type = data.getInt("voiture_item_type");
			getDatasByType(select_type, data);
		}
	}

	@Override
	public void initWidget() {
		list_view.setOnItemClickListener(this);
	}

	@Override
	public void handleMsg(Message msg) {
	}

	@Override
	protected void handleLoginRequest(int resultCode, Intent data) {
		super.handleLoginRequest(resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			layout_loading.setLoadingState("加载数据中...");
			loadDatas();
		} else {
			ActivitySkipUtil.skipMainActivity(this);
		}
	}

	private void getDatasByType(int type, Bundle data) {
		switch (type) {
		case MarkUtils.DATA_VALUE_VOITURE_ITEM_STYLE:
			bean = (VoitureInfoItemBean) data.getSerializable("voiture_item");
			System.out.println("id:" + bean.getId());
			layout_loading.setVisibility(View.VISIBLE);
			setActionBarTitle(bean.getName());
			httpDataProvider.getVoitureStyleById(bean.getId(), style_handler);
			break;
		case MarkUtils.DATA_VALUE_VOITURE_ITEM_SERIES:
			bean = (VoitureInfoItemBean) data.getSerializable("voiture_item");
			layout_loading.setVisibility(View.VISIBLE);
			httpDataProvider.getVoitureSeriesById(bean.getId(), series_handler);
			setActionBarTitle(bean.getName());
			// A fresh JSON holder for each series load, later filled in by onItemClick and
			// onActivityResult.
			voiture_brands = new JSONObject();
			break;
		case MarkUtils.DATA_VALUE_VOITURE_ITEM_GEARBOX:
			setActionBarTitle("变速箱");

			// The currently chosen value, passed in by the caller, which the adapter marks through
			// setSelectedText.
			String selected_text = data.getString("string_value");

			datas = new ArrayList<VoitureInfoItemBean>();
			String[] arrays = getResources().getStringArray(
					R.array.voiture_gearbox);
			getDatasFormStringArray(arrays, datas);

			adapter = new VoitureTextItemAdapter(
					VoitureItemSelectorActivity.this, datas);
			adapter.setSelectedText(selected_text);
			list_view.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			break;
		case MarkUtils.DATA_VALUE_VOITURE_ITEM_OUTPUT:
			setActionBarTitle("排量");
			selected_text = data.getString("string_value");

			datas = new ArrayList<VoitureInfoItemBean>();
			arrays = getResources().getStringArray(R.array.voiture_output);
			getDatasFormStringArray(arrays, datas);

			adapter = new VoitureTextItemAdapter(
					VoitureItemSelectorActivity.this, datas);
			adapter.setSelectedText(selected_text);
			list_view.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			break;
		case MarkUtils.DATA_VALUE_VOITURE_ITEM_YEAR:
			setActionBarTitle("注册年份");

			selected_text = data.getString("string_value");

			datas = new ArrayList<VoitureInfoItemBean>();

			getVoitureYears(datas);

			adapter = new VoitureTextItemAdapter(
					VoitureItemSelectorActivity.this, datas);
			adapter.setSelectedText(selected_text);
			list_view.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			break;

		case MarkUtils.DATA_VALUE_VOITURE_ITEM_MILEAGES:
			setActionBarTitle("里程");
			selected_text = data.getString("string_value");

			datas = new ArrayList<VoitureInfoItemBean>();
			arrays = getResources().getStringArray(R.array.voiture_travelkm_array);
			getDatasFormStringArray(arrays, datas);

			adapter = new VoitureTextItemAdapter(this, datas);
			adapter.setSelectedText(selected_text);
			list_view.setAdapter(adapter);
			break;

		default:
			break;
		}
	}

	/**
	 * Each string becomes a bean that has only a name set.
	 */
	private void getDatasFormStringArray(String[] array,
			List<VoitureInfoItemBean> list_datas) {

		if (list_datas == null || list_datas == null) {
			return;
		}
		for (int i = 0; i < array.length; i++) {
			VoitureInfoItemBean info = new VoitureInfoItemBean();
			info.setName(array[i]);
			list_datas.add(info);
		}
	}

	/**
	 * Fills the passed list in place with beans that fastjson maps from each element of the array
	 * under the given key; a missing key adds nothing.
	 */
	private void getDatasFromJson(JSONObject obj, String id,
			List<VoitureInfoItemBean> list_datas) {
		if (obj == null) {
			return;
		}

		if (list_datas == null) {
			list_datas = new ArrayList<VoitureInfoItemBean>();
		}

		JSONArray jsonArray = obj.getJSONArray(id);

		if (jsonArray != null) {
			int size = jsonArray.size();
			for (int i = 0; i < size; i++) {

				VoitureInfoItemBean info = jsonArray.getObject(i,
						VoitureInfoItemBean.class);
				list_datas.add(info);
			}
		}
	}

	/*
	 * 获取年份
	 */
	@SuppressWarnings("deprecation")
	private void getVoitureYears(List<VoitureInfoItemBean> list_datas) {
		
		if(list_datas==null){
			return;
		}
		
		Date date = new Date();
		// Date.getYear counts years since 1900. For a value y, the loop adds names from y + 1900
		// down to y + 1891, ten entries with the newest first.
		int dateYear = date.getYear();

		for (int i = dateYear; i > dateYear - 10; i--) {
			VoitureInfoItemBean info = new VoitureInfoItemBean();
			info.setName((i + 1900) + "");
			list_datas.add(info);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case MarkUtils.REQUEST_CODE_SHARE_CAR_SELECT_STYLE:
			// Adds the chosen style, then stores the JSON as a string under "json_string" in the
			// returned intent. The brand screen reads it back with getString and adds the brand.
			if (resultCode == Activity.RESULT_OK && data != null) {

				VoitureInfoItemBean info = (VoitureInfoItemBean) data
						.getExtras().getSerializable("voiture_item");
				voiture_brands.put("style", info);
				System.out.println("JSON数据:" + voiture_brands.toJSONString());
				Bundle datas = new Bundle();
				datas.putSerializable("json_string",
						voiture_brands.toJSONString());
				data.putExtras(datas);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index,
			long id) {
		// datas is the list the current adapter was built from, so the tapped index addresses it
		// directly.
		VoitureInfoItemBean info = datas.get(index);
		Bundle data = new Bundle();
		data.putSerializable("voiture_item", info);
		if (select_type == MarkUtils.DATA_VALUE_VOITURE_ITEM_SERIES) {
			// In series mode a row whose id is 0 is ignored; any other row leads on to the style
			// list.
			if (info.getId() != 0) {

				if (voiture_brands != null) {
					voiture_brands.put("series", info);
				}
				data.putInt("voiture_item_type", MarkUtils.DATA_VALUE_VOITURE_ITEM_STYLE);
				ActivitySkipUtil.skipActivityForResult(this,
						VoitureItemSelectorActivity.class,
						MarkUtils.REQUEST_CODE_SHARE_CAR_SELECT_STYLE, data);
			}
		} else {

			// In every mode except series, including style, the tapped item goes back at once in
			// the intent that launched this screen.
			Intent intent = getIntent();
			intent.putExtras(data);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
}
