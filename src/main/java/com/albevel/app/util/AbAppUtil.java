/*
 * Checks whether a package is installed and hands an APK file to the system installer.
 */
package com.albevel.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * 应用安装相关
 */
public class AbAppUtil {

	/**
	 * 判断应用是否已安装
	 */
	public static boolean isApkInstalled(Context context, String packageName) {
		try {
			// Flags 0 asks for no extra info. The lookup is used only to see whether it throws
			// NameNotFoundException.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 安装apk文件
	 */
	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed when the context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
