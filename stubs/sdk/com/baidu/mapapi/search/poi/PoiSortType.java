package com.baidu.mapapi.search.poi;

// Stands in for the Baidu search SDK's PoiSortType.
public enum PoiSortType {
	distance_from_near_to_far
}
