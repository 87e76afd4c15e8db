// Stand-in for the AMap 2D map SDK: what a marker is built from.
package com.amap.api.maps2d.model;

public final class MarkerOptions {
	LatLng position;
	String title;
	String snippet;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/** 锚点只影响绘制，这里不保存 */
	public MarkerOptions anchor(float u, float v) {
		return this;
	}
}
