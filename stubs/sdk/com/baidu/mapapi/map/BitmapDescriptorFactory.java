package com.baidu.mapapi.map;

// Stands in for the Baidu map SDK's BitmapDescriptorFactory.
public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resource_id) {
		return new BitmapDescriptor(resource_id);
	}
}
