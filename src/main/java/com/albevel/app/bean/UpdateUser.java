/*
 * Collects the profile changes for one update request: login identity, personal details, contact
 * data, address parts, the chosen drug categories and a flag for category edits. Every field
 * starts null and has a plain getter and setter with no checks.
 */
package com.albevel.app.bean;

import java.util.ArrayList;

/**
 * 修改用户资料(updateMyInfo 的参数)
 * 只有设置过的字段会被 JSON.toJSONString 输出, 未设置的字段为 null 不会发送
 *
 */
public class UpdateUser {

	/**
	 * loginName and loginToken have the same names and types as the matching User fields, so
	 * values can be copied across with their getters and setters.
	 */
	private String loginName;// 登录名
	private String loginToken;// 登录令牌
	private String nickname;// 昵称
	/**
	 * realname is all lower case here, while UserInfo spells the field realName.
	 */
	private String realname;// 真实姓名
	private String sex;// 性别
	/**
	 * Stored as text; no date format is enforced here.
	 */
	private String birthday;// 出生日期
	private String phone;// 手机号
	private String validateCode;// 手机验证码
	private String email;// 邮箱
	private String province;// 省
	private String city;// 市
	private String county;// 区县
	private String street;// 街道
	private String address;// 配送地址
	/**
	 * Holds DrugType entries, whose equality looks only at id and name, so contains and remove on
	 * this list ignore each entry's select flag.
	 */
	private ArrayList<DrugType> careTypes;// 关心的药品类型
	private String updTypeFlag;// 修改关心药品时为"1"

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getLoginToken() {
		return loginToken;
	}

	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getValidateCode() {
		return validateCode;
	}

	public void setValidateCode(String validateCode) {
		this.validateCode = validateCode;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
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

	public String getUpdTypeFlag() {
		return updTypeFlag;
	}

	public void setUpdTypeFlag(String updTypeFlag) {
		this.updTypeFlag = updTypeFlag;
	}
}
