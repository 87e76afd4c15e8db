/*
 * Describes a pharmacy with its contact details, distance, delivery flag, coordinates kept as
 * strings, and lists of promo codes and drugs. It can be flattened to a Parcel, with the two lists
 * written as typed lists of Coupon and Drug. It can also be turned into a DrugStore whose
 * coordinate is parsed from the x and y strings.
 */
package com.albevel.app.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 药店(收藏、优惠码列表使用)
 * 距离、是否送货和经纬度都是字符串, isDelivery 为 "1" 表示可送货
 *
 */
public class Shop implements Parcelable {

	private String id;// ID
	private String name;// 名称
	private String phone;// 电话
	private String address;// 地址
	private String distance;// 距离(KM)
	private String isDelivery;// 是否送货 "1"可送货
	private String x;// 经度
	private String y;// 纬度
	/**
	 * Both lists start empty rather than null, which lets createFromParcel fill them in place with
	 * readTypedList on a freshly built Shop.
	 */
	private List<Coupon> codes = new ArrayList<Coupon>();// 优惠码
	private List<Drug> drugs = new ArrayList<Drug>();// 药品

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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getIsDelivery() {
		return isDelivery;
	}

	public void setIsDelivery(String isDelivery) {
		this.isDelivery = isDelivery;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	public List<Coupon> getCodes() {
		return codes;
	}

	public void setCodes(List<Coupon> codes) {
		this.codes = codes;
	}

	public List<Drug> getDrugs() {
		return drugs;
	}

	public void setDrugs(List<Drug> drugs) {
		this.drugs = drugs;
	}

	/** 地图、药品详情界面读取的药店(经纬度为百度坐标,同其它药店数据) */
	public DrugStore toDrugStore() {
		DrugStore store = new DrugStore();
		store.setId(id);
		store.setName(name);
		store.setPhone(phone);
		store.setAddress(address);
		// An empty or null x or y becomes a null coordinate part instead of being parsed.
		// Otherwise Double.valueOf parses it and throws NumberFormatException for text that is not
		// a number. Example: x "116.4" and y "" give longitude 116.4 and latitude null.
		store.setCoordinate(new Coordinate(TextUtils.isEmpty(x) ? null : Double.valueOf(x), TextUtils.isEmpty(y) ? null : Double.valueOf(y), Coordinate.COORDINATE_TYPE_BAIDU));
		return store;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 写入顺序必须与 CREATOR 读取顺序一致
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(phone);
		dest.writeString(address);
		dest.writeString(distance);
		dest.writeString(isDelivery);
		dest.writeString(x);
		dest.writeString(y);
		dest.writeTypedList(codes);
		dest.writeTypedList(drugs);
	}

	public static final Parcelable.Creator<Shop> CREATOR = new Creator<Shop>() {
		@Override
		public Shop createFromParcel(Parcel source) {
			Shop shop = new Shop();
			shop.id = source.readString();
			shop.name = source.readString();
			shop.phone = source.readString();
			shop.address = source.readString();
			shop.distance = source.readString();
			shop.isDelivery = source.readString();
			shop.x = source.readString();
			shop.y = source.readString();
			// readTypedList fills the list passed in, so the lists must already exist at this
			// point. The two calls follow the codes-then-drugs order of writeToParcel.
			source.readTypedList(shop.codes, Coupon.CREATOR);
			source.readTypedList(shop.drugs, Drug.CREATOR);
			return shop;
		}

		@Override
		public Shop[] newArray(int size) {
			return new Shop[size];
		}
	};
}
