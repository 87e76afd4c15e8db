/*
 * Reads and writes boolean flags in the app's default SharedPreferences.
 */
package com.albevel.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 默认SharedPreferences读写（与AppConfig使用同一文件）
 */
public class PreferenceUtil {

	private SharedPreferences sp;

	public PreferenceUtil(Context context) {
		sp = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		// commit writes synchronously on the calling thread; its success result is dropped.
		sp.edit().putBoolean(key, value).commit();
	}
}
