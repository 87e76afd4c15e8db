// Stand-in for the AMap 2D map SDK: a camera move; the stand-in map has no camera to move.
package com.amap.api.maps2d;

public final class CameraUpdate {
	CameraUpdate() {
	}
}
