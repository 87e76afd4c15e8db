/*
 * A hospital filter entry: the base ID and name plus an integer overall ranking, which defaults to
 * 0 when it is never set.
 */
package com.albevel.app.bean.FindDoctorEntity;

/**
 * 医院实体
 * */
public class Hospital extends ConditionsBase {
	private static final long serialVersionUID = 1L;

	/**
	 * 综合排名
	 * */
	private int ranking;

	/**
	 * 综合排名
	 * */
	public int getRanking() {
		return ranking;
	}

	/**
	 * 综合排名
	 * */
	public void setRanking(int ranking) {
		this.ranking = ranking;
	}

	public Hospital() {

	}

	/**
	 * 只有名称的条目(如“不限”), id 为空字符串
	 * */
	public Hospital(String name) {
		super("", name);
	}
}
