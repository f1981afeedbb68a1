package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

// Stands in for the Baidu map SDK's MarkerOptions: what a marker is made from.
public final class MarkerOptions extends OverlayOptions {

	private LatLng position;
	private BitmapDescriptor icon;
	int z_index = 0;
	boolean draggable = false;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		z_index = zIndex;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	@Override
	Overlay create() {
		return new Marker(position, icon);
	}
}
