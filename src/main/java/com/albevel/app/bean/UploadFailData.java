/*
 * Describes an upload that failed and must be retried: a record id, the saved-path id, the files
 * keyed by name, the upload type (one of the four constants) and the target URL.
 */
package com.albevel.app.bean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传失败需要重新上传的数据
 *
 */
public class UploadFailData {
	private int id;
	//存在数据库保存路径id
	private String saveId;
	//文件名和文件键值对
	private Map<String, File> files;
	//上传的类型
	private int type;
	//上传的地址
	private String url;
	public static final int RECIPE = 1;
	public static final int MEDICAL_RECORD = 2;
	public static final int CONSULTATION_CHAT = 3;
	public static final int GIVE_MEDICAL_PARTAKE = 4;
	/**id*/
	public void setId(int id) {
		this.id = id;
	}
	/**id*/
	public int getId() {
		return id;
	}
	/**存在数据库保存路径id*/
	public void setSaveId(String saveId) {
		this.saveId = saveId;
	}
	
	public void setFiles(Map<String, File> files) {
		this.files = files;
	}

	/**以逗号分隔的文件路径*/
	public void setFiles(String data) {
		// Splits a comma-separated path list and keys each File by its bare name, so
		// "a/x.jpg,b/y.jpg" gives x.jpg and y.jpg; two paths with the same file name keep only the
		// later one, and null data throws NullPointerException.
		String[] datas = data.split(",");
		Map<String, File> files = new HashMap<String, File>();
		for (String str : datas) {
			File file = new File(str);
			files.put(file.getName(), file);
		}
		this.files = files;
	}

	/**存在数据库保存路径id*/
	public String getSaveId() {
		return saveId;
	}
	
	/**文件名和文件键值对*/
	public Map<String, File> getFiles() {
		return files;
	}
	/**上传的类型*/
	public void setType(int type) {
		this.type = type;
	}
	/**上传的类型*/
	public int getType() {
		return type;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
}
