package com.baidu.mapapi.map;

// Stands in for the Baidu map SDK's MapStatusUpdateFactory.
public final class MapStatusUpdateFactory {

	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status);
	}
}
