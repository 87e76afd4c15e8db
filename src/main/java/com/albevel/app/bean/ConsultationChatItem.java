/*
 * Serializable record of one chat message in a consultation. It holds sender details, the message
 * kind, text or image path, image size and a creation time string. The int constants give the
 * values used for sendType and messageType.
 */
package com.albevel.app.bean;

import java.io.Serializable;

public class ConsultationChatItem implements Serializable {
	private String msgId;
	private String headPath;
	private String name;
	/**
	 * The full constructor sets neither dimension, so both stay 0 until their setters run.
	 */
	private int imageWidth;
	private int imageHeight;
	private int sendType;// 1：用户；2：医生
	private int messageType;// 1 ：文本; 2：图片
	private String content;
	/**
	 * The full constructor does not set this flag, so it stays false until setLoadFlag is called.
	 */
	private boolean loadFlag;
	private String imagePath;
	private String createTime;

	public static final int SEND_TYPE_USER = 1;
	public static final int SEND_TYPE_YWT = 2;

	public static final int MESSAGE_TYPE_CONTENT = 1;
	public static final int MESSAGE_TYPE_IMAGE = 2;

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}

	public String getHeadPath() {
		return headPath;
	}

	public void setLoadFlag(boolean loadFlag){
		this.loadFlag = loadFlag;
	}
	public boolean isLoadFlag(){
		return this.loadFlag;
	}

	public void setImageWidth(int imageWidth){
		this.imageWidth = imageWidth;
	}
	public int getImageWidth(){
		return this.imageWidth;
	}

	public void setImageHeight(int imageHeight){
		this.imageHeight = imageHeight;
	}
	public int getImageHeight(){
		return this.imageHeight;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setSendType(int sendType) {
		this.sendType = sendType;
	}

	public int getSendType() {
		return sendType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	/**
	 * Leaves every field at its default: null strings, 0 ints and a false flag.
	 */
	public ConsultationChatItem(){}

	public ConsultationChatItem(String msgId, String headPath, String name, int sendType, int messageType, String content, String imagePath, String createTime){
		this.msgId = msgId;
		this.headPath = headPath;
		this.name = name;
		this.sendType = sendType;
		this.messageType = messageType;
		this.content = content;
		this.imagePath = imagePath;
		this.createTime = createTime;
	}

	@Override
	public boolean equals(Object obj){
		// Delegates to Object.equals, so two items are equal only when they are the same instance,
		// even if their msgId matches; hashCode is not overridden either, so it also stays
		// identity-based.
		return super.equals(obj);
	}
}
