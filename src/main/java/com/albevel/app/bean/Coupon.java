/*
 * A promo code with the date it was obtained, made Parcelable so it can be carried inside a Shop's
 * parcel or an Intent.
 */
package com.albevel.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 优惠券(优惠码)
 *
 */
public class Coupon implements Parcelable {

	private String promoCode;// 优惠码
	private String createDate;// 获取日期

	public String getPromoCode() {
		return promoCode;
	}

	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written as promoCode then createDate. createFromParcel reads the two strings back in
		// that same order, and swapping either side would swap the fields.
		dest.writeString(promoCode);
		dest.writeString(createDate);
	}

	public static final Parcelable.Creator<Coupon> CREATOR = new Creator<Coupon>() {
		@Override
		public Coupon createFromParcel(Parcel source) {
			Coupon coupon = new Coupon();
			coupon.promoCode = source.readString();
			coupon.createDate = source.readString();
			return coupon;
		}

		@Override
		public Coupon[] newArray(int size) {
			return new Coupon[size];
		}
	};
}
