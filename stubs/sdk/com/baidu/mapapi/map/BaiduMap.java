/*
 * Renders nothing; a marker click comes only through performMarkerClick, not from taps as in the
 * SDK.
 */
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

// Stands in for the Baidu map SDK's BaiduMap: keeps the overlays, the info window, the map status and
// the listeners; a status set on it reaches the status listener at once.
public class BaiduMap {

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private InfoWindow info_window = null;
	// SDK 的初始状态：北京，12 级
	private MapStatus status = new MapStatus(new LatLng(39.914935, 116.403119), null, 12);
	private OnMapStatusChangeListener status_listener = null;
	private OnMarkerClickListener marker_listener = null;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create();
		overlays.add(overlay);
		return overlay;
	}

	/** 清除所有覆盖物和信息窗 */
	public void clear() {
		overlays.clear();
		hideInfoWindow();
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		info_window = window;
		// The window's view is centered in the map view, ignoring its position and y offset, where
		// the SDK anchors it at that point on the map.
		view.addView(window.view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void hideInfoWindow() {
		if (info_window != null) {
			view.removeView(info_window.view);
			info_window = null;
		}
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.status;
		if (status_listener != null) {
			status_listener.onMapStatusChangeStart(status);
			status_listener.onMapStatusChange(status);
			status_listener.onMapStatusChangeFinish(status);
		}
	}

	public float getMaxZoomLevel() {
		return 21;
	}

	public Projection getProjection() {
		return new Projection(status, view);
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		status_listener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		marker_listener = listener;
	}

	/** 地图上的覆盖物（供测试找到要点的标记） */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** 手指点中标记：交给标记点击监听器 */
	public boolean performMarkerClick(Marker marker) {
		return marker_listener != null && marker_listener.onMarkerClick(marker);
	}
}
