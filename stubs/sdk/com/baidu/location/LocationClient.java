/*
 * Reports the property's coordinates unchanged, whatever coordinate type the option names, and
 * ignores the GPS, timeout and product-name settings, which the SDK uses when it takes a fix.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;

import java.util.ArrayList;
import java.util.List;

// Stands in for the Baidu location SDK's LocationClient: reports, on the main looper, the position in
// system property baidu.location ("lat,lng") with the address of the nearest place in the place table;
// without it, a failed fix (TypeCriteriaException).
public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			BDLocation location = locate();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scan_span >= 1000) {
				handler.postDelayed(this, option.scan_span);
			}
		}
	};

	/**
	 * The context is ignored, so no location service is bound, unlike the SDK client.
	 */
	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		requestLocation();
	}

	/** @return 0 已发起，1 服务未启动 */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.removeCallbacks(report);
		handler.post(report);
		return 0;
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	private BDLocation locate() {
		BDLocation location = new BDLocation();
		String setting = System.getProperty("baidu.location");
		if (setting == null) {
			location.loc_type = BDLocation.TypeCriteriaException;
			return location;
		}
		String[] point = setting.split(",");
		location.loc_type = BDLocation.TypeGpsLocation;
		location.latitude = Double.parseDouble(point[0].trim());
		location.longitude = Double.parseDouble(point[1].trim());
		PlaceTable.Place place = option.need_address
				? PlaceTable.nearest(new LatLng(location.latitude, location.longitude)) : null;
		if (place != null) {
			location.province = place.province;
			location.city = place.city;
			location.district = place.district;
			location.street = place.street();
			location.street_number = place.streetNumber();
			location.addr_str = place.province + place.city + place.district + place.address;
		}
		return location;
	}
}
