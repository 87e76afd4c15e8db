/*
 * Extends Hospital with one integer rank, sepRank, that reads 0 until set; all other fields are
 * inherited.
 */
package com.albevel.app.bean.FindDoctorEntity;

/**
 * 特殊医院实体(继承普通医院)
 * */
public class SpecialHospital extends Hospital {
	private static final long serialVersionUID = 1L;

	/**
	 * 医院级别
	 * */
	private int sepRank;

	/**
	 * 医院级别
	 * */
	public int getSepRank() {
		return sepRank;
	}

	/**
	 * 医院级别
	 * */
	public void setSepRank(int sepRank) {
		this.sepRank = sepRank;
	}

}
