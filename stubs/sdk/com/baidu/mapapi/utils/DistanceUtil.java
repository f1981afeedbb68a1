package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

// Stands in for the Baidu map SDK's DistanceUtil: the great-circle (haversine) distance in metres.
public class DistanceUtil {

	public static double getDistance(LatLng p1, LatLng p2) {
		double lat1 = Math.toRadians(p1.latitude), lat2 = Math.toRadians(p2.latitude);
		double dlat = Math.sin((lat2 - lat1) / 2), dlng = Math.sin(Math.toRadians(p2.longitude - p1.longitude) / 2);
		double h = dlat * dlat + Math.cos(lat1) * Math.cos(lat2) * dlng * dlng;
		return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
	}
}
