/*
 * A Serializable medical record entry: its name, doctor, hospital, department, visit date,
 * description and a list of picture paths, all exposed through getters and setters.
 */
package com.albevel.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 病历档案
 *
 */
public class MedicalRecord implements Serializable {

	private String id;// ID
	private String name;// 名称
	private String doctor;// 医生
	private String hos;// 医院
	private String techn;// 科室
	/**
	 * Stored as text; no date parsing or validation happens here.
	 */
	private String seeDate;// 就诊日期
	private String state;// 病情说明
	/**
	 * Null until setPics is called. getPics returns this same list, so changes made through it
	 * alter the record.
	 */
	private ArrayList<String> pics;// 图片地址

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDoctor() {
		return doctor;
	}

	public void setDoctor(String doctor) {
		this.doctor = doctor;
	}

	public String getHos() {
		return hos;
	}

	public void setHos(String hos) {
		this.hos = hos;
	}

	public String getTechn() {
		return techn;
	}

	public void setTechn(String techn) {
		this.techn = techn;
	}

	public String getSeeDate() {
		return seeDate;
	}

	public void setSeeDate(String seeDate) {
		this.seeDate = seeDate;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public ArrayList<String> getPics() {
		return pics;
	}

	public void setPics(ArrayList<String> pics) {
		this.pics = pics;
	}
}
