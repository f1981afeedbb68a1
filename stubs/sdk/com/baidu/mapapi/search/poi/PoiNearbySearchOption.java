package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

// Stands in for the Baidu search SDK's PoiNearbySearchOption: a keyword within a radius of a point.
public class PoiNearbySearchOption {

	LatLng location = null;
	String keyword = null;
	int page_num = 0;
	int page_capacity = 10;
	int radius = 1000;
	PoiSortType sort_type = null;

	public PoiNearbySearchOption location(LatLng location) {
		this.location = location;
		return this;
	}

	public PoiNearbySearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public PoiNearbySearchOption pageNum(int num) {
		page_num = num;
		return this;
	}

	public PoiNearbySearchOption pageCapacity(int capacity) {
		page_capacity = capacity;
		return this;
	}

	public PoiNearbySearchOption radius(int radius) {
		this.radius = radius;
		return this;
	}

	/**
	 * Never read by this stub's search; Baidu's SDK orders results by it.
	 */
	public PoiNearbySearchOption sortType(PoiSortType type) {
		sort_type = type;
		return this;
	}
}
