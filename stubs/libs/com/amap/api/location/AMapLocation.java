// Stand-in for the AMap location SDK: an android Location plus the address parts the app reads
// (filled from android.location.Geocoder by LocationManagerProxy, null when it gives nothing).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private String province;
	private String city;
	private String district;
	private String street;
	private String address;
	private AMapException aMapException = new AMapException();

	public AMapLocation(Location location) {
		super(location);
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public AMapException getAMapException() {
		return aMapException;
	}

	public void setAMapException(AMapException aMapException) {
		this.aMapException = aMapException;
	}
}
