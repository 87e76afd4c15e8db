/*
 * A Serializable record of one user feedback item with its title, content, handling status and the
 * reply, with a getter and setter for every field.
 */
package com.albevel.app.bean;

import java.io.Serializable;

/**
 * 问题反馈
 * status 为 "1" 表示已处理
 *
 */
public class Feedback implements Serializable {

	/**
	 * A primitive, so an unset ID reads as 0 rather than null.
	 */
	private int id;// ID
	private String name;// 标题
	private String content;// 反馈内容
	/**
	 * Held as a string, so it is compared as text. Any value other than "1", null included, means
	 * the item is not marked handled.
	 */
	private String status;// 处理状态 "1"已处理
	private String createDate;// 反馈时间
	private String updateDate;// 更新时间
	private String answerContent;// 回复内容
	private String answerTime;// 回复时间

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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public String getAnswerContent() {
		return answerContent;
	}

	public void setAnswerContent(String answerContent) {
		this.answerContent = answerContent;
	}

	public String getAnswerTime() {
		return answerTime;
	}

	public void setAnswerTime(String answerTime) {
		this.answerTime = answerTime;
	}
}
