package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

// Stands in for the Baidu search SDK's GeoCodeResult: the point of the address asked.
public class GeoCodeResult extends SearchResult {

	LatLng location = null;

	public LatLng getLocation() {
		return location;
	}
}
