package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

// Stands in for the Baidu map SDK's Projection: screen points to coordinates, Mercator at the map's zoom
// (256 << zoom pixels round the world), the status target lying under its target screen point.
public final class Projection {

	private final MapStatus status;
	private final View view;

	Projection(MapStatus status, View view) {
		this.status = status;
		this.view = view;
	}

	public LatLng fromScreenLocation(Point point) {
		double size = 256 * Math.pow(2, status.zoom);
		Point anchor = status.targetScreen != null ? status.targetScreen
				: new Point(view.getWidth() / 2, view.getHeight() / 2);
		double lat = Math.toRadians(status.target.latitude);
		double x = (status.target.longitude + 180) / 360 + (point.x - anchor.x) / size;
		double y = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 + (point.y - anchor.y) / size;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
	}
}
