/*
 * Bean for a company, with its id, contact fields, coordinate and logo URL, passed between
 * components as a Parcelable. writeToParcel and CREATOR must handle the fields in the same
 * sequence, because a Parcel is read back by position. The fields are protected so that a
 * subclass's own creator can fill them.
 */
package com.albevel.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 企业(厂家、药店)
 *
 */
public class Company implements Parcelable {

	protected String id;// ID
	protected String name;// 名称
	protected String address;// 地址
	protected String master;// 负责人
	protected String email;// 邮箱
	protected String phone;// 手机
	protected String telePhone;// 固定电话
	/**
	 * A nested Parcelable, written with writeParcelable so that a null coordinate survives the
	 * round trip.
	 */
	protected Coordinate coordinate;// 经纬度
	protected String logoUrl;// 图标地址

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setMaster(String master) {
		this.master = master;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setTelePhone(String telePhone) {
		this.telePhone = telePhone;
	}

	public Coordinate getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(Coordinate coordinate) {
		this.coordinate = coordinate;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	/**
	 * 写入顺序: id, name, address, master, email, phone, telePhone, coordinate, logoUrl;
	 * CREATOR 和 DrugStore.CREATOR 都按这个顺序读取
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(address);
		dest.writeString(master);
		dest.writeString(email);
		dest.writeString(phone);
		dest.writeString(telePhone);
		dest.writeParcelable(coordinate, flags);
		dest.writeString(logoUrl);
	}

	public static final Parcelable.Creator<Company> CREATOR = new Creator<Company>() {
		@Override
		public Company createFromParcel(Parcel source) {
			// Built with the no-argument constructor, with the fields assigned directly instead of
			// through the setters.
			Company company = new Company();
			company.id = source.readString();
			company.name = source.readString();
			company.address = source.readString();
			company.master = source.readString();
			company.email = source.readString();
			company.phone = source.readString();
			company.telePhone = source.readString();
			// Needs Coordinate's class loader to rebuild the nested object, because the default
			// loader may not find app classes.
			company.coordinate = source.readParcelable(Coordinate.class.getClassLoader());
			company.logoUrl = source.readString();
			return company;
		}

		@Override
		public Company[] newArray(int size) {
			return new Company[size];
		}
	};
}
