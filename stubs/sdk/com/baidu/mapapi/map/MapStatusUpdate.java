package com.baidu.mapapi.map;

// Stands in for the Baidu map SDK's MapStatusUpdate: the status a map is to take.
public final class MapStatusUpdate {

	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
