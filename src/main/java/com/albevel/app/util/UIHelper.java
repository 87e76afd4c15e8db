/*
 * Small UI shortcuts: short toasts, a click listener that finishes an activity, and a lookup of
 * which known map packages are installed.
 */
package com.albevel.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 界面帮助类
 */
public class UIHelper {

	/** 支持导航的地图包名：高德、百度、谷歌 */
	private static final List<String> MAP_PACKAGES = Arrays.asList("com.autonavi.minimap",
			"com.baidu.BaiduMap", "com.google.android.apps.maps");

	/**
	 * 弹出Toast消息
	 */
	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * msg is a string resource id here.
	 */
	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 关闭页面的点击事件
	 */
	public static View.OnClickListener finish(final Activity activity) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		};
	}

	/**
	 * 获得已安装的地图软件包名
	 */
	public static List<String> getInstalledMap(Context context) {
		List<String> maps = new ArrayList<String>();
		// Flag 0 requests basic info for every installed package; matches come back in the package
		// manager's order, not the list's order, and the result is empty when none is installed.
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			if (MAP_PACKAGES.contains(info.packageName)) {
				maps.add(info.packageName);
			}
		}
		return maps;
	}
}
