/*
 * Holds one drug's catalogue data (indication, stock, two prices, maker, usage, search codes,
 * barcode) plus a purchase count, and carries it between Android components as a Parcelable. The
 * setters and the full constructor take boxed numbers so that missing values can be passed
 * straight in, and each numeric setter turns null into 0. writeToParcel and the Parcel
 * constructor, reached through CREATOR, must handle the fields in the same order, because a Parcel
 * holds values by position, not by name.
 */
package com.albevel.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 药
 *
 */
public class Drug implements Parcelable {
	
	private String id;// ID
	private String attend;// 适应症
	/**
	 * Stock on hand, separate from num, which counts the units being bought; both are 0 until set.
	 */
	private int inventNum;// 库存量
	private float cPrice;// 市场零售价
	private float mPrice;// 我们的面价
	private String manufacturer;// 生产厂剂
	private String name;// 药名
	private int num;// 购买的数量
	private String quantity;// 数量
	private String taboo;// 忌食

	private String usage;// 用法
	private String unit;// 单位
	private String fullCode;// 全拼
	private String simpleCode;// 首拼
	private String barCode;// 条形码
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAttend() {
		return attend;
	}

	public void setAttend(String attend) {
		this.attend = attend;
	}

	public int getInventNum() {
		return inventNum;
	}

	/**
	 * Takes an Integer so a missing value can be passed; setInventNum(null) makes getInventNum()
	 * return 0, since the field is a primitive int.
	 */
	public void setInventNum(Integer inventNum) {
		this.inventNum = inventNum == null ? 0 : inventNum;
	}

	public float getCPrice() {
		return cPrice;
	}

	/**
	 * null is stored as 0.0f, the same rule the other numeric setters follow.
	 */
	public void setCPrice(Float cPrice) {
		this.cPrice = cPrice == null ? 0 : cPrice;
	}

	public float getMPrice() {
		return mPrice;
	}

	public void setMPrice(Float mPrice) {
		this.mPrice = mPrice == null ? 0 : mPrice;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num == null ? 0 : num;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getTaboo() {
		return taboo;
	}

	public void setTaboo(String taboo) {
		this.taboo = taboo;
	}

	public String getUsage() {
		return usage;
	}

	public void setUsage(String usage) {
		this.usage = usage;
	}
	
	public void setUnit(String unit){
		this.unit = unit;
	}
	
	public String getUnit(){
		return unit;
	}
	
	public void setFullCode(String fullCode){
		this.fullCode = fullCode;
	}
	
	public String getFullCode(){
		return fullCode;
	}
	
	public void setSimpleCode(String simpleCode){
		this.simpleCode = simpleCode;
	}
	
	public String getSimpleCode(){
		return simpleCode;
	}
	
	public void setBarCode(String barCode){
		this.barCode = barCode;
	}
	
	public String getBarCode(){
		return barCode;
	}


	/**
	 * For callers that fill fields through setters; numbers start at 0 and strings at null.
	 */
	public Drug(){

	}

	public Drug(String id, String attend, Integer inventNum, Float cPrice,
			Float mPrice, String manufacturer, String name, Integer num,
			String quantity, String taboo, String usage, String unit, String fullCode, String simpleCode, String barCode) {
		super();
		this.id = id;
		this.attend = attend;
		// A null stock or purchase count is stored as 0 because these fields are primitive ints.
		this.inventNum = inventNum == null ? 0 : inventNum;
		this.cPrice = cPrice;
		this.mPrice = mPrice;
		this.manufacturer = manufacturer;
		this.name = name;
		this.num = num == null ? 0 : num;
		this.quantity = quantity;
		this.taboo = taboo;
		this.usage = usage;
		this.unit = unit;
		this.fullCode = fullCode;
		this.simpleCode = simpleCode;
		this.barCode = barCode;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Strings and numbers are interleaved in exactly the order the Parcel constructor reads
		// them; a new field has to go at the same position in both places.
		dest.writeString(id);
		dest.writeString(attend);
		dest.writeInt(inventNum);
		dest.writeFloat(cPrice);
		dest.writeFloat(mPrice);
		dest.writeString(manufacturer);
		dest.writeString(name);
		dest.writeInt(num);
		dest.writeString(quantity);
		dest.writeString(taboo);
		dest.writeString(usage);
		dest.writeString(unit);
		dest.writeString(fullCode);
		dest.writeString(simpleCode);
		dest.writeString(barCode);
	}

	/**
	 * Rebuilds a Drug by reading values in the order writeToParcel wrote them; any mismatch shifts
	 * every later field onto the wrong value.
	 */
	public Drug(Parcel source) {
		this.id = source.readString();
		this.attend = source.readString();
		this.inventNum = source.readInt();
		this.cPrice = source.readFloat();
		this.mPrice = source.readFloat();
		this.manufacturer = source.readString();
		this.name = source.readString();
		this.num = source.readInt();
		this.quantity = source.readString();
		this.taboo = source.readString();
		this.usage = source.readString();
		this.unit = source.readString();
		this.fullCode = source.readString();
		this.simpleCode = source.readString();
		this.barCode = source.readString();
	}

	/**
	 * Factory the Android framework calls to unparcel single Drug objects and to size arrays of
	 * them.
	 */
	public static final Parcelable.Creator<Drug> CREATOR = new Creator<Drug>() {
		@Override
		public Drug createFromParcel(Parcel source) {
			return new Drug(source);
		}

		@Override
		public Drug[] newArray(int size) {
			return new Drug[size];
		}
	};
}
