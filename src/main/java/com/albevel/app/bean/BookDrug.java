/*
 * Holds one prescription record parsed from a fastjson object and passes it between Android
 * components as a Parcelable. The JSON constructor maps server keys to fields, and the getters and
 * setters expose those fields directly. writeToParcel and CREATOR copy the same fields in the same
 * order. Image URLs and feedbacks start as empty lists, so they are non-null after either way of
 * constructing the object unless a setter replaces them.
 */
package com.albevel.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * 文件名称     	  ：BookDrug
 * 文件描述  	  ：处方
 */
public class BookDrug implements Parcelable {
    private String preId;
    private String drugId;
    private String drugName;
    private String manufacturer;// 生产厂家
    private String quantity;// 数量

    /**
     * Read from "drugNumber", and 0 when that key is absent.
     */
    private int drugNum;// 处方拥有药品种类数

    private String name;
    private String phone;
    private String address;

    private String tapeUrl;// 录音地址
    /**
     * Initialized here so that the no-arg constructor used by CREATOR gives readStringList a list
     * to fill.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private String message;//附言
    private int replyNum;//回复数
    private String preTime;

    /**
     * Not read from JSON; it is filled only through the setter or from a parcel, and it must be
     * non-null for readTypedList in CREATOR.
     */
    private ArrayList<RecipeFeedback> feedbacks = new ArrayList<>();
    public BookDrug() {
    }

    public BookDrug(JSONObject json) {
        // Keys differ from field names, for example preID to preId, drugFactory to manufacturer,
        // mobile to phone, voice to tapeUrl and addition to message. A missing key leaves the
        // String field null.
        preId = json.getString("preID");
        drugId = json.getString("drugId");
        drugName = json.getString("drugName");
        manufacturer = json.getString("drugFactory");
        quantity = json.getString("quantity");

        // getIntValue yields 0 when the key is missing, so the counts default to zero instead of
        // failing.
        drugNum = json.getIntValue("drugNumber");

        name = json.getString("name");
        phone = json.getString("mobile");
        address = json.getString("address");
        tapeUrl = json.getString("voice");
        // A missing "pics" key makes getJSONArray return null: no images.
        JSONArray array = json.getJSONArray("pics");
        for (int i = 0; array != null && i < array.size(); i++) {
            imageUrls.add(array.getString(i));
        }

        message = json.getString("addition");
        replyNum = json.getIntValue("replyNum");
        preTime = json.getString("preTime");
    }

    public String getPreId() {
        return preId;
    }

    public void setPreId(String preId) {
        this.preId = preId;
    }

    public String getDrugId() {
        return drugId;
    }

    public void setDrugId(String drugId) {
        this.drugId = drugId;
    }

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public int getDrugNum() {
        return drugNum;
    }

    public void setDrugNum(int drugNum) {
        this.drugNum = drugNum;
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

    public String getTapeUrl() {
        return tapeUrl;
    }

    public void setTapeUrl(String tapeUrl) {
        this.tapeUrl = tapeUrl;
    }

    /**
     * Returns the live list, not a copy, so changes made through it change this object.
     */
    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
    }

    public String getPreTime() {
        return preTime;
    }

    public void setPreTime(String preTime) {
        this.preTime = preTime;
    }

    public ArrayList<RecipeFeedback> getFeedbacks() {
        return feedbacks;
    }

    public void setFeedbacks(ArrayList<RecipeFeedback> feedbacks) {
        this.feedbacks = feedbacks;
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is a contract with createFromParcel: drug strings, drugNum, contact
        // fields, tape URL, image list, message, replyNum, preTime, then feedbacks. Adding or
        // moving a field needs the same change in both places, or every later value is read into
        // the wrong field.
        dest.writeString(preId);
        dest.writeString(drugId);
        dest.writeString(drugName);
        dest.writeString(manufacturer);
        dest.writeString(quantity);
        dest.writeInt(drugNum);

        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(address);

        dest.writeString(tapeUrl);

        dest.writeStringList(imageUrls);

        dest.writeString(message);
        dest.writeInt(replyNum);
        dest.writeString(preTime);
        dest.writeTypedList(feedbacks);
    }

    public static final Creator<BookDrug> CREATOR = new Creator<BookDrug>() {
        @Override
        public BookDrug createFromParcel(Parcel source) {
            BookDrug drug = new BookDrug();
            drug.preId = source.readString();
            drug.drugId = source.readString();
            drug.drugName = source.readString();
            drug.manufacturer = source.readString();
            drug.quantity = source.readString();
            drug.drugNum = source.readInt();

            drug.name = source.readString();
            drug.phone = source.readString();
            drug.address = source.readString();

            drug.tapeUrl = source.readString();

            // Reads into the list created by the field initializer, so afterwards its contents
            // match the imageUrls that were written.
            source.readStringList(drug.imageUrls);

            drug.message = source.readString();
            drug.replyNum = source.readInt();
            drug.preTime = source.readString();
            // Rebuilds each feedback with RecipeFeedback.CREATOR, matching the writeTypedList call
            // in writeToParcel.
            source.readTypedList(drug.feedbacks, RecipeFeedback.CREATOR);
            return drug;
        }

        @Override
        public BookDrug[] newArray(int size) {
            return new BookDrug[size];
        }
    };
}
