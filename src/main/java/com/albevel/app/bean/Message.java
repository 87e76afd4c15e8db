/*
 * A Serializable news or home-page banner item with a numeric ID, title, HTML content, picture
 * path and publish time, exposed through plain getters and setters. The ID is a primitive, so an
 * unset one reads as 0.
 */
package com.albevel.app.bean;

import java.io.Serializable;

/**
 * 消息(资讯、首页广告)
 *
 */
public class Message implements Serializable {

	private int id;// ID
	private String name;// 标题
	private String content;// 内容(html)
	private String pic;// 图片地址
	private String createDate;// 发布时间

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
