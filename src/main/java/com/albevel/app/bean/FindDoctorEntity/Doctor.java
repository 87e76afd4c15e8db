/*
 * Plain data holder for a doctor's profile, extending ConditionsBase with registration number,
 * title, education, age, gender, expert and plan flags, schedule, photo and praise count.
 * Department and hospital are held as Office and Hospital objects, stored and returned by
 * reference, so a caller that edits the returned object changes this doctor too. No setter checks
 * or converts its value.
 */
package com.albevel.app.bean.FindDoctorEntity;

public class Doctor extends ConditionsBase {
	private static final long serialVersionUID = 1L;
	/**
	 * 执业证编码
	 * */
	private String register;

	/**
	 * 从属部门
	 * */
	private Office technical;

	/**
	 * 职称
	 * */
	private String honoraryTitle;

	/**
	 * 职务
	 * */
	private int technicalPost;

	/**
	 * 学历
	 * */
	private int education;

	/**
	 * 年龄
	 * */
	private int age;

	/**
	 * 毕业时间
	 * */
	private String graduationTime;

	/**
	 * 性别 1男2女
	 * */
	private int gender;

	/**
	 * 是否专家1代表专家0代表否
	 * */
	private String isExpert;

	/**
	 * 介绍
	 * */
	private String achievement;

	/**
	 * 是否加入用户动态共生计划(1加入，其它未加入)
	 * */
	private String symbiosis;

	/**
	 * 出诊时间
	 * */
	private String seeDate;

	/**
	 * 出生年月
	 * */
	private String birthdate;

	/**
	 * 所属医院
	 * */
	private Hospital hospital;

	/**
	 * 毕业学校
	 * */
	private String graduateInstitutions;

	/**
	 * 专长
	 * */
	private String major;

	/**
	 * 好评数量
	 * */
	private String praise;

	/**
	 * 头像
	 * */
	private String photograph;

	/**
	 * 专家进度
	 * */
	private String expertRank;

	/**
	 * 介绍
	 * */
	public String getAchievement() {
		return achievement;
	}

	/**
	 * 介绍
	 * */
	public void setAchievement(String achievement) {
		this.achievement = achievement;
	}

	/**
	 * 年龄
	 * */
	public int getAge() {
		// Age is kept apart from birthdate and nothing here derives one from the other, so a
		// caller setting one must also set the other to keep them consistent.
		return age;
	}

	/**
	 * 年龄
	 * */
	public void setAge(int age) {
		this.age = age;
	}

	/**
	 * 生日
	 * */
	public String getBirthdate() {
		return birthdate;
	}

	/**
	 * 生日
	 * */
	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	/**
	 * 学历
	 * */
	public int getEducation() {
		// A raw int code that reads 0 until set; its values are not spelled out in this class.
		return education;
	}

	/**
	 * 学历
	 * */
	public void setEducation(int education) {
		this.education = education;
	}

	/**
	 * 专家进度
	 * */
	public String getExpertRank() {
		return expertRank;
	}

	/**
	 * 专家进度
	 * */
	public void setExpertRank(String expertRank) {
		this.expertRank = expertRank;
	}

	/**
	 * 性别 1男2女
	 * */
	public int getGender() {
		// Per the field doc 1 is male and 2 female; a doctor whose gender was never set reads 0,
		// which is neither.
		return gender;
	}

	/**
	 * 性别 1男2女
	 * */
	public void setGender(int gender) {
		this.gender = gender;
	}

	/**
	 * 毕业学校
	 * */
	public String getGraduateInstitutions() {
		return graduateInstitutions;
	}

	/**
	 * 毕业学校
	 * */
	public void setGraduateInstitutions(String graduateInstitutions) {
		this.graduateInstitutions = graduateInstitutions;
	}

	/**
	 * 毕业时间
	 * */
	public String getGraduationTime() {
		return graduationTime;
	}

	/**
	 * 毕业时间
	 * */
	public void setGraduationTime(String graduationTime) {
		this.graduationTime = graduationTime;
	}

	/**
	 * 职称
	 * */
	public String getHonoraryTitle() {
		return honoraryTitle;
	}

	/**
	 * 职称
	 * */
	public void setHonoraryTitle(String honoraryTitle) {
		this.honoraryTitle = honoraryTitle;
	}

	/**
	 * 所属医院
	 * */
	public Hospital getHospital() {
		return hospital;
	}

	/**
	 * 所属医院
	 * */
	public void setHospital(Hospital hospital) {
		this.hospital = hospital;
	}

	/**
	 * 是否是专家
	 * */
	public String getIsExpert() {
		// A string flag, not a boolean: per its field doc "1" means expert and "0" not, so callers
		// compare text, and null means unset.
		return isExpert;
	}

	/**
	 * 是否是专家
	 * */
	public void setIsExpert(String isExpert) {
		this.isExpert = isExpert;
	}

	/**
	 * 专长
	 * */
	public String getMajor() {
		return major;
	}

	/**
	 * 专长
	 * */
	public void setMajor(String major) {
		this.major = major;
	}

	/**
	 * 头像
	 * */
	public String getPhotograph() {
		return photograph;
	}

	/**
	 * 头像
	 * */
	public void setPhotograph(String photograph) {
		this.photograph = photograph;
	}

	/**
	 * 好评数量
	 * */
	public String getPraise() {
		// The praise count is a String, so callers must parse it before doing arithmetic or
		// comparing counts numerically.
		return praise;
	}

	/**
	 * 好评数量
	 * */
	public void setPraise(String praise) {
		this.praise = praise;
	}

	/**
	 * 执业证编码
	 * */
	public String getRegister() {
		return register;
	}

	/**
	 * 执业证编码
	 * */
	public void setRegister(String register) {
		this.register = register;
	}

	/**
	 * 出诊时间
	 * */
	public String getSeeDate() {
		return seeDate;
	}

	/**
	 * 出诊时间
	 * */
	public void setSeeDate(String seeDate) {
		this.seeDate = seeDate;
	}

	/**
	 * 从属部门
	 * */
	public Office getTechnical() {
		return technical;
	}

	/**
	 * 从属部门
	 * */
	public void setTechnical(Office technical) {
		this.technical = technical;
	}

	/**
	 * 职务
	 * */
	public int getTechnicalPost() {
		// Like education, a raw int code that reads 0 until set.
		return technicalPost;
	}

	/**
	 * 职务
	 * */
	public void setTechnicalPost(int technicalPost) {
		this.technicalPost = technicalPost;
	}

	/**
	 * 是否加入用户动态共生计划
	 * */
	public String getSymbiosis() {
		// Per the field doc only "1" means joined; any other value, including null, counts as not
		// joined.
		return symbiosis;
	}

	/**
	 * 是否加入用户动态共生计划
	 * */
	public void setSymbiosis(String symbiosis) {
		this.symbiosis = symbiosis;
	}

}
