package com.baidu.mapapi.map;

// Stands in for the Baidu map SDK's BitmapDescriptor: the icon of a marker, kept as its drawable id.
public final class BitmapDescriptor {

	private final int resource_id;

	BitmapDescriptor(int resource_id) {
		this.resource_id = resource_id;
	}

	public int getResourceId() {
		return resource_id;
	}
}
