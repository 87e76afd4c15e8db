/*
 * Holds one user's participation in a drug-giveaway activity: the activity, what the user
 * submitted, the audit result, the store that actually handled it, charges and a status. The JSON
 * constructor reads one server record. It passes the nested "factoryActivity" object to
 * GiveMedicalEvent and the same top-level object on to GiveMedicalInputParam, so that class must
 * accept this record's shape. Nested beans are written to and read from a Parcel in the same
 * order, and CREATOR delegates to the Parcel constructor.
 */
package com.albevel.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;
import com.albevel.app.util.DateTimeUtil;

public class GiveMedicalPartakeRecord implements Parcelable {
    /**
     * Values of status, and setStatus maps null to STATUS_EXAMINING.
     */
    public static final int STATUS_EXAMINING = 0;//待审核
    public static final int STATUS_PASS = 1;//已通过
    public static final int STATUS_NOT_PASS = 2;//未通过
    public static final int STATUS_DISTRIBUTION = 3;//配货中
    public static final int STATUS_TO_STORE = 4;//送货到药店
    public static final int STATUS_HAVE_RECEIVE = 5;//已领取
    public static final int STATUS_CHECKOUT = 6;//已结算

    private GiveMedicalEvent event;
    private GiveMedicalInputParam param;
    private Examine examine;
    private String id;
    private float freight;
    private DrugStore actualStore;
    private String getTime;
    private String sendClerk;
    private float totalPrice;
    private int status;

    public GiveMedicalEvent getEvent() {
        return event;
    }

    public void setEvent(GiveMedicalEvent event) {
        this.event = event;
    }

    public GiveMedicalInputParam getParam() {
        return param;
    }

    public void setParam(GiveMedicalInputParam param) {
        this.param = param;
    }

    public Examine getExamine() {
        return examine;
    }

    public void setExamine(Examine examine) {
        this.examine = examine;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public float getFreight() {
        return freight;
    }

    /**
     * Null becomes 0, and setTotalPrice follows the same rule.
     */
    public void setFreight(Float freight) {
        this.freight = freight == null ? 0 : freight;
    }

    public DrugStore getActualStore() {
        return actualStore;
    }

    public void setActualStore(DrugStore actualStore) {
        this.actualStore = actualStore;
    }

    public String getGetTime() {
        return getTime;
    }

    public void setGetTime(String getTime) {
        this.getTime = getTime;
    }

    public String getSendClerk() {
        return sendClerk;
    }

    public void setSendClerk(String sendClerk) {
        this.sendClerk = sendClerk;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(Float totalPrice) {
        this.totalPrice = totalPrice == null ? 0 : totalPrice;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status == null ? STATUS_EXAMINING : status;
    }

    public GiveMedicalPartakeRecord() {
    }

    /**
     * jsonObject must be non-null, since the first line dereferences it. isDrugstore is forwarded
     * unchanged to choose the store and phone keys in GiveMedicalInputParam.
     */
    public GiveMedicalPartakeRecord(JSONObject jsonObject, boolean isDrugstore) {
        this.event = new GiveMedicalEvent(jsonObject.getJSONObject("factoryActivity"));
        this.param = new GiveMedicalInputParam(jsonObject, isDrugstore);
        this.examine = new Examine(jsonObject.getString("auditOpinion"), jsonObject.getString("auditTime"), jsonObject.getString("auditor"), -1);
        this.id = jsonObject.getString("id");
        // freight, totalPrice and status go through the boxed setters, so missing keys become 0, 0
        // and STATUS_EXAMINING.
        setFreight(jsonObject.getFloat("carryCost"));
        // The key is read exactly as "rugstore". When it is absent, getDrugStore still returns an
        // empty DrugStore, so actualStore is non-null after this constructor.
        this.actualStore = getDrugStore(jsonObject.getJSONObject("rugstore"));
        // Converted by DateTimeUtil.getTimeString, like the activity's start and end times.
        this.getTime = DateTimeUtil.getTimeString(jsonObject.getString("getTime"));
        this.sendClerk = jsonObject.getString("sendUser");
        setTotalPrice(jsonObject.getFloat("allPrice"));
        setStatus(jsonObject.getInteger("status"));
    }

    /**
     * Same mapping as the store helper in GiveMedicalInputParam, and null input gives an empty
     * DrugStore.
     */
    private DrugStore getDrugStore(JSONObject jsonObject) {
        DrugStore drugStore = new DrugStore();
        if (jsonObject != null) {

            drugStore.setId(jsonObject.getString("id"));
            drugStore.setName(jsonObject.getString("name"));
            drugStore.setAddress(jsonObject.getString("address"));
            drugStore.setPhone(jsonObject.getString("phone"));
            drugStore.setLogoUrl(jsonObject.getString("logo"));
            drugStore.setCoordinate(new Coordinate(jsonObject.getDouble("x"), jsonObject.getDouble("y"), Coordinate.COORDINATE_TYPE_BAIDU));
        }
        return drugStore;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, and each nested bean is
     * restored through its own CREATOR by readParcelable.
     */
    public GiveMedicalPartakeRecord(Parcel source) {
        this.event = source.readParcelable(GiveMedicalEvent.class.getClassLoader());
        this.param = source.readParcelable(GiveMedicalInputParam.class.getClassLoader());
        this.examine = source.readParcelable(Examine.class.getClassLoader());
        this.id = source.readString();
        this.freight = source.readFloat();
        this.actualStore = source.readParcelable(DrugStore.class.getClassLoader());
        this.getTime = source.readString();
        this.sendClerk = source.readString();
        this.totalPrice = source.readFloat();
        this.status = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.event, flags);
        dest.writeParcelable(this.param, flags);
        dest.writeParcelable(this.examine, flags);
        dest.writeString(this.id);
        dest.writeFloat(this.freight);
        dest.writeParcelable(this.actualStore, flags);
        dest.writeString(this.getTime);
        dest.writeString(this.sendClerk);
        dest.writeFloat(this.totalPrice);
        dest.writeInt(this.status);
    }

    public static final Parcelable.Creator<GiveMedicalPartakeRecord> CREATOR = new Parcelable.Creator<GiveMedicalPartakeRecord>() {
        @Override
        public GiveMedicalPartakeRecord createFromParcel(Parcel source) {
            return new GiveMedicalPartakeRecord(source);
        }

        @Override
        public GiveMedicalPartakeRecord[] newArray(int size) {
            return new GiveMedicalPartakeRecord[size];
        }
    };
}
