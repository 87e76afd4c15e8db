/*
 * Holds one review result (opinion, time, reviewer, status) and passes it through a Parcel.
 */
package com.albevel.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 审核结果
 * status 0审核中 1通过 2不通过, 可能为 null
 *
 */
public class Examine implements Parcelable {

	private String opinion;// 审核意见
	private String time;// 审核时间
	private String auditor;// 审核人
	private Integer status;// 审核状态

	public Examine(String opinion, String time, String auditor, Integer status) {
		this.opinion = opinion;
		this.time = time;
		this.auditor = auditor;
		this.status = status;
	}

	public String getOpinion() {
		return opinion;
	}

	public Integer getStatus() {
		return status;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(opinion);
		dest.writeString(time);
		dest.writeString(auditor);
		// writeValue can carry a null Integer, which a primitive write could not. The matching
		// readValue in createFromParcel returns it as null.
		dest.writeValue(status);
	}

	public static final Parcelable.Creator<Examine> CREATOR = new Creator<Examine>() {
		@Override
		public Examine createFromParcel(Parcel source) {
			// Java evaluates these arguments left to right, so the three readString calls pick up
			// opinion, time and auditor in the order writeToParcel wrote them.
			return new Examine(source.readString(), source.readString(), source.readString(),
					(Integer) source.readValue(Integer.class.getClassLoader()));
		}

		@Override
		public Examine[] newArray(int size) {
			return new Examine[size];
		}
	};
}
