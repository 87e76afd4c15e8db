/*
 * Serializable base for find-doctor filter entries that hold only an ID and a name. Hospital and
 * Office extend it.
 */
package com.albevel.app.bean.FindDoctorEntity;

import java.io.Serializable;

/**
 * 找医生查询条件实体的基类(地区、年龄段、科室、医院、医生)
 * */
public class ConditionsBase implements Serializable {
	/**
	 * Fixed at 1, so serialized entries stay readable as long as the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * ID
	 * */
	private String id;

	/**
	 * 名称
	 * */
	private String name;

	/**
	 * ID
	 * */
	public String getId() {
		return id;
	}

	/**
	 * ID
	 * */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 名称
	 * */
	public String getName() {
		return name;
	}

	/**
	 * 名称
	 * */
	public void setName(String name) {
		this.name = name;
	}

	public ConditionsBase() {

	}

	public ConditionsBase(String id, String name) {
		this.id = id;
		this.name = name;
	}
}
