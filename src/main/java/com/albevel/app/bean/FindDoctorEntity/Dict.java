/*
 * Plain data holder. Only id, label, sort and value have accessors, while type and description are
 * set only through the six-argument constructor.
 */
package com.albevel.app.bean.FindDoctorEntity;

/**
 * 字典实体(职称、医院等级、专家级别、挂号难易、疾病)
 * 下拉框显示 label, 查询时发送 id 或 value, 按 sort 从大到小排列
 * */
public class Dict {

	/**
	 * ID
	 * */
	private String id;

	/**
	 * 显示名称
	 * */
	private String label;

	/**
	 * 类型
	 * */
	private String type;

	/**
	 * 排序
	 * */
	private int sort;

	/**
	 * 描述
	 * */
	private String description;

	/**
	 * 值
	 * */
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Dict() {

	}

	/**
	 * 只有名称和排序的条目(如“不限”), 其它字段都是空字符串, 选中时发送的id和value为空
	 * */
	public Dict(String label, int sort) {
		// Example: new Dict("Any", 100) gives label "Any", sort 100 and "" in the other four
		// fields.
		this("", label, "", sort, "", "");
	}

	/**
	 * Arguments are stored as given, with no checks. sort is a primitive and cannot be null.
	 */
	public Dict(String id, String label, String type, int sort, String description, String value) {
		this.id = id;
		this.label = label;
		this.type = type;
		this.sort = sort;
		this.description = description;
		this.value = value;
	}
}
