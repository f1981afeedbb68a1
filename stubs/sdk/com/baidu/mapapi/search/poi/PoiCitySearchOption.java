package com.baidu.mapapi.search.poi;

// Stands in for the Baidu search SDK's PoiCitySearchOption: a keyword in a city, and the page wanted.
public class PoiCitySearchOption {

	String city = null;
	String keyword = null;
	int page_num = 0;
	int page_capacity = 10;

	public PoiCitySearchOption city(String city) {
		this.city = city;
		return this;
	}

	public PoiCitySearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public PoiCitySearchOption pageNum(int num) {
		page_num = num;
		return this;
	}

	public PoiCitySearchOption pageCapacity(int capacity) {
		page_capacity = capacity;
		return this;
	}
}
