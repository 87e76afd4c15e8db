/*
 * Holds one drug search result taken from a JSON response, keeping every value, prices included,
 * as a String so nothing is parsed on load. The JSON constructor maps response keys onto fields.
 * The Parcelable pair, CREATOR and writeToParcel, copies the same thirteen fields in one fixed
 * order so a result can be handed between Android components.
 */
package com.albevel.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;

public class DrugSearch implements Parcelable {

	private String id;
	private String name;
	/**
	 * Prices stay as the raw response strings; a caller must parse them before doing any
	 * arithmetic.
	 */
	private String cPrice;
    private String ywtPrice;
    private String manufacturer;
    private String quantity;
    private String attend;
    private String usage;
    private String taboo;
    private String eventId; //活动ID
    private String modality;
    private String oldPrice;
    private String newPrice;
    
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}


	public String getcPrice() {
		return cPrice;
	}

	public void setcPrice(String cPrice) {
		this.cPrice = cPrice;
	}

	public String getYwtPrice() {
		return ywtPrice;
	}

	public void setYwtPrice(String ywtPrice) {
		this.ywtPrice = ywtPrice;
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

	public String getAttend() {
		return attend;
	}

	public void setAttend(String attend) {
		this.attend = attend;
	}

	public String getUsage() {
		return usage;
	}

	public void setUsage(String usage) {
		this.usage = usage;
	}

	public String getTaboo() {
		return taboo;
	}

	public void setTaboo(String taboo) {
		this.taboo = taboo;
	}
	
	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}
	
	public String getModality() {
		return modality;
	}

	public void setModality(String modality) {
		this.modality = modality;
	}
	
	public String getOldPrice(){
		return oldPrice;
	}
	
	public void setOldPrice(String oldPrice){
		this.oldPrice = oldPrice;
	}
	
	public String getNewPrice(){
		return newPrice;
	}
	
	public void setNewPrice(String newPrice){
		this.newPrice = newPrice;
	}


	/**
	 * Used by CREATOR, which assigns the fields directly after construction.
	 */
	public DrugSearch() {

	}

    /**
     * Reads each field with fastjson's getString, which returns null for an absent key, so a
     * partial response leaves those fields null instead of failing. Most keys match the field
     * names; the event fields below do not.
     */
    public DrugSearch(JSONObject json) {
        this.id = json.getString("id");
        this.name = json.getString("name");
        this.cPrice = json.getString("cPrice");
        this.ywtPrice = json.getString("ywtPrice");
        this.manufacturer = json.getString("manufacturer");
        this.quantity = json.getString("quantity");
        this.attend = json.getString("attend");
        this.usage = json.getString("usage");
        this.taboo = json.getString("taboo");
        // The event ID and modality come from activityId and activity_modality, so renaming these
        // fields does not change the keys read.
        this.eventId = json.getString("activityId");
        this.modality = json.getString("activity_modality");
        this.oldPrice = json.getString("oldPrice");
        this.newPrice = json.getString("newPrice");

    }

	public static final Parcelable.Creator<DrugSearch> CREATOR = new Creator<DrugSearch>() {

		@Override
		public DrugSearch createFromParcel(Parcel source) {
			// Reads the fields in exactly the order writeToParcel writes them; Parcel is
			// positional, so reordering either side scrambles the values.
			DrugSearch drugSearch = new DrugSearch();
			drugSearch.id = source.readString();
			drugSearch.name = source.readString();
			drugSearch.cPrice = source.readString();
            drugSearch.ywtPrice = source.readString();
            drugSearch.manufacturer = source.readString();
            drugSearch.quantity = source.readString();
            drugSearch.attend = source.readString();
            drugSearch.usage = source.readString();
            drugSearch.taboo = source.readString();
            drugSearch.eventId = source.readString();
            drugSearch.modality = source.readString();
            drugSearch.oldPrice = source.readString();
            drugSearch.newPrice = source.readString();

			return drugSearch;
		}

		@Override
		public DrugSearch[] newArray(int size) {
			return new DrugSearch[size];
		}
	};


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel writes a null string as a null marker and reads it back as null, so fields
		// missing from the JSON survive the round trip.
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(cPrice);
        dest.writeString(ywtPrice);
        dest.writeString(manufacturer);
        dest.writeString(quantity);
        dest.writeString(attend);
        dest.writeString(usage);
        dest.writeString(taboo);
        dest.writeString(eventId);
        dest.writeString(modality);
        dest.writeString(oldPrice);
        dest.writeString(newPrice);
	}


}
