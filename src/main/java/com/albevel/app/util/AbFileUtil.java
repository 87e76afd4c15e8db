/*
 * Builds directories under an "Albevel" folder on external storage. Each public getter names one
 * subfolder and calls getDir, which creates it on first use.
 */
package com.albevel.app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 应用在SD卡上的目录
 */
public class AbFileUtil {

	/** 应用根目录名 */
	private static final String APP_DIR = "Albevel";

	/**
	 * SD卡是否可用
	 */
	public static boolean isCanUseSD() {
		// True only when the state is exactly MEDIA_MOUNTED, so a read-only mount gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 上传文件目录 */
	public static String getUploadDir(Context context) {
		return getDir("upload");
	}

	/** 录音目录 */
	public static String getTapeDir(Context context) {
		return getDir("tape");
	}

	/** 图片下载（拍照）目录 */
	public static String getImageDownloadDir(Context context) {
		return getDir("image");
	}

	/** 文件下载目录 */
	public static String getFileDownloadDir(Context context) {
		return getDir("download");
	}

	/** 咨询图片目录 */
	public static String getConsultationDir(Context context) {
		return getDir("consultation");
	}

	/** 档案图片目录 */
	public static String getMedicalRecordDir(Context context) {
		return getDir("medicalRecord");
	}

	/**
	 * 获取（不存在则创建）应用根目录下的子目录
	 */
	private static String getDir(String name) {
		// Example: name "tape" gives <external storage>/Albevel/tape, and mkdirs also creates
		// Albevel itself when it is missing.
		File dir = new File(Environment.getExternalStorageDirectory(), APP_DIR + File.separator + name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
