// Stand-in for the AMap 2D map SDK: a marker on the map with its attached object.
package com.amap.api.maps2d.model;

public final class Marker {
	private final LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;
	private Object object;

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

	/** 不绘制信息窗口，无事可做 */
	public void hideInfoWindow() {
	}
}
