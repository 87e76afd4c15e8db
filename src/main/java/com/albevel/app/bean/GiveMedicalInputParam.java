/*
 * Holds what a user submitted when joining a drug-giveaway activity: contact details, the pickup
 * method, uploaded image URLs, the requested drug and quantity, region ids and names, a coordinate
 * and a drug store. It is filled from a fastjson object, from explicit values, or from a Parcel.
 * The JSON constructor takes a flag that picks which store object and which phone key to read.
 * writeToParcel and CREATOR must keep the same field order, because the Parcel is read back by
 * position.
 */
package com.albevel.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class GiveMedicalInputParam implements Parcelable {

    /**
     * Values expected in getStyle. The setter and both constructors map a missing value to 0,
     * which matches neither constant.
     */
    public static final int GET_STYLE_DRUGSTORE = 1;//到药店领取
    public static final int GET_STYLE_SEND = 2;//送货上门

    private String name;
    private String phone;
    private String address;
    private int getStyle;//快递收货或到药店领取
    /**
     * Initialized to an empty list so the JSON constructor can append to it and CREATOR can read a
     * string list into it. The explicit constructor and setImageUrls replace it with whatever list
     * is passed.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private String drugName;
    private int drugNum;
    private String disease;
    private String provinceId;
    private String cityId;
    private String countyId;
    private Coordinate coordinate;
    private DrugStore drugStore;

    private String provinceName;
    private String cityName;
    private String countyName;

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

    public int getGetStyle() {
        return getStyle;
    }

    /**
     * Null becomes 0, and setDrugNum follows the same rule.
     */
    public void setGetStyle(Integer getStyle) {
        this.getStyle = getStyle == null ? 0 : getStyle;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public int getDrugNum() {
        return drugNum;
    }

    public void setDrugNum(Integer drugNum) {
        this.drugNum = drugNum == null ? 0 : drugNum;
    }

    public String getDisease() {
        return disease;
    }

    public void setDisease(String disease) {
        this.disease = disease;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String proviceId) {
        this.provinceId = proviceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountyId() {
        return countyId;
    }

    public void setCountyId(String countyId) {
        this.countyId = countyId;
    }

    public String getCountyName() {
        return countyName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public DrugStore getDrugStore() {
        return drugStore;
    }

    public void setDrugStore(DrugStore drugStore) {
        this.drugStore = drugStore;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(Coordinate coordinate) {
        this.coordinate = coordinate;
    }

    public GiveMedicalInputParam() {
    }

    /**
     * With a null param every field keeps its default and imageUrls stays empty.
     */
    public GiveMedicalInputParam(JSONObject param, boolean isDrugstore){
        if (param != null) {
            this.name = param.getString("name");
            this.address = param.getString("address");

            // Each element of the "url" array is appended as a string, and a missing array leaves
            // the list empty.
            JSONArray imgUrls = param.getJSONArray("url");

            if (imgUrls != null) {
                for (int i = 0; i < imgUrls.size(); i++) {
                    this.imageUrls.add(imgUrls.getString(i));
                }
            }


            // getWay goes through setGetStyle so that an absent key becomes 0 instead of failing
            // on unboxing.
            setGetStyle(param.getInteger("getWay"));
            this.drugName = param.getString("drugName");
            setDrugNum(param.getInteger("drugNumber"));
            this.disease = param.getString("chronicDisease");
            this.provinceId = param.getString("provinceID");
            this.provinceName = param.getString("provinceName");
            this.cityId = param.getString("cityID");
            this.cityName = param.getString("cityName");
            this.countyId = param.getString("countyID");
            this.countyName = param.getString("countyName");
            // Whenever param is non-null, a Baidu-type Coordinate is built from the top-level x
            // and y keys.
            this.coordinate = new Coordinate(param.getDouble("x"), param.getDouble("y"), Coordinate.COORDINATE_TYPE_BAIDU);
            // When true, the store comes from "suggestStore" and the phone from "mobile". When
            // false, they come from "store" and "phone". In both cases getDrugStore returns a
            // non-null DrugStore.
            if (isDrugstore) {
                this.drugStore = getDrugStore(param.getJSONObject("suggestStore"));
                this.phone = param.getString("mobile");
            } else {
                this.drugStore = getDrugStore(param.getJSONObject("store"));
                this.phone = param.getString("phone");
            }


        }
    }

    /**
     * Stores the arguments as given, mapping a null getStyle or drugNum to 0. imageUrls keeps a
     * reference to the caller's list rather than a copy.
     */
    public GiveMedicalInputParam(String name, String phone, String address, Integer getStyle, ArrayList<String> imageUrls, String drugName, Integer drugNum, String disease, String provinceId, String provinceName, String cityId, String cityName, String countyId, String countyName, DrugStore drugStore, Coordinate coordinate) {
        this.name = name;
        this.phone = phone;
        this.address = address;
        this.getStyle = getStyle == null ? 0 : getStyle;
        this.imageUrls = imageUrls;
        this.drugName = drugName;
        this.drugNum = drugNum == null ? 0 : drugNum;
        this.disease = disease;
        this.provinceId = provinceId;
        this.provinceName = provinceName;
        this.cityId = cityId;
        this.cityName = cityName;
        this.countyId = countyId;
        this.countyName = countyName;
        this.drugStore = drugStore;
        this.coordinate = coordinate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.phone);
        dest.writeString(this.address);
        dest.writeInt(this.getStyle);
        dest.writeStringList(this.imageUrls);
        dest.writeString(this.drugName);
        dest.writeInt(this.drugNum);
        dest.writeString(this.disease);
        dest.writeString(this.provinceId);
        dest.writeString(this.provinceName);
        dest.writeString(this.cityId);
        dest.writeString(this.cityName);
        dest.writeString(this.countyId);
        dest.writeString(this.countyName);
        dest.writeParcelable(this.drugStore, flags);
        dest.writeParcelable(this.coordinate, flags);
    }

    /**
     * Builds a DrugStore from one JSON store object, and null input gives an empty DrugStore, so
     * drugStore is non-null after the JSON constructor.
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

    public static final Parcelable.Creator<GiveMedicalInputParam> CREATOR = new Parcelable.Creator<GiveMedicalInputParam>() {
        @Override
        public GiveMedicalInputParam createFromParcel(Parcel source) {
            // The no-arg constructor leaves imageUrls as an empty list, which readStringList below
            // needs as its target.
            GiveMedicalInputParam param = new GiveMedicalInputParam();

            param.name = source.readString();
            param.phone = source.readString();
            param.address = source.readString();
            param.getStyle = source.readInt();
            source.readStringList(param.imageUrls);
            param.drugName = source.readString();
            param.drugNum = source.readInt();
            param.disease = source.readString();
            param.provinceId = source.readString();
            param.provinceName = source.readString();
            param.cityId = source.readString();
            param.cityName = source.readString();
            param.countyId = source.readString();
            param.countyName = source.readString();
            // drugStore and coordinate are read last, matching their position at the end of
            // writeToParcel.
            param.drugStore = source.readParcelable(Drug.class.getClassLoader());
            param.coordinate = source.readParcelable(Coordinate.class.getClassLoader());

            return param;

        }

        @Override
        public GiveMedicalInputParam[] newArray(int size) {
            return new GiveMedicalInputParam[size];
        }
    };
}
