/*
 * A drug category node with an ID, a name, child categories and a selection flag for the screen.
 */
package com.albevel.app.bean;

import java.util.ArrayList;

/**
 * 药品类型
 * id 和名称都相同即视为同一类型, 关心药品的勾选靠它判断
 *
 */
public class DrugType {

	private String id;// ID
	private String name;// 名称
	private ArrayList<DrugType> childs;// 下级类型
	private boolean select;// 是否选中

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

	public ArrayList<DrugType> getChilds() {
		return childs;
	}

	public void setChilds(ArrayList<DrugType> childs) {
		this.childs = childs;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DrugType)) {
			return false;
		}
		DrugType other = (DrugType) o;
		// Only id and name take part, so a ticked copy equals an unticked one, and childs are
		// ignored too. Example: id "3" with name null matches any other entry with id "3" and name
		// null.
		return (id == null ? other.id == null : id.equals(other.id))
				&& (name == null ? other.name == null : name.equals(other.name));
	}

	@Override
	public int hashCode() {
		// Uses id and name only, with null counting as 0, so it stays consistent with equals.
		return (id == null ? 0 : id.hashCode()) * 31 + (name == null ? 0 : name.hashCode());
	}
}
