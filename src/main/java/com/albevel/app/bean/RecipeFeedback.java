/*
 * One message in a prescription conversation, optionally carrying the chosen pharmacy, delivery
 * code, contact details, total price, a location and the list of prescribed drugs. type tells who
 * receives it (1 doctor, 2 user, 3 system notice). Instances move between Android components as
 * Parcelables: writeToParcel writes the fields in a fixed order ending with the coordinate and the
 * drug list. CREATOR builds a fresh instance through the no-argument constructor and reads the
 * same order back. The drug list starts empty, and addDrug appends to it.
 */
package com.albevel.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 处方信息，（处方来回聊天内容），可能会带有相关药品信息
 */
public class RecipeFeedback implements Parcelable, Serializable {

    /**
     * 处方ID
     */
    private String preId;

    /**
     * 药房编号
     */
    private String storeId;

    /**
     * 配送方式
     */
    private String disCode;

    /**
     * 药房名称
     */
    private String storeName;

    /**
     * 药房地址
     */
    private String address;

    /**
     * 联系方式
     */
    private String phone;

    /**
     * 处方总金额
     */
    private float totalPrice;

    /**
     * 处方药品列表
     */
    private ArrayList<RecipeDrug> drugs;

    /**
     * 处方聊天内容类型，1-医生账户接收消息,(医生给出处方时，发送处方药品信息，可能没有药品信息)
     * 2-用户账户接收消息(包括用户向医生发送的消息) 3-系统提示
     */
    private int type;

    /**
     * APP处理意见（用户账户和医生账户）
     */
    private String appHdlContent;

    /**
     * 是否已读
     */
    private boolean readFlag;

    /**
     * Location attached to the message; it may be null, which parcelling writes and reads back as
     * null.
     */
    private Coordinate coordinate;

    public RecipeFeedback() {
        // Created here so addDrug works on a new instance and so createFromParcel has a list for
        // readTypedList to fill.
        drugs = new ArrayList<RecipeDrug>();
    }

    /**
     * 药房编号
     */
    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    /**
     * 药房编号
     */
    public String getStoreId() {
        return storeId;
    }

    /**
     * 配送方式
     */
    public void setDisCode(String disCode) {
        this.disCode = disCode;
    }

    /**
     * 配送方式
     */
    public String getDisCode() {
        return disCode;
    }

    /**
     * 药房名称
     */
    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    /**
     * 药房名称
     */
    public String getStoreName() {
        return storeName;
    }

    /**
     * 药房地址
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * 药房地址
     */
    public String getAddress() {
        return address;
    }

    /**
     * 联系方式
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * 联系方式
     */
    public String getPhone() {
        return phone;
    }

    /**
     * 处方总金额
     */
    public void setTotalPrice(Float totalPrice) {
        // A null total becomes 0 rather than failing on unboxing.
        this.totalPrice = totalPrice == null ? 0 : totalPrice;
    }

    /**
     * 处方总金额
     */
    public float getTotalPrice() {
        return totalPrice;
    }

    /**
     * 处方药品列表
     */
    public void setDrugs(ArrayList<RecipeDrug> drugs) {
        // Replaces the list with the caller's own, which addDrug then mutates; passing null makes
        // a later addDrug throw NullPointerException.
        this.drugs = drugs;
    }

    /**
     * 处方药品列表
     */
    public ArrayList<RecipeDrug> getDrugs() {
        return drugs;
    }

    /**
     * 处方聊天内容类型，1-医生账户接收消息,(医生给出处方时，发送处方药品信息，可能没有药品信息)
     * 2-用户账户接收消息(包括用户向医生发送的消息) 3-系统提示
     */
    public void setType(Integer type) {
        // A null type becomes 0, which is none of the documented values 1 to 3.
        this.type = type == null ? 0 : type;
    }

    /**
     * 处方聊天内容类型，1-医生账户接收消息,(医生给出处方时，发送处方药品信息，可能没有药品信息)
     * 2-用户账户接收消息(包括用户向医生发送的消息) 3-系统提示
     */
    public int getType() {
        return type;
    }

    /**
     * 是否已读
     */
    public void setReadFlag(boolean readFlag) {
        this.readFlag = readFlag;
    }

    /**
     * 是否已读
     */
    public boolean getReadFlag() {
        return readFlag;
    }

    /**
     * 处方ID
     */
    public void setPreId(String preId) {
        this.preId = preId;
    }

    /**
     * 处方ID
     */
    public String getPreId() {
        return preId;
    }

    /**
     * APP处理意见（用户账户和医生账户）
     */
    public void setAppHdlContent(String appHdlContent) {
        this.appHdlContent = appHdlContent;
    }

    /**
     * APP处理意见（用户账户和医生账户）
     */
    public String getAppHdlContent() {
        return appHdlContent;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(Coordinate coordinate) {
        this.coordinate = coordinate;
    }

    /**
     * Appends to whatever list is current, including one set through setDrugs.
     */
    public void addDrug(RecipeDrug drug) {
        drugs.add(drug);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecipeFeedback> CREATOR = new Creator<RecipeFeedback>() {
        @Override
        public RecipeFeedback createFromParcel(Parcel source) {
            RecipeFeedback recipeFeedback = new RecipeFeedback();
            recipeFeedback.preId = source.readString();
            recipeFeedback.storeId = source.readString();
            recipeFeedback.disCode = source.readString();
            recipeFeedback.storeName = source.readString();
            recipeFeedback.address = source.readString();
            recipeFeedback.phone = source.readString();
            recipeFeedback.totalPrice = source.readFloat();
            recipeFeedback.type = source.readInt();
            recipeFeedback.appHdlContent = source.readString();
            // The boolean is carried as one byte: 1 for true, anything else reads back as false.
            recipeFeedback.readFlag = source.readByte() == (byte) 1;
            // Coordinate's class loader is passed so Android can find its CREATOR when reading it
            // back.
            recipeFeedback.coordinate = source.readParcelable(Coordinate.class.getClassLoader());
            // Fills the list made by the constructor instead of allocating one; it must stay last
            // to match writeToParcel.
            source.readTypedList(recipeFeedback.drugs, RecipeDrug.CREATOR);
            return recipeFeedback;
        }

        @Override
        public RecipeFeedback[] newArray(int size) {
            return new RecipeFeedback[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in createFromParcel, so a new field must be added
        // to both at the same position.
        dest.writeString(preId);
        dest.writeString(storeId);
        dest.writeString(disCode);
        dest.writeString(storeName);
        dest.writeString(address);
        dest.writeString(phone);
        dest.writeFloat(totalPrice);
        dest.writeInt(type);
        dest.writeString(appHdlContent);
        dest.writeByte(readFlag ? (byte) 1 : (byte) 0);
        // flags are passed through so the coordinate is written with the same parcel options.
        dest.writeParcelable(coordinate, flags);
        dest.writeTypedList(drugs);
    }
}
