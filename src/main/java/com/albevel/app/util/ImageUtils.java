/*
 * Decodes, downsamples and saves images: upload copies are sampled to about 1280 px on the long
 * side and saved at quality 80 under a timestamp name in a target directory, and BitmapManager
 * uses the same sampler for thumbnails.
 */
package com.albevel.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 图片工具类
 */
public class ImageUtils {

	/** 上传图片的最大边长 */
	private static final int UPLOAD_MAX_SIDE = 1280;
	/** 上传图片的压缩质量 */
	private static final int UPLOAD_QUALITY = 80;

	/**
	 * 读取资源图片
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * 保存图片到指定路径，扩展名为png时存为PNG，否则存为JPEG
	 */
	public static void saveBackgroundImage(Context ctx, String filePath, Bitmap bitmap, int quality)
			throws IOException {
		FileOutputStream fos = new FileOutputStream(filePath);
		try {
			// The .png check ignores case; every other extension, including none, is saved as
			// JPEG.
			Bitmap.CompressFormat format = filePath.toLowerCase().endsWith(".png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			bitmap.compress(format, quality, fos);
			fos.flush();
		} finally {
			// Closed in finally so the stream is released even when compress or flush throws.
			fos.close();
		}
	}

	/**
	 * 以当前时间生成临时文件名（不含扩展名）
	 */
	public static String getTempFileName() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	}

	/**
	 * 压缩图片到上传目录，文件名按当前时间生成
	 */
	public static File createImageFile(String srcPath, String dir) {
		String type = FileUtils.getFileFormat(srcPath);
		// Files without an extension get a .jpg name.
		return createImageFile(srcPath, dir, getTempFileName() + "." + (type.length() == 0 ? "jpg" : type));
	}

	/**
	 * 压缩图片到上传目录的指定文件
	 */
	public static File createImageFile(String srcPath, String dir, String fileName) {
		File file = new File(dir, fileName);
		Bitmap bitmap = decodeFile(srcPath, UPLOAD_MAX_SIDE);
		if (bitmap != null) {
			try {
				saveBackgroundImage(null, file.getAbsolutePath(), bitmap, UPLOAD_QUALITY);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Returned even when decoding or saving failed, so the file may not exist.
		return file;
	}

	/**
	 * 删除文件
	 */
	public static void deleteFiles(Map<String, File> files) {
		for (File file : files.values()) {
			file.delete();
		}
	}

	/**
	 * 按最大边长采样读取本地图片
	 */
	static Bitmap decodeFile(String path, int maxSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// First pass reads only the dimensions.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int side = Math.max(opts.outWidth, opts.outHeight);
		opts.inSampleSize = 1;
		// Doubles the sample size while the halved side stays at or above maxSide: a 4000 px side
		// with maxSide 1280 stops at 2, decoding to 2000 px.
		while (side / (opts.inSampleSize * 2) >= maxSide) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}
}
