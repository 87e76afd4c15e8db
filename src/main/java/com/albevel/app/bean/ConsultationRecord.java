/*
 * Carries one consultation as shown in a list: when and where it was made, who asked, the
 * requested offices, the illness text and a new-reply flag. Equality and hashing use consulId
 * alone, so records in a HashSet or found with List.contains collapse by that ID.
 */
package com.albevel.app.bean;

import java.util.ArrayList;

/**
 * 咨询记录
 * 两条记录的咨询ID相同即视为同一条记录
 *
 */
public class ConsultationRecord {

	private String consulId;// 咨询ID
	private String createDate;// 咨询时间
	private String homeAddress;// 家庭地址
	private String workUnit;// 工作单位
	private String hos;// 医院
	private String realName;// 真实姓名
	/**
	 * Kept as an Integer, so it may hold null.
	 */
	private Integer demandCode;// 需求编码
	private String phone;// 电话
	private ArrayList<String> offices;// 咨询的科室名称
	private String message;// 病情描述(illnessName)
	private boolean status;// 是否有新回复

	public ConsultationRecord(String consulId, String createDate, String homeAddress, String workUnit,
			String hos, String realName, Integer demandCode, String phone, ArrayList<String> offices,
			String message, boolean status) {
		this.consulId = consulId;
		this.createDate = createDate;
		this.homeAddress = homeAddress;
		this.workUnit = workUnit;
		this.hos = hos;
		this.realName = realName;
		this.demandCode = demandCode;
		this.phone = phone;
		this.offices = offices;
		this.message = message;
		this.status = status;
	}

	public String getConsulId() {
		return consulId;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getMessage() {
		return message;
	}

	public boolean isStatus() {
		return status;
	}

	@Override
	public boolean equals(Object o) {
		// A record whose consulId is null equals no other record, and hashCode gives such records
		// 0.
		return o instanceof ConsultationRecord && consulId != null
				&& consulId.equals(((ConsultationRecord) o).consulId);
	}

	@Override
	public int hashCode() {
		return consulId == null ? 0 : consulId.hashCode();
	}
}
