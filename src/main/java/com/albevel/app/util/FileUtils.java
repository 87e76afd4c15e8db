/*
 * Extracts a file name's extension.
 */
package com.albevel.app.util;

/**
 * 文件工具类
 */
public class FileUtils {

	/**
	 * 获取文件扩展名（不含点），没有扩展名返回空串
	 */
	public static String getFileFormat(String fileName) {
		int point = fileName.lastIndexOf('.');
		// A dot before the last slash doesn't count: "a.b/c" gives "".
		return point <= fileName.lastIndexOf('/') ? "" : fileName.substring(point + 1);
	}
}
