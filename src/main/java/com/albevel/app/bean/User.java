/*
 * The logged-in user as plain getters and setters for login name, password, nickname, login token,
 * name, phone and email, all strings.
 */
package com.albevel.app.bean;

/**
 * 登录用户
 *
 */
public class User {

	private String loginName;// 登录名
	private String password;// 密码
	private String nickname;// 昵称(保存手机唯一标识)
	/**
	 * UpdateUser declares loginName and loginToken with the same names and types.
	 */
	private String loginToken;// 登录令牌
	/**
	 * This is the person's name field. UserInfo adds a separate realName next to its nested User.
	 */
	private String name;// 姓名
	private String phone;// 手机号
	private String email;// 邮箱

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getLoginToken() {
		return loginToken;
	}

	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
