package com.albevel.app.util;

import android.graphics.Bitmap;

/**
 * 图片处理
 */
public class AbImageUtil {

	/**
	 * 按比例缩放图片，使其不超过指定宽高
	 */
	public static Bitmap getScaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		// Takes the smaller ratio to keep the aspect. A 400x200 bitmap into 100x100 gives scale
		// 0.25 and a result of 100x50. max(1, ...) keeps each side at least one pixel.
		float scale = Math.min((float) newWidth / bitmap.getWidth(), (float) newHeight / bitmap.getHeight());
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
