/*
 * One drug line in a prescription: name, manufacturer, specification, count, unit price and
 * subtotal. It can travel between Android components as a Parcelable and be written with Java
 * serialization. The subtotal is stored as supplied, not computed from price times count.
 * Parcelling writes the six fields in a fixed order, and CREATOR reads them back in that same
 * order.
 */
package com.albevel.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 处方中的药品信息
 */
public class RecipeDrug implements Parcelable, Serializable {
    /**
	 * 药品名称
	 */
    private String name;

    /**
     * 生产厂商
     */
    private String manufacturer;

    /**
     * 规格
     */
    private String quantity;

    /**
     * 数量
     */
    private int num;

    /**
     * 单价
     */
    private float price;

    /**
     * 小计
     */
    private float subTotal;

    /**
     * 药品名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * [药品名称]
     */
    public String getName() {
        return name;
    }

    /**
     * 生产厂商
     */
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    /**
     * 生产厂商
     */
    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * 规格
     */
    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    /**
     * 规格
     */
    public String getQuantity() {
        return quantity;
    }

    /**
     * 数量
     */
    public void setNum(int num) {
        this.num = num;
    }

    /**
     * 数量
     */
    public int getNum() {
        return num;
    }

    /**
     * 单价
     */
    public void setPrice(Float price) {
        // Takes a boxed Float so a missing value can arrive as null; null becomes 0 instead of
        // throwing on unboxing, so setPrice(null) leaves getPrice() at 0.0.
        this.price = price == null ? 0 : price;
    }

    /**
     * 单价
     */
    public float getPrice() {
        return price;
    }

    /**
     * 小计
     */
    public void setSubTotal(Float subTotal) {
        // Same null-to-0 rule as setPrice.
        this.subTotal = subTotal == null ? 0 : subTotal;
    }

    /**
     * 小计
     */
    public float getSubTotal() {
        return subTotal;
    }

    public RecipeDrug() {
    }

    /**
     * Applies the same null-to-0 rule to price and subTotal as their setters do.
     */
    public RecipeDrug(String name, String manufacturer, String quantity, int num, Float price, Float subTotal) {
        this.name = name;
        this.manufacturer = manufacturer;
        this.quantity = quantity;
        this.num = num;
        this.price = price == null ? 0 : price;
        this.subTotal = subTotal == null ? 0 : subTotal;
    }

    @Override
    public int describeContents() {
        // 0 tells Android the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<RecipeDrug> CREATOR = new Creator<RecipeDrug>() {
        @Override
        public RecipeDrug createFromParcel(Parcel source) {
            // Fields are read in exactly the order writeToParcel writes them; changing one side
            // without the other would shift every later value into the wrong field.
            RecipeDrug recipeDrug = new RecipeDrug();
            recipeDrug.name = source.readString();
            recipeDrug.manufacturer = source.readString();
            recipeDrug.quantity = source.readString();
            recipeDrug.num = source.readInt();
            recipeDrug.price = source.readFloat();
            recipeDrug.subTotal = source.readFloat();
            return recipeDrug;
        }

        @Override
        public RecipeDrug[] newArray(int size) {
            return new RecipeDrug[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(manufacturer);
        dest.writeString(quantity);
        dest.writeInt(num);
        dest.writeFloat(price);
        dest.writeFloat(subTotal);
    }
}
