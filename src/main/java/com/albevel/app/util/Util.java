/*
 * Reads the screen width in pixels from the display metrics.
 */
package com.albevel.app.util;

import android.content.Context;

public class Util {

	/**
	 * 屏幕宽度(px)
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
