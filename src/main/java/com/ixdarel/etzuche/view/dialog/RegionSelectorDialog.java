/*
 * Bottom-anchored dialog that lets the user pick a province, city and district from three linked
 * scroll pickers filled from RegionDao. A tappable line can also fill the pickers from a Baidu
 * location fix. The constructor starts the location client at once, and onCreate fills the pickers
 * with the first province and its first city and district. Picking a province reloads the city and
 * district lists, and picking a city reloads only the districts; each change updates the province,
 * city and couty fields. The location listener stores the reported names and passes them to
 * setSelectPicker, which a tap on the location text also calls.
 */
package com.ixdarel.etzuche.view.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.appdata.RegionDao;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.widget.ScrollerPickerView;

import java.util.ArrayList;
import java.util.List;

public class RegionSelectorDialog extends ETBaseDialog {

	@BindView(id = R.id.tv_dialog_title)
	private TextView tv_dialog_title;

	@BindView(id = R.id.province)
	private ScrollerPickerView wv_province;
	@BindView(id = R.id.city)
	private ScrollerPickerView wv_city;
	@BindView(id = R.id.couty)
	private ScrollerPickerView wv_couty;

	@BindView(click = true, id = R.id.bt_cancel)
	private Button bt_cancel;
	@BindView(click = true, id = R.id.bt_ok)
	private Button bt_ok;

	@BindView(click = true, id = R.id.tv_location_address)
	private TextView tv_location_address;

	/**
	 * Started from the constructor and stopped by LocationListener on its first callback.
	 */
	private LocationClient location_client = null;

	private RegionDao region_dao = null;

	/**
	 * Option lists now shown in each picker; citys and coutys are replaced whenever a higher-level
	 * selection changes.
	 */
	private List<String> provinces;
	private List<String> citys;
	private List<String> coutys;

	/**
	 * Current selection per level, kept in step by the picker listeners and setSelectPicker.
	 */
	private String province = null;
	private String city = null;
	private String couty = null;



	/**
	 * Names from the last location fix; they stay null until a callback brings a non-null
	 * location, and they are reused when the location text is tapped.
	 */
	private String location_province = null;
	private String location_city = null;
	private String location_couty = null;

	public RegionSelectorDialog(Context context) {
		super(context, R.layout.dialog_region_selector);
		// The DAO is created here so that loadDatas in onCreate and the location callback can
		// query it.
		region_dao = new RegionDao();
		// 初始化定位模块

		initLocationClient();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadDatas();
	}

	/**
	 * 加载数据
	 */
	private void loadDatas() {

		citys = new ArrayList<String>();
		coutys = new ArrayList<String>();

		// Cascade: the first province's cities are loaded, then that city's districts, each picker
		// set to index 0 and its text stored as the current selection.
		provinces = region_dao.findAllProvince();
		wv_province.setData(provinces);
		wv_province.setDefault(0);
		province = wv_province.getSelectedText();

		citys = region_dao.findAllCityByProvince(province);
		wv_city.setData(citys);
		wv_city.setDefault(0);
		city = wv_city.getSelectedText();

		coutys = region_dao.findAllRegionByCity(province, city);
		wv_couty.setData(coutys);
		wv_couty.setDefault(0);
		couty = wv_couty.getSelectedText();

		wv_province.setOnSelectListener(new ScrollerPickerView.OnSelectListener() {

			@Override
			public void selecting(int id, String text) {

			}

			@Override
			public void endSelect(int id, String text) {

				province = text;

				citys = region_dao.findAllCityByProvince(province);
				wv_city.setData(citys);
				// When the new province has no cities, city keeps its earlier value and still
				// feeds the district query below.
				if (citys.size() > 0) {
					wv_city.setDefault(0);
					city = wv_city.getSelectedText();
				}
				coutys = region_dao.findAllRegionByCity(province, city);
				wv_couty.setData(coutys);
				if (coutys.size() > 0) {
					wv_couty.setDefault(0);
					couty = wv_couty.getSelectedText();
				}

			}
		});

		wv_city.setOnSelectListener(new ScrollerPickerView.OnSelectListener() {

			@Override
			public void selecting(int id, String text) {

			}

			@Override
			public void endSelect(int id, String text) {

				// Only the district picker depends on the city, so the province picker is left as
				// it is.
				city = text;
				coutys = region_dao.findAllRegionByCity(province, city);
				wv_couty.setData(coutys);
				if (coutys.size() > 0) {
					wv_couty.setDefault(0);
					couty = wv_couty.getSelectedText();
				}
			}
		});

		wv_couty.setOnSelectListener(new ScrollerPickerView.OnSelectListener() {

			@Override
			public void selecting(int id, String text) {

			}

			@Override
			public void endSelect(int id, String text) {

				couty = text;
			}
		});
	}

	/**
	 * 初始化定位模块
	 */
	private void initLocationClient() {
		location_client = new LocationClient(context.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		// Address output is requested because the listener reads province, city and district names
		// from each fix.
		option.setIsNeedAddress(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setOpenGps(true); // 打开gps
		// 设置坐标类型
		option.setCoorType("bd09ll");
		// A scan span of 1000 asks for repeated fixes, but the listener stops the client on its
		// first callback, so only one result is handled.
		option.setScanSpan(1000);
		option.setAddrType("all");
		// 设置定位超时时间
		option.setTimeOut(1000);

		location_client.setLocOption(option);
		location_client.registerLocationListener(new LocationListener());
		location_client.start();
	}

	@SuppressLint("NewApi")
	private void setSelectPicker(String provice_name, String city_name, String couty_name) {
		// Does nothing when no province name is given; otherwise the province picker is placed by
		// name and the city list is rebuilt for it.
		if (provice_name != null && !provice_name.isEmpty()) {

			wv_province.setDefault(provice_name);
			citys = region_dao.findAllCityByProvince(provice_name);
			wv_city.setData(citys);

			// A named city is selected along with its districts, picking the named district or
			// else the first one; with no city name, the first city and its first district are
			// used.
			if (city_name != null && !city_name.isEmpty()) {
				wv_city.setDefault(city_name);

				coutys = region_dao.findAllRegionByCity(provice_name, city_name);
				wv_couty.setData(coutys);
				if (couty_name != null && !couty_name.isEmpty()) {
					wv_couty.setDefault(couty_name);
				} else {
					wv_couty.setDefault(0);
				}
			} else {
				wv_city.setDefault(0);
				coutys = region_dao.findAllRegionByCity(provice_name, wv_city.getSelectedText());
				wv_couty.setData(coutys);
				wv_couty.setDefault(0);
			}
			// Selections are read back from the pickers so the fields match what is displayed.
			province = wv_province.getSelectedText();
			city = wv_city.getSelectedText();
			couty = wv_couty.getSelectedText();
		}
	}

	@Override
	protected void setDialogWindowAttrs() {
		super.setDialogWindowAttrs();
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display d = windowManager.getDefaultDisplay(); // 获取屏幕宽、高

		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		// Pinned to the bottom of the screen at the full display width.
		p.gravity = Gravity.BOTTOM;
		p.width = d.getWidth() * 1; // 宽度设置为屏幕宽度
		window.setAttributes(p); // 设置生效

	}

	/**
	 * 关闭数据库连接
	 */
	public void closeDB() {
		region_dao.closeDB();
	};

	@Override
	public void onClick(View v) {
		// Cancel dismisses; OK leaves dismissal to the caller's listener; the location text
		// re-applies the last fix, which does nothing while location_province is still null.
		if (v.getId() == R.id.bt_cancel) {
			dismiss();
		} else if (v.getId() == R.id.bt_ok) {
			listener.onClick(v);
		} else if (v.getId() == R.id.tv_location_address) {
			setSelectPicker(location_province, location_city, location_couty);
		}

	}

	public void setOkClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Reads straight from the pickers and joins the three names with single spaces, e.g. "A B C".
	 */
	public String getAddressInfo() {
		return wv_province.getSelectedText() + " " + wv_city.getSelectedText() + " "
				+ wv_couty.getSelectedText();
	}

	private class LocationListener implements BDLocationListener {

		@SuppressLint("NewApi")
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stopping on the first callback limits handling to a single fix.
			location_client.stop();

			if (location == null) {

				tv_location_address.setText("定位失败");

			} else {
				// 获取省、市、区
				location_province = location.getProvince();
				location_city = location.getCity();
				location_couty = location.getDistrict();
				tv_location_address.setText(location_province + " " + location_city + " "
						+ location_couty);

				// A fix without a province name leaves the pickers unchanged and replaces the
				// shown address with a not-found message.
				if (location_province != null && !location_province.isEmpty()) {
					setSelectPicker(location_province, location_city, location_couty);

				} else {
					tv_location_address.setText("没有定位到该地址");
				}

			}
		}
	}
}
