/*
 * Holds what gets shared (title, summary, link and image address) as a Parcelable, so it can be
 * written to and rebuilt from a Parcel.
 */
package com.albevel.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享内容
 *
 */
public class ShareData implements Parcelable {

	private String title;// 标题
	private String summary;// 摘要
	private String url;// 链接地址
	private String imgUrl;// 图片地址

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is title, summary, url, imgUrl. createFromParcel reads the four strings back
		// in exactly this order, so a new field must be added at the same position on both sides.
		dest.writeString(title);
		dest.writeString(summary);
		dest.writeString(url);
		dest.writeString(imgUrl);
	}

	public static final Parcelable.Creator<ShareData> CREATOR = new Creator<ShareData>() {
		@Override
		public ShareData createFromParcel(Parcel source) {
			// Uses the implicit no-argument constructor and sets the private fields directly.
			ShareData data = new ShareData();
			data.title = source.readString();
			data.summary = source.readString();
			data.url = source.readString();
			data.imgUrl = source.readString();
			return data;
		}

		@Override
		public ShareData[] newArray(int size) {
			return new ShareData[size];
		}
	};
}
