/*
 * Profile data for the current user: a nested User plus real name, sex code, birthday, address
 * parts and the drug categories the user cares about.
 */
package com.albevel.app.bean;

import java.util.ArrayList;

/**
 * 用户资料(getMyInfo 返回)
 *
 */
public class UserInfo {

	/**
	 * Not created here, so it stays null until setUser is called.
	 */
	private User user;// 登录用户
	private String realName;// 真实姓名
	/**
	 * A string code, not an enum or number, so it is compared as text.
	 */
	private String sex;// 性别 "1"男 "2"女
	private String birthday;// 出生日期
	private String province;// 省
	private String city;// 市
	private String county;// 区县
	private String street;// 街道
	/**
	 * province through address and careTypes have the same names and types as in UpdateUser, so
	 * values read here can be passed straight to its setters.
	 */
	private String address;// 配送地址
	private ArrayList<DrugType> careTypes;// 关心的药品类型

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public ArrayList<DrugType> getCareTypes() {
		return careTypes;
	}

	public void setCareTypes(ArrayList<DrugType> careTypes) {
		this.careTypes = careTypes;
	}
}
