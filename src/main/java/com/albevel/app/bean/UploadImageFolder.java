/*
 * One local album folder with its name, its images and an image count. The count is a separate
 * field, and AlbumHelper sets it to the list size after each image it adds.
 */
package com.albevel.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 本地相册的一个图片文件夹
 *
 */
public class UploadImageFolder implements Serializable {

	private String folderName;// 文件夹名称
	private int count;// 图片数量
	private ArrayList<UploadImage> imageList;// 文件夹内的图片

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ArrayList<UploadImage> getImageList() {
		return imageList;
	}

	public void setImageList(ArrayList<UploadImage> imageList) {
		this.imageList = imageList;
	}
}
