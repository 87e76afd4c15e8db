/*
 * Reads the device image store and groups images into album folders. Call getHelper for the shared
 * instance, then init with a Context before getImagesBucketList, because the queries run through
 * the resolver that init stores. The first listing builds the folders and caches them. Later calls
 * reuse the cache unless refresh is true or init sees a different resolver.
 */
package com.albevel.app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;

import com.albevel.app.bean.UploadImage;
import com.albevel.app.bean.UploadImageFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地相册帮助类：读取系统图片库，按文件夹(bucket)分组
 */
public class AlbumHelper {

	private static AlbumHelper instance;

	private ContentResolver cr;
	/** bucketId -> 文件夹 */
	private final Map<String, UploadImageFolder> buckets = new LinkedHashMap<String, UploadImageFolder>();
	private boolean hasBuildBuckets = false;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		// 换了应用实例(如测试中的新Application)时重新绑定并重新读取
		ContentResolver resolver = context.getApplicationContext().getContentResolver();
		if (cr != resolver) {
			cr = resolver;
			hasBuildBuckets = false;
		}
	}

	/**
	 * 获取图片文件夹列表
	 * @param refresh 是否重新读取图片库，false时只在第一次读取
	 */
	public synchronized List<UploadImageFolder> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildBuckets) {
			buildImagesBucketList();
		}
		// Returns a new list each time, but the folder objects inside it are the cached ones.
		return new ArrayList<UploadImageFolder>(buckets.values());
	}

	private void buildImagesBucketList() {
		// 图片id -> 缩略图路径
		Map<String, String> thumbnails = new HashMap<String, String>();
		Cursor cursor = cr.query(Thumbnails.EXTERNAL_CONTENT_URI,
				new String[] { Thumbnails.IMAGE_ID, Thumbnails.DATA }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Maps image ID to thumbnail path, so images without a thumbnail later get null.
				thumbnails.put(cursor.getString(0), cursor.getString(1));
			}
			cursor.close();
		}

		buckets.clear();
		cursor = cr.query(Media.EXTERNAL_CONTENT_URI,
				new String[] { Media._ID, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DATA }, null, null,
				Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(3);
				if (path == null) {
					continue;
				}
				UploadImageFolder folder = buckets.get(cursor.getString(1));
				if (folder == null) {
					folder = new UploadImageFolder();
					folder.setFolderName(cursor.getString(2));
					folder.setImageList(new ArrayList<UploadImage>());
					buckets.put(cursor.getString(1), folder);
				}
				UploadImage image = new UploadImage(path, new File(path));
				image.setThumbnailPath(thumbnails.get(cursor.getString(0)));
				folder.getImageList().add(image);
				folder.setCount(folder.getImageList().size());
			}
			cursor.close();
		}
		hasBuildBuckets = true;
	}
}
