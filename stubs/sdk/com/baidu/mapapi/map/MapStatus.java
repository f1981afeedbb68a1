package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

// Stands in for the Baidu map SDK's MapStatus: the map's center, the screen point it sits under, and zoom.
public final class MapStatus {

	public final LatLng target;
	/** 中心点所在的屏幕位置，为空时是地图视图的中心 */
	public final Point targetScreen;
	public final float zoom;

	MapStatus(LatLng target, Point targetScreen, float zoom) {
		this.target = target;
		this.targetScreen = targetScreen;
		this.zoom = zoom;
	}

	public static final class Builder {
		private LatLng target = null;
		private Point target_screen = null;
		private float zoom = 12;

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder targetScreen(Point point) {
			target_screen = point == null ? null : new Point(point);
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(target, target_screen, zoom);
		}
	}
}
