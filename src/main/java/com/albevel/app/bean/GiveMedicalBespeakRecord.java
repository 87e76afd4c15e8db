/*
 * Keeps one booking record tied to a GiveMedicalEvent, holding the submitted parameters, the audit
 * result and a status for matching against a lab report. It can be built from a server JSON
 * object, from its parts, or from a Parcel. It is written to a Parcel as three nested Parcelables
 * followed by id and status.
 */
package com.albevel.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;
import com.albevel.app.util.DateTimeUtil;

public class GiveMedicalBespeakRecord implements Parcelable {
	
	/**
	 * 未与化验单匹配
	 */
	public static final int STATUS_NOT = 0;
	
	/**
	 * 与化验单匹配且待审核
	 */
	public static final int STATUS_CONTACTING = 1;
	
	/**
	 * 与化验单匹配且已审核
	 */
	public static final int STATUS_HAVE = 2;
	
	private GiveMedicalEvent event;//活动
	private GiveMedicalInputParam param;//提交的参数
	private Examine examine;//审核结果
	private String id;
	
	/**
	 * When the setter or either non-Parcel constructor is given a null status, STATUS_NOT (0) is
	 * stored.
	 */
	private int status;//药品与化验单的匹配状态

	public GiveMedicalEvent getEvent() {
		return event;
	}

	public void setEvent(GiveMedicalEvent event) {
		this.event = event;
	}

	public Examine getExamine() {
		return examine;
	}

	public void setExamine(Examine examine) {
		this.examine = examine;
	}
	
	public GiveMedicalInputParam getParam() {
		return param;
	}

	public void setParam(GiveMedicalInputParam param) {
		this.param = param;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public int getStatus(){
		return status;
	}
	
	public void setStatus(Integer status){
		this.status = status == null ? STATUS_NOT : status;
	}

	public GiveMedicalBespeakRecord(){
		super();
	}
	
	/**
	 * A null json leaves every field at its default: null objects and status STATUS_NOT. Otherwise
	 * the event comes from the nested activity object, the parameters from this same top-level
	 * json, and the audit result from auditOpinion, auditTime, auditor and auditStatus.
	 */
	public GiveMedicalBespeakRecord(JSONObject json){
		super();
		if (json != null) {
			this.id = json.getString("id");
			this.status = json.getInteger("status") == null ? STATUS_NOT : json.getInteger("status");
			this.event = new GiveMedicalEvent(json
					.getJSONObject("activity"));
			this.param = new GiveMedicalInputParam(json, false);
			// auditTime is passed through DateTimeUtil.getTimeString before it is stored in the
			// Examine.
			this.examine = new Examine(
					json.getString("auditOpinion"), DateTimeUtil
							.getTimeString(json
									.getString("auditTime")), json
							.getString("auditor"), json
							.getInteger("auditStatus"));
		}
	}

	public GiveMedicalBespeakRecord(GiveMedicalEvent event, Examine examine, GiveMedicalInputParam param, String id , Integer status) {
		super();
		this.event = event;
		this.examine = examine;
		this.param = param;
		this.id = id;
		this.status = status == null ? STATUS_NOT : status;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeParcelable records each nested object's class so the Parcel constructor can
		// recreate it with the matching class loader; the order event, param, examine, id, status
		// must be identical on both sides.
		dest.writeParcelable(event, flags);
		dest.writeParcelable(param, flags);
		dest.writeParcelable(examine, flags);
		dest.writeString(id);
		dest.writeInt(status);
	}
	
	/**
	 * Reads the five values back in the order writeToParcel wrote them.
	 */
	public GiveMedicalBespeakRecord(Parcel source){
		this.event = source.readParcelable(GiveMedicalEvent.class.getClassLoader());
		this.param = source.readParcelable(GiveMedicalInputParam.class.getClassLoader());
		this.examine = source.readParcelable(Examine.class.getClassLoader());
		this.id = source.readString();
		this.status = source.readInt();
	}

	public static final Parcelable.Creator<GiveMedicalBespeakRecord> CREATOR = new Creator<GiveMedicalBespeakRecord>() {
		@Override
		public GiveMedicalBespeakRecord createFromParcel(Parcel source) {
			return new GiveMedicalBespeakRecord( source);
		}

		@Override
		public GiveMedicalBespeakRecord[] newArray(int size) {
			return new GiveMedicalBespeakRecord[size];
		}
	};
}
