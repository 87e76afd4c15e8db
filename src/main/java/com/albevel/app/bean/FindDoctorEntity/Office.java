/*
 * An office filter entry that adds a state string to the base ID and name. It is Serializable
 * through the base class and also Parcelable.
 */
package com.albevel.app.bean.FindDoctorEntity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 科室实体
 * 两个科室的id相同即视为同一科室, 多选科室时靠它判断
 * */
public class Office extends ConditionsBase implements Parcelable {
	private static final long serialVersionUID = 1L;

	/**
	 * 状态
	 * */
	private String state;

	public Office() {

	}

	/**
	 * 只有名称的条目(如“不限”), id 为空字符串
	 * */
	public Office(String name) {
		super("", name);
	}

	public Office(String id, String name, String state) {
		super(id, name);
		this.state = state;
	}

	@Override
	public boolean equals(Object o) {
		// Entries made with Office(name) all have id "", so two such placeholders with different
		// names compare equal.
		return o instanceof Office && getId() != null && getId().equals(((Office) o).getId());
	}

	@Override
	public int hashCode() {
		return getId() == null ? 0 : getId().hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getId());
		dest.writeString(getName());
		dest.writeString(state);
	}

	public static final Parcelable.Creator<Office> CREATOR = new Creator<Office>() {
		@Override
		public Office createFromParcel(Parcel source) {
			// Arguments are evaluated left to right, so id, name and state come back in the order
			// writeToParcel wrote them.
			return new Office(source.readString(), source.readString(), source.readString());
		}

		@Override
		public Office[] newArray(int size) {
			return new Office[size];
		}
	};
}
