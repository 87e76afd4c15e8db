/*
 * Describes one image chosen for upload, either a local file or a network address. The constructor
 * works out its extension and display path once.
 */
package com.albevel.app.bean;

import java.io.File;
import java.io.Serializable;

/**
 * 待上传(或已上传)的图片
 * 两个图片的路径相同即视为同一张图片
 *
 */
public class UploadImage implements Serializable {

	private String imagePath;// 图片路径(本地路径或网络地址)
	private File imageFile;// 本地图片文件, 网络图片为 null
	private String imageType;// 图片类型(扩展名), 如 jpg
	private String imageCompletePath;// 完整路径, 本地图片为 file:// 路径
	private String thumbnailPath;// 缩略图路径

	/**
	 * 网络图片传入 null 的 file, 此时完整路径就是网络地址
	 */
	public UploadImage(String imagePath, File imageFile) {
		this.imagePath = imagePath;
		this.imageFile = imageFile;
		// Takes the text after the last dot, so "/sdcard/a.jpg" gives "jpg". A path without a dot
		// gives the whole path, since lastIndexOf returns -1.
		this.imageType = imagePath.substring(imagePath.lastIndexOf(".") + 1);
		this.imageCompletePath = imageFile == null ? imagePath : "file://" + imagePath;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getImageType() {
		return imageType;
	}

	public String getImageCompletePath() {
		return imageCompletePath;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	@Override
	public boolean equals(Object o) {
		// imageFile and thumbnailPath play no part in equality.
		return o instanceof UploadImage && imagePath.equals(((UploadImage) o).imagePath);
	}

	@Override
	public int hashCode() {
		return imagePath.hashCode();
	}
}
