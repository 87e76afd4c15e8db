/*
 * Serializable data holder for one electronic prescription: its id, hospital name, issue time,
 * reply count, the doctor-patient feedback messages, image paths, a notice message and a voice
 * clip URL. Lists are stored and returned by reference. replyNum is set on its own, and nothing
 * keeps it equal to the size of the feedbacks list.
 */
package com.albevel.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 电子处方实体类
 * */
public class Recipe implements Serializable {
	/**
	 * 处方ID
	 * */
	private String preId;

	/**
	 * 医院名称
	 * */
	private String hos;

	/**
	 * 开单时间
	 * */
	private String preTime;

	/**
	 * 留言回复个数
	 * */
	private int replyNum;

	/**
	 * 医生留言,相当于聊天内容
	 * */
	private ArrayList<RecipeFeedback> feedbacks;

	/**
	 * 处方图片
	 * */
	private ArrayList<String> recipeImages;

	/**
	 * 处方相关提示信息
	 */
	private String message;

	/**
	 * 处方语音
	 * */
	private String tapeUrl;

	/**
	 * 处方ID
	 * */
	public void setPreId(String preId) {
		this.preId = preId;
	}

	/**
	 * 处方ID
	 * */
	public String getPreId() {
		return preId;
	}

	/**
	 * 医院名称
	 * */
	public void setHos(String hos) {
		this.hos = hos;
	}

	/**
	 * 医院名称
	 * */
	public String getHos() {
		return hos;
	}

	/**
	 * 开单时间
	 * */
	public void setPreTime(String preTime) {
		this.preTime = preTime;
	}

	/**
	 * 开单时间
	 * */
	public String getPreTime() {
		return preTime;
	}

	/**
	 * 留言回复个数
	 * */
	public void setReplyNum(int replyNum) {
		this.replyNum = replyNum;
	}

	/**
	 * 留言回复个数
	 * */
	public int getReplyNum() {
		return replyNum;
	}

	/**
	 * 医生留言,相当于聊天内容
	 * */
	public void setFeedbacks(ArrayList<RecipeFeedback> feedbacks) {
		// Keeps the caller's list itself, so later changes to that list show up in this recipe.
		this.feedbacks = feedbacks;
	}

	/**
	 * 医生留言,相当于聊天内容
	 * */
	public ArrayList<RecipeFeedback> getFeedbacks() {
		return feedbacks;
	}

	/**
	 * 处方图片
	 * */
	public void setRecipeImages(ArrayList<String> recipeImages) {
		this.recipeImages = recipeImages;
	}

	/**
	 * 处方图片
	 * */
	public ArrayList<String> getRecipeImages() {
		return recipeImages;
	}

	/**
	 * 处方相关提示信息
	 * */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 处方相关提示信息
	 * */
	public String getMessage() {
		return message;
	}

	/**
	 * 处方语音
	 * */
	public void setTapeUrl(String tapeUrl) {
		this.tapeUrl = tapeUrl;
	}

	/**
	 * 处方语音
	 * */
	public String getTapeUrl() {
		return tapeUrl;
	}

	/**
	 * Leaves both lists null, so callers must set them or check for null before iterating.
	 */
	public Recipe() {

	}

	/**
	 * recipeImages is not a parameter, so it stays null after this constructor until
	 * setRecipeImages is called.
	 */
	public Recipe(String preId, String hos, String preTime, int replyNum,
			ArrayList<RecipeFeedback> feedbacks, String message, String tapeUrl) {
		this.preId = preId;
		this.hos = hos;
		this.preTime = preTime;
		this.replyNum = replyNum;
		this.feedbacks = feedbacks;
		this.message = message;
		this.tapeUrl = tapeUrl;
	}
}
