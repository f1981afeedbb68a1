package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

// Stands in for the Baidu map SDK's InfoWindow: a view shown over the map at a point.
public class InfoWindow {

	final View view;
	final LatLng position;
	final int y_offset;

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
		this.position = position;
		this.y_offset = yOffset;
	}
}
