package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PlaceTable.Place;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

import java.util.ArrayList;

// Stands in for the Baidu search SDK's GeoCoder: answers from the place table. Geocoding finds the first
// place in the city whose name or address holds the address asked, or whose name the address holds;
// reverse geocoding gives the address of the nearest place and the places within 1 km.
public class GeoCoder {

	private OnGetGeoCoderResultListener listener = null;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		final GeoCodeResult result = new GeoCodeResult();
		for (Place place : PlaceTable.all()) {
			if (place.inCity(option.city) && (place.name.contains(option.address)
					|| place.address.contains(option.address) || option.address.contains(place.name))) {
				result.error = ERRORNO.NO_ERROR;
				result.location = place.location;
				break;
			}
		}
		PlaceTable.post(() -> {
			if (listener != null) {
				listener.onGetGeoCodeResult(result);
			}
		});
		return true;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		Place place = PlaceTable.nearest(option.location);
		if (place != null) {
			result.error = ERRORNO.NO_ERROR;
			result.location = option.location;
			ReverseGeoCodeResult.AddressComponent address = new ReverseGeoCodeResult.AddressComponent();
			address.province = place.province;
			address.city = place.city;
			address.district = place.district;
			address.street = place.street();
			address.streetNumber = place.streetNumber();
			result.address_detail = address;
			result.poi_list = new ArrayList<PoiInfo>();
			for (Place near : PlaceTable.near(option.location, 1000)) {
				result.poi_list.add(near.poi());
			}
		}
		PlaceTable.post(() -> {
			if (listener != null) {
				listener.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}

	/** 销毁后不再回调 */
	public void destroy() {
		listener = null;
	}
}
