/*
 * Holds one complaint against a hospital as a Serializable value object: the hospital's name,
 * address and level, the complainant's contact details, the list of handling steps and an integer
 * status. The single constructor fills every field. Afterwards only the hospital and complainant
 * fields can be changed, while id, disposes, status and createDate have getters only.
 */
package com.albevel.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 投诉
 *
 */
public class Complaint implements Serializable {

	private String id;// ID
	private String hosName;// 医院名称
	private String hosAddress;// 医院地址
	private String hosLevel;// 医院等级
	private String name;// 投诉人
	private String phone;// 投诉人电话
	private String address;// 投诉人地址
	/**
	 * getDisposes hands out this same list, so a caller that adds to it changes the complaint
	 * itself.
	 */
	private ArrayList<ComplaintDispose> disposes;// 投诉处理过程
	private int status;// 投诉状态
	private String createDate;// 投诉时间

	/**
	 * status 为 null 时拆箱会抛出 NullPointerException
	 */
	public Complaint(String id, String hosName, String hosAddress, String hosLevel, String name,
			String phone, String address, ArrayList<ComplaintDispose> disposes, Integer status, String createDate) {
		this.id = id;
		this.hosName = hosName;
		this.hosAddress = hosAddress;
		this.hosLevel = hosLevel;
		this.name = name;
		this.phone = phone;
		this.address = address;
		this.disposes = disposes;
		// The value is stored as a primitive int, so getStatus can never return null.
		this.status = status;
		this.createDate = createDate;
	}

	public String getId() {
		return id;
	}

	public String getHosName() {
		return hosName;
	}

	public void setHosName(String hosName) {
		this.hosName = hosName;
	}

	public String getHosAddress() {
		return hosAddress;
	}

	public void setHosAddress(String hosAddress) {
		this.hosAddress = hosAddress;
	}

	public String getHosLevel() {
		return hosLevel;
	}

	public void setHosLevel(String hosLevel) {
		this.hosLevel = hosLevel;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public ArrayList<ComplaintDispose> getDisposes() {
		return disposes;
	}

	public int getStatus() {
		return status;
	}
}
