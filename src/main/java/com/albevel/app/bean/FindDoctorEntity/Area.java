package com.albevel.app.bean.FindDoctorEntity;

import java.util.ArrayList;

/**
 * 地区实体
 * */
public class Area extends ConditionsBase {
	/**
	 * 级别只到国家级
	 * */
	public static final int TYPE_COUNTRY = 1;
	/**
	 * 级别只到省级
	 * */
	public static final int TYPE_PROVINCE = 2;
	/**
	 * 级别只到市级
	 * */
	public static final int TYPE_CITY = 3;
	/**
	 * 级别只到县级
	 * */
	public static final int TYPE_COUNTY = 4;
	/**
	 * 级别上一级code
	 * */
	private String pid;

	/**
	 * 通用编码code
	 * */
	private String code;

	/**
	 * 级别 大于0 0等级默认加上“不限”、“返回” 1总国家 2特别行政省 3省市 4市县 若想查到县级下级。将type降一级。 继续自定义必须符合上述定义。
	 * */
	private int type;

	/**
	 * 下级地区
	 * */
	private ArrayList<Area> childs;

	/**
	 * 级别上一级code
	 * */
	public String getPid() {
		return pid;
	}

	/**
	 * 级别上一级code
	 * */
	public void setPid(String pid) {
		this.pid = pid;
	}

	/**
	 * 通用编码code
	 * */
	public String getCode() {
		return code;
	}

	/**
	 * 通用编码code
	 * */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * 级别 大于0 0等级默认加上“不限”、“返回” 1总国家 2特别行政省 3省市 4市县 若想查到县级下级。将type降一级。 继续自定义必须符合上述定义。
	 * */
	public int getType() {
		return type;
	}

	/**
	 * 级别 大于0 0等级默认加上“不限”、“返回” 1总国家 2特别行政省 3省市 4市县 若想查到县级下级。将type降一级。 继续自定义必须符合上述定义。
	 * */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 下级地区
	 * */
	public ArrayList<Area> getChilds() {
		return childs;
	}

	/**
	 * 下级地区
	 * */
	public void setChilds(ArrayList<Area> childs) {
		this.childs = childs;
	}

	public Area() {

	}

	/**
	 * Builds a level-0 entry that has only a name, with empty id and null pid, code and children;
	 * the type comment names the extra options shown at level 0.
	 */
	public Area(String name) {
		super("", name);
		type = 0;
	}

	/**
	 * childs is stored by reference and may be null.
	 */
	public Area(String id, String pid, String code, String name, int type,
			ArrayList<Area> childs) {
		super(id, name);
		this.pid = pid;
		this.code = code;
		this.type = type;
		this.childs = childs;
	}

	/**
	 * Prints the child list recursively, so a deep tree gives a long string.
	 */
	@Override
	public String toString() {
		return "Area [pid=" + pid + ", code=" + code + ", type=" + type
				+ ", childs=" + childs + "]";
	}

}
