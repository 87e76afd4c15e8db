/*
 * Stores a longitude and latitude pair with a type tag that says which of two coordinate systems
 * the values are in. Reading never changes the stored values. The system-specific getters convert
 * through MapUtil only when the tag names the other system, and return the raw value otherwise.
 * Values travel between components as a Parcelable or Serializable, and null inputs become 0.
 */
package com.albevel.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.albevel.app.util.MapUtil;

import java.io.Serializable;

/**
 * 文件名称     	  ：Coordinate
 * 文件描述  	  ：经纬度坐标
 */
public class Coordinate implements Parcelable, Serializable {
    public static final int COORDINATE_TYPE_GAODE = 0x01;     // 高德坐标
    public static final int COORDINATE_TYPE_BAIDU = 0x02;     // 百度坐标

    private double longitude = 0;       // 经度
    private double latitude = 0;        // 纬度

    // 记录坐标类型，用于判断经纬度是高德还是百度
    private int type;

    public Coordinate() {
    }

    public Coordinate(Double longitude, Double latitude, int type) {
        // A null Double is stored as 0, which the string getters treat as unset.
        this.longitude = longitude == null ? 0 : longitude.doubleValue();
        this.latitude = latitude == null ? 0 : latitude.doubleValue();
        this.type = type;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * 获取高德经度
     */
    public double getGaoDeLongitude() {
        double tempNumber = longitude;
        // Only a COORDINATE_TYPE_BAIDU tag triggers conversion. A COORDINATE_TYPE_GAODE tag, or
        // any other value such as the 0 left by the no-arg constructor, returns the stored
        // longitude unchanged.
        switch (type) {
            case COORDINATE_TYPE_BAIDU:
                tempNumber = MapUtil.getGCJ02Longitude(longitude, latitude);
                break;
            case COORDINATE_TYPE_GAODE:
            default:
                break;
        }


        return tempNumber;
    }

    /**
     * 获取百度经度
     */
    public double getBaiDuLongitude() {
        double tempNumber = longitude;
        // This mirrors getGaoDeLongitude: only a COORDINATE_TYPE_GAODE tag converts, so an
        // untagged coordinate with type 0 comes back as stored.
        switch (type) {
            case COORDINATE_TYPE_BAIDU:
                break;
            case COORDINATE_TYPE_GAODE:
                tempNumber = MapUtil.getDB09Longitude(longitude, latitude);
                break;
            default:
                break;
        }


        return tempNumber;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude == null ? 0 : longitude.doubleValue();
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * 获取高德纬度
     */
    public double getGaodeLatitude() {
        double resultNumber = latitude;
        switch (type) {
            case COORDINATE_TYPE_BAIDU:
                // Both stored values are passed, because the conversion works on the whole pair.
                resultNumber = MapUtil.getGCJ02Latitude(longitude, latitude);
                break;
            case COORDINATE_TYPE_GAODE:
            default:
                break;
        }
        return resultNumber;
    }

    /**
     * 获取百度纬度
     */
    public double getBaiDuLatitude() {
        double resultNumber = latitude;
        switch (type) {
            case COORDINATE_TYPE_BAIDU:
                break;
            case COORDINATE_TYPE_GAODE:
                resultNumber = MapUtil.getDB09Latitude(longitude, latitude);
                break;
            default:
                break;
        }
        return resultNumber;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude == null ? 0 : latitude.doubleValue();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLongitudeString() {
        // Zero counts as no value: 0.0 gives an empty string, while 116.5 gives "116.5".
        return longitude == 0 ? "" : longitude + "";
    }

    public String getLatitudeString() {
        return latitude == 0 ? "" : latitude + "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the order that createFromParcel reads: longitude, latitude, then type.
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeInt(type);
    }

    public static final Creator<Coordinate> CREATOR = new Creator<Coordinate>() {
        @Override
        public Coordinate createFromParcel(Parcel in) {
            Coordinate mCoordinate = new Coordinate();
            mCoordinate.longitude = in.readDouble();
            mCoordinate.latitude = in.readDouble();
            mCoordinate.type = in.readInt();
            return mCoordinate;
        }

        @Override
        public Coordinate[] newArray(int size) {
            return new Coordinate[size];
        }
    };
}
