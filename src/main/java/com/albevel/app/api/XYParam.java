/*
 * Turns a location into longitude x and latitude y strings for request JSON; with a null location
 * both stay null.
 */
package com.albevel.app.api;

import com.amap.api.location.AMapLocation;

/**
 * 用户坐标参数,序列化为 {"x":经度,"y":纬度};没有定位时为 {}
 */
public class XYParam {

	private String x;
	private String y;

	public XYParam(AMapLocation location) {
		if (location != null) {
			x = location.getLongitude() + "";
			y = location.getLatitude() + "";
		}
	}

	public String getX() {
		return x;
	}

	public String getY() {
		return y;
	}
}
