// Stand-in for the AMap 2D map SDK: a marker on the map with its attached object and the info window shown.
package com.amap.api.maps2d.model;

import android.view.View;

public final class Marker {
	private final LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;
	private Object object;
	private View infoWindow;

	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	/** 显示着的信息窗口(没有时为null) */
	public View getInfoWindow() {
		return infoWindow;
	}

	/** 地图点击marker时显示的信息窗口 */
	public void setInfoWindow(View infoWindow) {
		this.infoWindow = infoWindow;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}
}
