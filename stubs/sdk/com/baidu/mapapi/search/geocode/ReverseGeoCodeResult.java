package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

// Stands in for the Baidu search SDK's ReverseGeoCodeResult: the address of a point and the places near it.
public class ReverseGeoCodeResult extends SearchResult {

	public static class AddressComponent {
		public String province, city, district, street, streetNumber;
	}

	LatLng location = null;
	AddressComponent address_detail = null;
	List<PoiInfo> poi_list = null;

	public LatLng getLocation() {
		return location;
	}

	public AddressComponent getAddressDetail() {
		return address_detail;
	}

	/** 地点表里没有商圈 */
	public String getBusinessCircle() {
		return "";
	}

	public List<PoiInfo> getPoiList() {
		return poi_list;
	}
}
