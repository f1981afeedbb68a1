package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PlaceTable.Place;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

import java.util.ArrayList;
import java.util.List;

// Stands in for the Baidu search SDK's PoiSearch: finds the places of the place table whose name or
// address holds the keyword, in a city or within a radius (nearest first), one page at a time.
public class PoiSearch {

	private OnGetPoiSearchResultListener listener = null;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		List<Place> places = new ArrayList<Place>();
		for (Place place : PlaceTable.all()) {
			if (place.inCity(option.city)) {
				places.add(place);
			}
		}
		answer(places, option.keyword, option.page_num, option.page_capacity);
		return true;
	}

	public boolean searchNearby(PoiNearbySearchOption option) {
		answer(PlaceTable.near(option.location, option.radius), option.keyword, option.page_num,
				option.page_capacity);
		return true;
	}

	public void destroy() {
		listener = null;
	}

	private void answer(List<Place> places, String keyword, int page, int capacity) {
		final PoiResult result = new PoiResult();
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (Place place : places) {
			if (place.name.contains(keyword) || place.address.contains(keyword)) {
				found.add(place.poi());
			}
		}
		result.total = found.size();
		int from = Math.min(page * capacity, found.size());
		if (from < found.size()) {
			result.error = ERRORNO.NO_ERROR;
			result.pois = new ArrayList<PoiInfo>(found.subList(from, Math.min(from + capacity, found.size())));
		}
		PlaceTable.post(() -> {
			if (listener != null) {
				listener.onGetPoiResult(result);
			}
		});
	}
}
