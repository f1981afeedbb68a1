package com.baidu.mapapi.map;

import android.os.Bundle;

// Stands in for the Baidu map SDK's Overlay: something drawn on the map, with the extra data given to it.
public class Overlay {

	private Bundle extra_info = null;

	public void setExtraInfo(Bundle extraInfo) {
		extra_info = extraInfo;
	}

	public Bundle getExtraInfo() {
		return extra_info;
	}
}
