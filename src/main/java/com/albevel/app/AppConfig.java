/*
 * Gives one static entry point to the app's default SharedPreferences, where AppContext stores the
 * serialized login record.
 */
package com.albevel.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用程序配置
 */
public class AppConfig {

	/**
	 * 获取应用的SharedPreferences(与PreferenceUtil使用同一个文件)
	 */
	public static SharedPreferences getSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
