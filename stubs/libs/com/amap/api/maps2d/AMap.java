// Stand-in for the AMap 2D map SDK: keeps the markers added and the listeners set. Nothing is
// drawn; clickMarker/clickInfoWindow/clickMap fire the listeners the way a tap on the map would, and
// a marker's tap left to the map opens the info window adapter's window on the marker.
package com.amap.api.maps2d;

import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMarkerClickListener onMarkerClickListener;
	private OnMapClickListener onMapClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener onInfoWindowClickListener;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
	}

	/** 地图上的全部marker */
	public List<Marker> getMapScreenMarkers() {
		// Lists markers that are off screen as well, unlike AMap, which returns only those in the
		// current view.
		return new ArrayList<Marker>(markers);
	}

	/**
	 * Ignores the update; AMap moves the camera to it at once.
	 */
	public void moveCamera(CameraUpdate update) {
	}

	public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
		// Calls onFinish straight away with no animation, whereas AMap calls it when the animation
		// ends.
		if (callback != null) callback.onFinish();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	/** 模拟点击marker，返回监听器的结果(没有监听器时为false)；监听器返回false时显示信息窗口 */
	public boolean clickMarker(Marker marker) {
		boolean consumed = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
		if (!consumed && infoWindowAdapter != null) {
			marker.setInfoWindow(infoWindowAdapter.getInfoWindow(marker));
		}
		return consumed;
	}

	/** 模拟点击marker的信息窗口 */
	public void clickInfoWindow(Marker marker) {
		if (onInfoWindowClickListener != null) onInfoWindowClickListener.onInfoWindowClick(marker);
	}

	/** 模拟点击地图空白处 */
	public void clickMap(LatLng point) {
		if (onMapClickListener != null) onMapClickListener.onMapClick(point);
	}
}
