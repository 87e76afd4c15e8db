/*
 * Holds a doctor age range as two strings, a lower and an upper bound, stored as given with no
 * parsing or check that the lower is below the upper.
 */
package com.albevel.app.bean.FindDoctorEntity;

/**
 * 医生年龄范围实体
 * */
public class AgeLimit extends ConditionsBase {
	private static final long serialVersionUID = 1L;

	/**
	 * 年龄上限
	 * */
	private String upAge;

	/**
	 * 年龄下限
	 * */
	private String downAge;

	/**
	 * 年龄上限
	 * */
	public String getUpAge() {
		return upAge;
	}

	/**
	 * 年龄上限
	 * */
	public void setUpAge(String upAge) {
		this.upAge = upAge;
	}

	/**
	 * 年龄下限
	 * */
	public String getDownAge() {
		return downAge;
	}

	/**
	 * 年龄下限
	 * */
	public void setDownAge(String downAge) {
		this.downAge = downAge;
	}

	public AgeLimit() {

	}

	/**
	 * Takes the lower bound first, so swapping the arguments silently inverts the range.
	 */
	public AgeLimit(String downAge, String upAge) {
		this.upAge = upAge;
		this.downAge = downAge;
	}

	public AgeLimit(String name, String downAge, String upAge) {
		super("", name);
		this.upAge = upAge;
		this.downAge = downAge;
	}
}
