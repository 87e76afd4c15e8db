/*
 * Extends the company record with a store's delivery flag, distance, coupons and drug list, and
 * makes it Parcelable. writeToParcel writes the inherited fields through Company's own
 * writeToParcel, then its own four. Both readers expect that inherited block to hold id, name,
 * address, master, email, phone, telePhone, coordinate and logoUrl in that order.
 */
package com.albevel.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DrugStore extends Company implements Parcelable{

	private boolean isDelivery;//可否配送
	private double distance;//距离
	/**
	 * Both lists start empty, not null, so readTypedList has a list to fill when a store is
	 * unparcelled.
	 */
	private ArrayList<Coupon> codes = new ArrayList<Coupon>();//优惠券
	private ArrayList<Drug> drugs = new ArrayList<Drug>();//药品

	public boolean isDelivery() {
		return isDelivery;
	}

	public void setDelivery(boolean isDelivery) {
		this.isDelivery = isDelivery;
	}

	public double getDistance() {
		return distance;
	}

	/**
	 * A null distance is stored as -1 instead of 0.
	 */
	public void setDistance(Double distance) {
		this.distance = distance == null ? -1 : distance;
	}

	public ArrayList<Coupon> getCodes() {
		return codes;
	}

	public void setCodes(ArrayList<Coupon> codes) {
		this.codes = codes;
	}

	public ArrayList<Drug> getDrugs() {
		return drugs;
	}

	public void setDrugs(ArrayList<Drug> drugs) {
		this.drugs = drugs;
	}

	public DrugStore() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public DrugStore(Parcel source) {
		this.id = source.readString();
		this.name = source.readString();
		this.address = source.readString();
		this.master = source.readString();
		this.email = source.readString();
		this.phone = source.readString();
		this.telePhone = source.readString();
		this.coordinate = source.readParcelable(Coordinate.class
				.getClassLoader());
		this.logoUrl = source.readString();
		// The boolean travels as a byte, 1 for true and 0 for false, to match writeToParcel.
		this.isDelivery = source.readByte() == 1;
		this.distance = source.readDouble();
		source.readTypedList(codes, Coupon.CREATOR);
		source.readTypedList(drugs, Drug.CREATOR);

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Written after the inherited fields, so the full layout is company fields, flag,
		// distance, coupons, drugs.
		dest.writeByte((byte) (isDelivery ? 1 : 0));
		dest.writeDouble(distance);
		dest.writeTypedList(codes);
		dest.writeTypedList(drugs);
	}

	public static final Parcelable.Creator<DrugStore> CREATOR = new Creator<DrugStore>() {
		@Override
		public DrugStore createFromParcel(Parcel source) {
			// Same read sequence as the Parcel constructor, filling a freshly built store.
			DrugStore store = new DrugStore();
			store.id = source.readString();
			store.name = source.readString();
			store.address = source.readString();
			store.master = source.readString();
			store.email = source.readString();
			store.phone = source.readString();
			store.telePhone = source.readString();
			store.coordinate = source.readParcelable(Coordinate.class
					.getClassLoader());
			store.logoUrl = source.readString();
			store.isDelivery = source.readByte() == 1;
			store.distance = source.readDouble();
			source.readTypedList(store.codes, Coupon.CREATOR);
			source.readTypedList(store.drugs, Drug.CREATOR);
			return store;
		}

		@Override
		public DrugStore[] newArray(int size) {
			return new DrugStore[size];
		}
	};
}
