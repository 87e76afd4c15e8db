/*
 * Holds a web service reply as a numeric code plus the reply data, both as a raw string and as a
 * parsed JSONObject.
 */
package com.albevel.app.api;

import com.alibaba.fastjson.JSONObject;

/**
 * WebService返回结果:code为服务器返回的flag,data为返回的数据
 */
public class WebServiceResult {

	private int code;
	private String stringData;
	private JSONObject data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getStringData() {
		return stringData;
	}

	public void setStringData(String stringData) {
		this.stringData = stringData;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}
}
