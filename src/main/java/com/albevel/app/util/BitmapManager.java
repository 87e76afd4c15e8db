/*
 * Loads local images into ImageViews off the main thread, preferring a thumbnail file, and caches
 * decoded bitmaps in a process-wide soft-reference map keyed by the original path; results are
 * posted back to the main thread.
 */
package com.albevel.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片异步加载（缩略图优先），带内存缓存
 */
public class BitmapManager {

	/** 无缩略图时原图采样的最大边长 */
	private static final int THUMB_SIZE = 200;

	/**
	 * Soft references let the runtime reclaim bitmaps under memory pressure, after which the next
	 * request decodes again.
	 */
	private static final Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/** 每个ImageView最后请求的图片路径，防止复用的控件显示错位 */
	private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	/**
	 * 加载本地图片到ImageView：有缩略图文件时用缩略图，否则按比例采样读取原图
	 */
	public void loadLocalBitmap(final String imagePath, final String thumbnailPath, final ImageView imageView) {
		// Recorded before the cache check so an older pending load for this view can tell it was
		// superseded.
		views.put(imageView, imagePath);
		SoftReference<Bitmap> ref = cache.get(imagePath);
		Bitmap cached = ref == null ? null : ref.get();
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// Clears whatever a reused view showed before.
		imageView.setImageBitmap(null);
		pool.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				if (thumbnailPath != null && new File(thumbnailPath).exists()) {
					bitmap = BitmapFactory.decodeFile(thumbnailPath);
				}
				if (bitmap == null) {
					bitmap = ImageUtils.decodeFile(imagePath, THUMB_SIZE);
				}
				// On failure nothing is cached and the view stays blank.
				if (bitmap == null) {
					return;
				}
				cache.put(imagePath, new SoftReference<Bitmap>(bitmap));
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					public void run() {
						// Set only if this view's latest request is still this path; otherwise the
						// bitmap stays cached but unshown.
						if (imagePath.equals(views.get(imageView))) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}
}
