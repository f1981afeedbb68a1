package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

// Stands in for the Baidu search SDK's PoiResult: one page of the places found, and how many were found.
public class PoiResult extends SearchResult {

	List<PoiInfo> pois = null;
	int total = 0;

	public List<PoiInfo> getAllPoi() {
		return pois;
	}

	public int getTotalPoiNum() {
		return total;
	}
}
